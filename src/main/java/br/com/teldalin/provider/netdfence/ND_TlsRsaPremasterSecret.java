/*
 * Holds raw TLS RSA premaster secret bytes as a SecretKey with the fixed algorithm name
 * TlsRsaPremasterSecret and format RAW, making no HSM calls.
 */
package br.com.teldalin.provider.netdfence;

import java.io.Serializable;

import javax.crypto.SecretKey;

public class ND_TlsRsaPremasterSecret implements SecretKey, Serializable {

	public static final long serialVersionUID = 10325737839596106L;

	private byte[] m_pbKey = null;
	private String m_strAlg = "TlsRsaPremasterSecret";
	private String m_strFormat = "RAW";

	public ND_TlsRsaPremasterSecret(byte[] pbKey) {
		
		// A null pbKey fails here with NullPointerException, since its length is logged before
		// anything is stored.
		Log.LogDebugMessage("TlsRsaPremasterSecret InputSize: " + pbKey.length,"ND_TlsRsaPremasterSecret.ND_TlsRsaPremasterSecret");
		
    	// The caller's array is stored without copying, and getEncoded returns this same array.
    	m_pbKey = pbKey;
    	
    	Log.LogDebugMessage("return: [void]","ND_TlsRsaPremasterSecret.ND_TlsRsaPremasterSecret");
		
	}
	
	public String getAlgorithm() {
		
		Log.LogDebugMessage("return: " + m_strAlg,"ND_TlsRsaPremasterSecret.getAlgorithm");
			
		return m_strAlg;
	}
	
	public byte[] getEncoded() {
		
		Log.LogDebugMessage("return: TlsRsaPremasterSecret OuputSize: " + m_pbKey.length,"ND_TlsRsaPremasterSecret.getEncoded");
			
		return m_pbKey;
	}      
	
	public String getFormat() {
		Log.LogDebugMessage("return: " + m_strFormat,"ND_TlsRsaPremasterSecret.getFormat");
		
		return m_strFormat;
	}


}
