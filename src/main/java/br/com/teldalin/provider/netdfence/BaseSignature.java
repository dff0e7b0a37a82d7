/*
 * Implements a java.security SignatureSpi whose hashing, signing and verifying run on an HSM
 * through TacNDJavaLib handles. Each operation starts lazily: the first update, sign or verify
 * calls InitSign, which takes a session and creates a hash handle and marks the state READY.
 * FinSign releases both and marks it FINALIZED, so after every sign, every verify, each failed HSM
 * call on those paths and every re-init, the next call starts a new hash. Init methods only record
 * keys: the private key id is resolved to an HSM handle inside engineSign, and the public key blob
 * is imported as a temporary HSM key inside engineVerify.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.ProviderException;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;

public class BaseSignature extends SignatureSpi
{
    /**
     * Hash algorithm passed to J_DCreateHash; the constructor sets it to SHA-1 along with the
     * matching digest length, and it must hold its final value before the first update, since
     * InitSign reads it then.
     */
    int     m_HASH_ALG          = 0;
    int     m_nDigestLength     = 0;
    private ND_PrivateKey       m_pri               = null;
	private String              m_strPriKeyId      = null;
	private ND_RSAPublicKey     m_pubRSA            = null;
    private ND_ECPublicKey      m_pubEC            = null;
    private int                 m_pubKeyAlgId       = 0;	
    private NDSession           m_ndSession        = null; 
	
	TacNDJavaLib                m_ndFence          = new TacNDJavaLib();
    /**
     * Eight-byte buffer that J_DCreateHash fills with the hash handle; every later hash, sign,
     * verify and destroy call refers to the hash through it.
     */
    private byte[]              m_jhHash           = new byte[8];

    private       byte[]        m_pubKeyEncoded     = null; // Blob format
	
	private static final int READY              = 1;
	private static final int FINALIZED          = 2;
	/**
	 * FINALIZED means no hash handle or session is held; READY means InitSign succeeded and
	 * FinSign still has to release them.
	 */
	private              int m_Status              = FINALIZED;	

    public BaseSignature()
    {
        m_pri               = null;
        m_strPriKeyId      = null;
        m_pubRSA            = null;
        m_pubEC            = null;
        m_pubKeyAlgId       = 0; 
        m_pubKeyEncoded     = null;
        m_Status            = FINALIZED;
        m_HASH_ALG          = TacNDJavaLib.ALG_SHA1;
        m_nDigestLength     = TacNDJavaLib.SHA1_LEN;
    }
    
    //============================================================================
	//============================================================================
	private void InitSign()
	//============================================================================
	//============================================================================
	{
		Log.LogDebugMessage("[void]","BaseSignature.InitSign");
		
        // A session belonging to the private key from an earlier engineInitSign is reused, even on
        // the verify path, because engineInitVerify does not clear m_pri; without one, a new
        // NDSession is opened.
        if( null != m_pri )
        	m_ndSession     = m_pri.getSession();
        else
        	m_ndSession     = new NDSession();
        
        
  		int nRV = m_ndFence.J_DCreateHash(m_ndSession.getSession(), m_HASH_ALG, null, 0, m_jhHash);
  		if( 0 != nRV)
  		{
  			Log.LogErrorMessage("J_DCreateHash: " + nRV,"BaseSignature.InitSign");
            throw new ProviderException("Failed to do HSM operation. Error: ("+ nRV + ") " + TacNDJavaLib.J_DGetErrorString_Static(nRV));  			
  		}
  		
		Log.LogDebugMessage("return:[void]" + nRV,"BaseSignature.InitSign");
		m_Status = READY;
	}
	//============================================================================
	//============================================================================
	private void FinSign()
	//============================================================================
	//============================================================================
	{
		Log.LogDebugMessage("[void]","BaseSignature.FinSign");
		if( m_Status == READY)
		{
			m_ndFence.J_DDestroyHash(m_jhHash);
	        m_ndSession.Dispose();
		}
		m_Status = FINALIZED;
		Log.LogDebugMessage("return:[void]","BaseSignature.FinSign");
	}

    /**
     * No HSM call is made here; the method only records the key's HSM algorithm id and encoded
     * blob, which engineVerify imports later. Keys from this provider are used as they are, and
     * keys from other providers are converted by algorithm name.
     */
    protected void engineInitVerify(java.security.PublicKey publicKey) throws java.security.InvalidKeyException
    {
        Log.LogDebugMessage("[void]","BaseSignature.engineInitVerify");
        // A hash left by an earlier init is dropped, so the new operation starts empty.
        FinSign();
		
        if( publicKey instanceof ND_RSAPublicKey )
        {
            m_pubRSA   = (ND_RSAPublicKey)publicKey;
            m_pubKeyAlgId = m_pubRSA.getM_nAlgId();
            m_pubKeyEncoded = m_pubRSA.getEncoded();
        }
        else 
        if( publicKey instanceof ND_ECPublicKey )
        {
            m_pubEC = (ND_ECPublicKey)publicKey;
            m_pubKeyAlgId = m_pubEC.getM_nAlgId();
            m_pubKeyEncoded = m_pubEC.getEncoded();
        }
        else
        {
            // The algorithm name is compared ignoring case, so "rsa" and "RSA" both take this
            // branch; any name other than RSA or EC ends in InvalidKeyException.
            if( 0 == publicKey.getAlgorithm().compareToIgnoreCase("RSA")   )
            {
                Log.LogDebugMessage("   Import RSA public key from a different provider.","BaseSignature.engineInitVerify"); 

                RSAPublicKey pubRSA  = (RSAPublicKey) publicKey;
                int nKeyAlgId;

                ByteArrayOutputStream bs = new ByteArrayOutputStream();

                try
                {
                    // The modulus and the public exponent are BER-encoded separately and
                    // concatenated, and that byte sequence is passed through BER.Encode once more
                    // into bs, which becomes the key blob.
                    ByteArrayOutputStream bsParts = new ByteArrayOutputStream();
                    BER.Encode(bsParts, pubRSA.getModulus());
                    ByteArrayOutputStream bsExponent = new ByteArrayOutputStream();
                    BER.Encode(bsExponent, pubRSA.getPublicExponent());
                    bsParts.write(bsExponent.toByteArray());
                    BER.Encode(bs, bsParts.toByteArray());
                }
                catch(Exception e)
                {
                    Log.LogErrorMessage("   Exception: Error converting RSA key.","BaseSignature.engineInitVerify"); 
                    throw new InvalidKeyException("Error converting RSA key.");
                }

                // HSM key algorithm id for the modulus size
                switch( pubRSA.getModulus().bitLength() )
                {
                    // Only these exact modulus bit lengths map to an HSM algorithm id; for
                    // example, a modulus whose bitLength is 2048 gets ALG_RSA_2048, while 3072
                    // falls to the default branch and is refused.
                    case 512:
                        nKeyAlgId = TacNDJavaLib.ALG_RSA_512; 
                        break;
                    case 1024:
                        nKeyAlgId = TacNDJavaLib.ALG_RSA_1024; 
                        break;
                    case 1152:
                        nKeyAlgId = TacNDJavaLib.ALG_RSA_1152; 
                        break;
                    case 1408:
                        nKeyAlgId = TacNDJavaLib.ALG_RSA_1408; 
                        break;
                    case 1984:
                        nKeyAlgId = TacNDJavaLib.ALG_RSA_1984; 
                        break;
                    case 2048:
                        nKeyAlgId = TacNDJavaLib.ALG_RSA_2048; 
                        break;
                    case 4096:
                        nKeyAlgId = TacNDJavaLib.ALG_RSA_4096; 
                        break;
                    case 8192:
                        nKeyAlgId = TacNDJavaLib.ALG_RSA_8192; 
                        break;
                    default:
                        Log.LogErrorMessage("   Exception: Invalid RSA public key size.","BaseSignature.engineInitVerify"); 
                        throw new InvalidKeyException("Invalid RSA public key size.");
                }
                this.m_pubRSA = new ND_RSAPublicKey( bs.toByteArray(), nKeyAlgId);
                m_pubKeyAlgId = m_pubRSA.getM_nAlgId();
                m_pubKeyEncoded = m_pubRSA.getEncoded();

            }
            else if( 0 == publicKey.getAlgorithm().compareToIgnoreCase("EC")   )
            {
                Log.LogDebugMessage("   Import EC public key from a different provider.","BaseSignature.engineInitVerify"); 

                // The foreign EC key keeps its standard encoding and is always tagged
                // ALG_ECC_SECP256K1 as its HSM algorithm id, whatever curve it declares.
                ECPublicKey pubEC  = (ECPublicKey) publicKey;
                int nKeyAlgId = TacNDJavaLib.ALG_ECC_SECP256K1;
                
                ByteArrayOutputStream bs = new ByteArrayOutputStream();

                m_pubEC            = new ND_ECPublicKey( pubEC.getEncoded(), nKeyAlgId);
                m_pubKeyAlgId = m_pubEC.getM_nAlgId();
                m_pubKeyEncoded = m_pubEC.getEncoded();
            }
            else
            {
                Log.LogErrorMessage("   Exception: Not an RSA or EC public key.","BaseSignature.engineInitVerify"); 
                throw new InvalidKeyException("Not an RSA or EC public key.");
            }
        }
        Log.LogDebugMessage("return:[void]","BaseSignature.engineInitVerify");
    }

    /**
     * Only the key id is kept here; J_DGetUserKey turns it into a handle at signing time, so a bad
     * id surfaces as an exception from engineSign, not from this method.
     */
    protected void engineInitSign(java.security.PrivateKey privateKey) throws java.security.InvalidKeyException
    {
		Log.LogDebugMessage("[void]","BaseSignature.engineInitSign");
		FinSign();

            m_pri               = (ND_PrivateKey)privateKey;
             m_strPriKeyId      = m_pri.m_szKeyId;

		Log.LogDebugMessage("return:[void]","BaseSignature.engineInitSign");
    }

    /**
     * The random source is only logged; signing takes the same path as the one-argument overload.
     */
    protected void engineInitSign(java.security.PrivateKey privateKey,
                                    java.security.SecureRandom random)
                                    throws java.security.InvalidKeyException
    {
        Log.LogDebugMessage("privateKey(tostring): " + privateKey.toString(),"random(tostring): " + random.toString() + "BaseSignature.engineInitSign");
 
            engineInitSign( privateKey );
		Log.LogDebugMessage("return:[void]","BaseSignature.engineInitSign");
        
    }

    /**
     * Starts the hash on first use and feeds it one byte through the four-argument J_DHashData
     * overload.
     */
    protected void engineUpdate(byte b) throws java.security.SignatureException
    {
        byte[] bBuffer = new byte[1];
        bBuffer[0]     = b;
        Log.LogDebugMessage("b: " + b,"BaseSignature.engineUpdate");
     
		if( FINALIZED == m_Status)
			InitSign();
		int nRV = m_ndFence.J_DHashData(m_jhHash, bBuffer, 1, 0);
  		if( 0 != nRV)
  		{
  			Log.LogErrorMessage("J_DHashData: " + nRV,"BaseSignature.engineUpdate");
  			// Same error rule as the other HSM calls in this class: a negative code becomes a
  			// ProviderException carrying the library's error text, and a positive one becomes a
  			// SignatureException.
  			if( 0 > nRV)
                throw new ProviderException("Failed to do HSM operation. Error: ("+ nRV + ") " + TacNDJavaLib.J_DGetErrorString_Static(nRV));
  			throw new SignatureException(
  						"Error updating hash data. (" + nRV + ")");
  		}
		Log.LogDebugMessage("return[void]","BaseSignature.engineUpdate");
    }

    protected void engineUpdate(byte[] b, int off, int len)
                                        throws java.security.SignatureException
    {
		Log.LogDebugMessage("b(len): " + b.length + "off: " + off + "len: " + len,"BaseSignature.engineUpdate");
        
		if( FINALIZED == m_Status)
			InitSign();
			
  		// The hash state is left READY on failure, so the caller may retry or re-init, which
  		// releases it through FinSign.
  		int nRV = m_ndFence.J_DHashData(m_jhHash, b, off, len, 0);
  		if( 0 != nRV)
  		{
  			Log.LogErrorMessage("J_DHashData: " + nRV,"BaseSignature.engineUpdate");
  			if( 0 > nRV)
                throw new ProviderException("Failed to do HSM operation. Error: ("+ nRV + ") " + TacNDJavaLib.J_DGetErrorString_Static(nRV));
  			throw new SignatureException(
  						"Error updating hash data. (" + nRV + ")");
  		}
		Log.LogDebugMessage("return[void]","BaseSignature.engineUpdate");
    }

    /**
     * Signs whatever has been hashed since the last init: it looks up the private key handle by
     * id, signs the hash handle, then destroys the key handle and calls FinSign on every path,
     * success or failure.
     */
    protected byte[] engineSign() throws java.security.SignatureException
    {
		int             nRV;
		byte[]			btSignature = null;
		int[]			outStatus = new int[1];
		byte[]			hPriKey = new byte[8];
        Log.LogDebugMessage("[void]","BaseSignature.engineSign");
        
  		// engineSign reads m_ndSession, which InitSign sets; with no update before signing, the
  		// hash of the empty message is created here.
  		if( FINALIZED == m_Status)
  			InitSign();
  		// The key handle is fetched anew for each signature, so no HSM key handle outlives a
  		// single engineSign call.
  		nRV = m_ndFence.J_DGetUserKey(m_ndSession.getSession(), m_strPriKeyId, 0, hPriKey);
  		if( 0 != nRV )
  		{
  			Log.LogErrorMessage("J_DGetUserKey: " + nRV,"BaseSignature.engineSign");
  			FinSign();
  		    if( nRV < 0 )
  		    	throw new ProviderException("Failed to do HSM operation. Error: ("+ nRV + ") " + TacNDJavaLib.J_DGetErrorString_Static(nRV));
  			throw new SignatureException("Error recovering private key handle. ("+ nRV + ")" );  			
  		}
		// J_DSignHash returns the signature bytes and reports its status through the one-element
		// outStatus array, which is read before the signature is used.
		btSignature = m_ndFence.J_DSignHash( m_jhHash, hPriKey, 0, outStatus) ;
		nRV = outStatus[0];
  		if( 0 != nRV )
            {
  			Log.LogErrorMessage("J_DSignHash: " + nRV,"BaseSignature.engineSign");
  			// The key handle is released before FinSign, while the session it came from is still
  			// open.
  			m_ndFence.J_DDestroyKey(hPriKey, 0 );
  			FinSign();
  		    if( nRV < 0 )
  		    	throw new ProviderException("Failed to do HSM operation. Error: ("+ nRV + ") " + TacNDJavaLib.J_DGetErrorString_Static(nRV));
  			throw new SignatureException(
  						"Error signing hash. (" + nRV + ")");
            }
  		m_ndFence.J_DDestroyKey(hPriKey, 0);
		// On failure FinSign was called above, so the next update starts a new hash.
		FinSign();

        Log.LogDebugMessage("return(len): " + btSignature.length,"BaseSignature.engineSign");
        return btSignature;
    }

    /**
     * Produces the signature through engineSign before checking the buffer, so the hashed data is
     * consumed even when the buffer turns out too small.
     */
    protected int engineSign(byte[] outbuf, int offset, int len)
                            throws java.security.SignatureException
    {
        int nLen=0;

        Log.LogDebugMessage("outbuf(len): " + outbuf.length + "offset: " + offset + "len: " + len ,"BaseSignature.engineSign");


        byte[] signature = engineSign();
        // A buffer shorter than the signature is refused rather than given a cut signature.
        if( len < signature.length )
            throw new SignatureException("Output buffer too short. Should be at least : " + signature.length + " bytes");
        // Because len is at least the signature length here, the loop copies exactly
        // signature.length bytes; for example, a 256-byte signature with len 512 writes
        // outbuf[offset..offset+255] and returns 256.
        for(int i=0; i<len && i<signature.length; i++)
        {
            outbuf[offset+i] = signature[i];
            nLen++;
        }
        Log.LogDebugMessage("return: " + nLen,"BaseSignature.engineSign");
        
        return nLen;
    }

    /**
     * Imports the recorded public key blob as a temporary HSM key in the current session, verifies
     * the hash against sigBytes, and then releases the key, hash and session before turning the
     * status into a result.
     */
    protected boolean engineVerify(byte[] sigBytes) throws java.security.SignatureException
    {
		int nRV;
		byte[] hPubKey = new byte[8];
        Log.LogDebugMessage("sigBytes(len): " + sigBytes.length,"BaseSignature.engineVerify");
        Log.LogDebugMessage("m_pubKeyEncoded(len): " + m_pubKeyEncoded.length,"BaseSignature.engineVerify");
        // With no prior update, the hash of the empty message is created here and verified.
        if( FINALIZED == m_Status)
            InitSign();
        
        
   		 // --------------------------------------------------
        // Import the public part of the key to the HSM
        nRV = m_ndFence.J_DImportKey( m_ndSession.getSession(), 
                                        "Bogus",
                                        null,
                                        TacNDJavaLib.PUBLICKEY_BLOB, m_pubKeyAlgId | 0x80000000, TacNDJavaLib.TEMPORARY_KEY, m_pubKeyEncoded, m_pubKeyEncoded.length, hPubKey );
        if( 0 != nRV )
        {
            Log.LogErrorMessage("   Exception: Error importing public key to HSM. (" + nRV + ")","BaseSignature.engineVerify");
            FinSign();

            if( nRV < 0 )
                throw new ProviderException("Failed to do HSM operation. Error: ("+ nRV + ") " + TacNDJavaLib.J_DGetErrorString_Static(nRV));

            throw new SignatureException("Error importing public key to HSM. ("+ nRV +")" );   

        }

		// Cleanup runs before the status is examined, so the key handle, hash and session are
		// released whether the result is true, false or an exception.
		int nStatus   = m_ndFence.J_DVerifySignature( m_jhHash, sigBytes, sigBytes.length, hPubKey, 0);
        m_ndFence.J_DDestroyKey(hPubKey, 0);
  		FinSign();
		
		// Status 0 means a valid signature; other codes follow the class's error rule, negative as
		// ProviderException and positive as SignatureException.
		switch( nStatus )
  		{
  			case 0:
                Log.LogDebugMessage("return: true","BaseSignature.engineVerify");
  				return true;
  			case 1037:
                // signature does not match
                Log.LogDebugMessage("return: false","BaseSignature.engineVerify");
  				return false;
  			default:
  				Log.LogErrorMessage("   Exception: Error verifying signature. (" + nStatus + ")","BaseSignature.engineVerify");
  				if( nStatus < 0 )
  		    		throw new ProviderException("Failed to do HSM operation. Error: ("+ nStatus + ") " + TacNDJavaLib.J_DGetErrorString_Static(nStatus));
  				throw new SignatureException("Error verifying signature. (" + nStatus + ")");
		}
    }

    /**
     * Both setParameter overloads only log; any parameter is accepted and ignored.
     */
    protected void engineSetParameter(String param, Object value)
                                    throws InvalidParameterException
    {
        Log.LogDebugMessage("param: " + param + "value: " + value.toString(),"BaseSignature.engineSetParameter");
        Log.LogDebugMessage("   Not implemented!","BaseSignature.engineSetParameter");
        Log.LogDebugMessage("return[void]","BaseSignature.engineSetParameter");
    }

    protected void engineSetParameter(java.security.spec.AlgorithmParameterSpec params)
                                        throws java.security.InvalidAlgorithmParameterException
    {
        Log.LogDebugMessage("params: " + params.toString(),"BaseSignature.engineSetParameter");
        Log.LogDebugMessage("   Not implemented!","BaseSignature.engineSetParameter");
        Log.LogDebugMessage("return[void]","BaseSignature.engineSetParameter");
    }

    /**
     * Always returns null, whatever the name.
     */
    protected Object engineGetParameter(String param) throws InvalidParameterException
    {
        Log.LogDebugMessage("param: " + param,"BaseSignature.engineGetParameter");
        Log.LogDebugMessage("   Not implemented!","BaseSignature.engineGetParameter");

        Object tacArgs = null;
        Log.LogDebugMessage("return: " + tacArgs,"BaseSignature.engineGetParameter");
        return tacArgs;
    }

    /**
     * Cloning always fails, so callers cannot copy a signature object that holds open HSM handles.
     */
    public Object clone() throws CloneNotSupportedException
    {
        Log.LogDebugMessage("[void]","BaseSignature.clone");
        Log.LogErrorMessage("   Exception: Not clonable.","BaseSignature.clone");
        throw new CloneNotSupportedException("Not clonable.");
    }
}
