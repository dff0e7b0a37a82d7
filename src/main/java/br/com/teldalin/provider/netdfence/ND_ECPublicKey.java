/*
 * Wraps raw public key bytes and parses them once, through ECKeyUtil, into an ECPublicKeySpec.
 * getParams and getW both read from that spec. getEncoded returns the stored bytes unchanged,
 * labelled X.509, and the constructor fixes the inherited key id, flags and removal fields.
 */
package br.com.teldalin.provider.netdfence;

import java.io.Serializable;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;

public class ND_ECPublicKey extends ND_HSMObject implements ECPublicKey, Serializable {

    private static final long serialVersionUID = 2159963686235303741L;
	
	//Private variables
	private byte[] m_pbPublicKey = null;
	/**
	 * Built once in the constructor; getParams and getW both read it.
	 */
	private ECPublicKeySpec m_ecPublicKeySpec = null;
	
	/**
	 * Keeps the caller's array by reference, with no copy. pbPublicKey must not be null, because
	 * its length is logged first.
	 */
	public ND_ECPublicKey(byte[] pbPublicKey, int nAlgId)
	{
		Log.LogDebugMessage("pbPublicKey(size): " + pbPublicKey.length + "nAlgId: " + nAlgId,
							"ND_RSAPublicKey.ND_RSAPublicKey");
		
		m_nAlgId = nAlgId;
		m_pbPublicKey = pbPublicKey;
		m_szKeyId = "ECPublicKey"; 
		m_nKeyFlags = 0;
		m_Remove = 0;
		
		m_ecPublicKeySpec = ECKeyUtil.getDNPubKeySpec(pbPublicKey);
		
		Log.LogDebugMessage("return[void]", "ND_RSAPublicKey.ND_RSAPublicKey");
		
	}

	@Override
	public String getAlgorithm() 
	{
		Log.LogDebugMessage("[void]","ND_ECPublicKey.getAlgorithm");
		String szRet = "EC";
		Log.LogDebugMessage("return: "+ szRet,"ND_ECPublicKey.getAlgorithm");
		return szRet;
	}

	@Override
	public String getFormat()
	{
		Log.LogDebugMessage("[void]","ND_ECPublicKey.getFormat");
		String szRet = "X.509";
		
		Log.LogDebugMessage("return: " + szRet,"ND_ECPublicKey.getFormat");
		return szRet;
	}

	@Override
	public byte[] getEncoded() 
	{
		Log.LogDebugMessage("[void]","ND_ECPublicKey.getEncoded");
		Log.LogDebugMessage("return(len): " + m_pbPublicKey.length,"ND_ECPublicKey.getEncoded");
		// Returns the stored array itself, so changes made by a caller alter this key's encoding.
		return m_pbPublicKey;
	}

	@Override
	public ECParameterSpec getParams()
	{
		Log.LogDebugMessage("[void]","ND_ECPublicKey.getParams");
		Log.LogDebugMessage("return[ECParameterSpec]","ND_ECPublicKey.getParams");
		return m_ecPublicKeySpec.getParams();
	}

	@Override
	public ECPoint getW()
	{
		Log.LogDebugMessage("[void]","ND_ECPublicKey.getW");
		Log.LogDebugMessage("return: null","ND_ECPublicKey.getW");
		// The point comes from the spec parsed in the constructor.
		return m_ecPublicKeySpec.getW();
	}
	
	
}
