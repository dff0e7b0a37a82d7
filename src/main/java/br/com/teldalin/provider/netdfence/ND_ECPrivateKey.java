/*
 * Wraps an EC private key whose state is set up by the inherited InitializePrivateKey. Both
 * constructors then parse the inherited public bytes m_Pubkey with ECKeyUtil into an
 * ECPublicKeySpec, which getParams reads. getEncoded returns the PKCS#8 bytes from
 * getEncodedPkcs8, or an empty array when there are none. getS parses the getEncodedPkcs1 output
 * into an ECPrivateKeySpec and returns zero when that encoding is empty. The constructors differ
 * only in whether the generate argument is fixed to 1 or passed in.
 */
package br.com.teldalin.provider.netdfence;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;

public class ND_ECPrivateKey extends ND_PrivateKey implements ECPrivateKey, Serializable {

    private static final long serialVersionUID = -7525780942480677920L;
	/**
	 * Set once by each constructor; getParams depends on it being non-null.
	 */
	private ECPublicKeySpec m_ecPublicKeySpec = null;
	
	/**
	 * Passes 1 as the generate argument to InitializePrivateKey. A null connection skips the
	 * setter, leaving the inherited connection as it was.
	 */
	public ND_ECPrivateKey(String szKeyName, int nAlgId, int nKeyFlags,
						   ND_ConnectionParams clSpecificConn)
	{
		Log.LogDebugMessage("szKeyName: " + szKeyName + " nAlgId: " + nAlgId + " nKeyFlags: " + nKeyFlags +
	    					" clSpecificConn: " + clSpecificConn,
	    					"ND_ECPrivateKey.ND_ECPrivateKey");
		if(null != clSpecificConn)
		setM_clSpecificConn(clSpecificConn);
		
		InitializePrivateKey(szKeyName, 
                			 nAlgId, 
                			 nKeyFlags, 
                			 1);
		
		// Parses m_Pubkey only after InitializePrivateKey has run, so the spec reflects the state
		// that call leaves.
		m_ecPublicKeySpec = ECKeyUtil.getDNPubKeySpec(m_Pubkey);
		
		Log.LogDebugMessage("return[void]: ", "ND_ECPrivateKey.ND_ECPrivateKey");
	}
	
	/**
	 * Same as the four-argument form, except nGenerate is passed straight through to
	 * InitializePrivateKey.
	 */
	public ND_ECPrivateKey(String szKeyName,
			               int nAlgId,
			               int nKeyFlags,
			               int nGenerate,
			               ND_ConnectionParams clSpecificConn)
	{
		Log.LogDebugMessage("szKeyName: "  + szKeyName  + 
	    					"nAlgId: "     + nAlgId     +
	    					"nKeyFlags: " + nKeyFlags + 
	    					"nGenerate: "  + nGenerate  +
	    					" clSpecificConn: " + clSpecificConn,
	    					"ND_ECPrivateKey.ND_ECPrivateKey");
		if(null != clSpecificConn)
		setM_clSpecificConn(clSpecificConn);
		
		InitializePrivateKey(szKeyName, 
        					 nAlgId, 
        					 nKeyFlags, 
        					 nGenerate);
		m_ecPublicKeySpec = ECKeyUtil.getDNPubKeySpec(m_Pubkey);
		
		Log.LogDebugMessage("return[void]",
				            "ND_ECPrivateKey.ND_ECPrivateKey");
	}	
	
	@Override
	public String getAlgorithm()
	{
		Log.LogDebugMessage("[void]","ND_ECPrivateKey.getAlgorithm");
		String szRet = "EC";
		
		Log.LogDebugMessage("return: " + szRet ,"ND_ECPrivateKey.getAlgorithm");
		return szRet;
	}

	
	@Override
	public String getFormat()
	{
		Log.LogDebugMessage("[void]","ND_ECPrivateKey.getFormat");
		Log.LogDebugMessage("return: PKCS#8","ND_ECPrivateKey.getFormat");
		return "PKCS#8";
	}
	
	@Override
	public byte[] getEncoded()
	{
		Log.LogDebugMessage("[void]", "ND_ECPrivateKey.getEncoded");
		byte[] Encoded = getEncodedPkcs8();
		
		// A null result and a zero-length result both become a fresh empty array, so callers never
		// get null here.
		if ( ( null == Encoded) || (Encoded.length <= 0))
		{
			Log.LogDebugMessage("return[zero] - Not exportable","ND_ECPrivateKey.getEncoded");
			return new byte[0];
		}
		
		Log.LogDebugMessage("return(size): " + Encoded.length,"ND_ECPrivateKey.getEncoded");
		return Encoded;
	}

	
	@Override
	public ECParameterSpec getParams()
	{
		Log.LogDebugMessage("[void]", "ND_ECPrivateKey.getParams");
		Log.LogDebugMessage("return[ECParameterSpec]", "ND_ECPrivateKey.getParams");
		
		return m_ecPublicKeySpec.getParams();
	}

	
	@Override
	public BigInteger getS()
	{
		Log.LogDebugMessage("[void]","ND_ECPrivateKey.getS");
		byte[] Encoded = getEncodedPkcs1();
		ECPrivateKeySpec x = null;
		
		// An empty PKCS#1 encoding yields BigInteger zero in place of the scalar.
		if ( Encoded.length <= 0)
		{
			Log.LogDebugMessage("return[zero] - Not exportable","ND_ECPrivateKey.getS");
			return new BigInteger("0");
		}
		
		x = ECKeyUtil.getDNPrivKeySpec(Encoded);
		
		Log.LogDebugMessage("return[s]","ND_ECPrivateKey.getS");
		return x.getS();
	}

	
	/**
	 * Returns the inherited array itself, not a copy; the key pair generator builds the public key
	 * from it.
	 */
	protected final byte[] getM_Pubkey()
	{		
		Log.LogDebugMessage("[void]","ND_ECPrivateKey.getM_Pubkey");
		Log.LogDebugMessage("return(size): " + m_Pubkey.length,"ND_ECPrivateKey.getM_Pubkey");
		return m_Pubkey;
	}
}
