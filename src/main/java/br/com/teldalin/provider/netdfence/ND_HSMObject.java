/*
 * Holds the state shared by the HSM-backed objects in this provider and translates TacNDJavaLib
 * algorithm ids into sizes and names. Subclasses such as ND_PrivateKey fill in the key name,
 * algorithm id, flags and read-lock flag. Whenever they need the HSM they call getSession, which
 * builds a new NDSession from m_clSpecificConn each time. getKeySize maps an id passed as an
 * argument, while getAlgorithmName and getBlockSize map the stored m_nAlgId, so that field must be
 * set first. The protected accessors log their argument and result; the public pair for the
 * connection parameters does not.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

import java.io.Serializable;

/**
 * Base class to represent TAC(ND) Java objects.
 */

public class ND_HSMObject implements Serializable
{

    /**
     * Fixed stream id for Java serialization; changing it makes previously serialized instances
     * fail to deserialize with an InvalidClassException. ND_PrivateKey declares its own value,
     * which governs its own class descriptor.
     */
    public static final long serialVersionUID = 962019310731241L;
	/** Obj id */
    protected String m_szKeyId;

    /** If present, the Obj represented by this class is a MAP */
    protected String m_szMAPId = null;

    /** Obj specific connection parameters */
    private ND_ConnectionParams m_clSpecificConn = null;

    /** Obj algorithm */
    protected int m_nAlgId;

    /** Determines if the Obj will be removed on finalize or not */
    protected int m_Remove = 0;

    /** Obj options */
    protected int m_nKeyFlags = 0;

    /** Determines if the key value is readlocked on the HSM */
    protected boolean m_IsReadLocked = false;

    /**
     * Creates an NDSession using this object's connection parameters.
     */
    NDSession getSession() {
        // A new NDSession is built on every call and nothing here keeps a reference, so each
        // caller owns the session and must call Dispose on every exit path, as ND_PrivateKey does
        // before returning or throwing. The parameters passed are whatever setM_clSpecificConn
        // last stored, and null if it was never called.
        return new NDSession(m_clSpecificConn);
    }

    /**
     * Gets the Key Size when the algorithm is known
     *
     * @param nAlgId algorithm ID
     * @return key size, 0 for an unknown algorithm
     */
    public int getKeySize(int nAlgId) {
        // Looks up the size for the id given as the argument, not for m_nAlgId, so callers can ask
        // about any algorithm. Each asymmetric id shares one case group with its _PUB counterpart,
        // so a public and a private key of the same type report the same length. Symmetric and
        // HMAC ids have a single entry each. The units are those of the TacNDJavaLib length
        // constants.
        int nSize = 0;
        // Most ids also appear with the high bit set (0x80000000 | id) and map like the plain id
        switch (nAlgId)
        {
            case TacNDJavaLib.ALG_ARC4:
                nSize = TacNDJavaLib.ALG_ARC4_LEN;
                break;
            // For example, ALG_RSA_2048 and ALG_RSA_2048_PUB both fall through to RSA_2048_LEN,
            // the same constant getBlockSize returns as the block size for those ids.
            case TacNDJavaLib.ALG_RSA_512_PUB:
            case TacNDJavaLib.ALG_RSA_512:
                nSize = TacNDJavaLib.RSA_512_LEN;
                break;
            case TacNDJavaLib.ALG_RSA_1024_PUB:
            case TacNDJavaLib.ALG_RSA_1024:
                nSize = TacNDJavaLib.RSA_1024_LEN;
                break;
            case TacNDJavaLib.ALG_RSA_2048_PUB:
            case TacNDJavaLib.ALG_RSA_2048:
                nSize = TacNDJavaLib.RSA_2048_LEN;
                break;
            case TacNDJavaLib.ALG_RSA_4096_PUB:
            case TacNDJavaLib.ALG_RSA_4096:
                nSize = TacNDJavaLib.RSA_4096_LEN;
                break;
            case TacNDJavaLib.ALG_ECC_SECP112R1_PUB:
            case TacNDJavaLib.ALG_ECC_SECP112R1:
                nSize = TacNDJavaLib.ECC_SECP112R1_LEN;
                break;
            case TacNDJavaLib.ALG_ECC_SECP112R2_PUB:
            case TacNDJavaLib.ALG_ECC_SECP112R2:
                nSize = TacNDJavaLib.ECC_SECP112R2_LEN;
                break;
            case TacNDJavaLib.ALG_ECC_SECP128R1_PUB:
            case TacNDJavaLib.ALG_ECC_SECP128R1:
                nSize = TacNDJavaLib.ECC_SECP128R1_LEN;
                break;
            case TacNDJavaLib.ALG_ECC_SECP128R2_PUB:
            case TacNDJavaLib.ALG_ECC_SECP128R2:
                nSize = TacNDJavaLib.ECC_SECP128R2_LEN;
                break;
            case TacNDJavaLib.ALG_ECC_SECP160K1_PUB:
            case TacNDJavaLib.ALG_ECC_SECP160K1:
                nSize = TacNDJavaLib.ECC_SECP160K1_LEN;
                break;
            case TacNDJavaLib.ALG_ECC_SECP160R1_PUB:
            case TacNDJavaLib.ALG_ECC_SECP160R1:
                nSize = TacNDJavaLib.ECC_SECP160R1_LEN;
                break;
            case TacNDJavaLib.ALG_ECC_SECP160R2_PUB:
            case TacNDJavaLib.ALG_ECC_SECP160R2:
                nSize = TacNDJavaLib.ECC_SECP160R2_LEN;
                break;
            case TacNDJavaLib.ALG_ECC_SECP192K1_PUB:
            case TacNDJavaLib.ALG_ECC_SECP192K1:
                nSize = TacNDJavaLib.ECC_SECP192K1_LEN;
                break;
            case TacNDJavaLib.ALG_ECC_SECP192R1_PUB:
            case TacNDJavaLib.ALG_ECC_SECP192R1:
                nSize = TacNDJavaLib.ECC_SECP192R1_LEN;
                break;
            case TacNDJavaLib.ALG_ECC_SECP224K1_PUB:
            case TacNDJavaLib.ALG_ECC_SECP224K1:
                nSize = TacNDJavaLib.ECC_SECP224K1_LEN;
                break;
            case TacNDJavaLib.ALG_ECC_SECP224R1_PUB:
            case TacNDJavaLib.ALG_ECC_SECP224R1:
                nSize = TacNDJavaLib.ECC_SECP224R1_LEN;
                break;
            case TacNDJavaLib.ALG_ECC_SECP256K1_PUB:
            case TacNDJavaLib.ALG_ECC_SECP256K1:
                nSize = TacNDJavaLib.ECC_SECP256K1_LEN;
                break;
            case TacNDJavaLib.ALG_ECC_SECP256R1_PUB:
            case TacNDJavaLib.ALG_ECC_SECP256R1:
                nSize = TacNDJavaLib.ECC_SECP256R1_LEN;
                break;
            case TacNDJavaLib.ALG_ECC_SECP384R1_PUB:
            case TacNDJavaLib.ALG_ECC_SECP384R1:
                nSize = TacNDJavaLib.ECC_SECP384R1_LEN;
                break;
            case TacNDJavaLib.ALG_ECC_SECP521R1_PUB:
            case TacNDJavaLib.ALG_ECC_SECP521R1:
                nSize = TacNDJavaLib.ECC_SECP521R1_LEN;
                break;
            case TacNDJavaLib.ALG_ECC_X9_62_PRIME192V2_PUB:
            case TacNDJavaLib.ALG_ECC_X9_62_PRIME192V2:
                nSize = TacNDJavaLib.ECC_X9_62_PRIME192V2_LEN;
                break;
            case TacNDJavaLib.ALG_ECC_X9_62_PRIME192V3_PUB:
            case TacNDJavaLib.ALG_ECC_X9_62_PRIME192V3:
                nSize = TacNDJavaLib.ECC_X9_62_PRIME192V3_LEN;
                break;
            case TacNDJavaLib.ALG_ECC_X9_62_PRIME239V1_PUB:
            case TacNDJavaLib.ALG_ECC_X9_62_PRIME239V1:
                nSize = TacNDJavaLib.ECC_X9_62_PRIME239V1_LEN;
                break;
            case TacNDJavaLib.ALG_ECC_X9_62_PRIME239V2_PUB:
            case TacNDJavaLib.ALG_ECC_X9_62_PRIME239V2:
                nSize = TacNDJavaLib.ECC_X9_62_PRIME239V2_LEN;
                break;
            case TacNDJavaLib.ALG_ECC_X9_62_PRIME239V3_PUB:
            case TacNDJavaLib.ALG_ECC_X9_62_PRIME239V3:
                nSize = TacNDJavaLib.ECC_X9_62_PRIME239V3_LEN;
                break;
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P160R1_PUB:
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P160R1:
                nSize = TacNDJavaLib.ECC_BRAINPOOL_P160R1_LEN;
                break;
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P160T1_PUB:
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P160T1:
                nSize = TacNDJavaLib.ECC_BRAINPOOL_P160T1_LEN;
                break;
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P192R1_PUB:
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P192R1:
                nSize = TacNDJavaLib.ECC_BRAINPOOL_P192R1_LEN;
                break;
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P192T1_PUB:
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P192T1:
                nSize = TacNDJavaLib.ECC_BRAINPOOL_P192T1_LEN;
                break;
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P224R1_PUB:
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P224R1:
                nSize = TacNDJavaLib.ECC_BRAINPOOL_P224R1_LEN;
                break;
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P224T1_PUB:
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P224T1:
                nSize = TacNDJavaLib.ECC_BRAINPOOL_P224T1_LEN;
                break;
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P256R1_PUB:
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P256R1:
                nSize = TacNDJavaLib.ECC_BRAINPOOL_P256R1_LEN;
                break;
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P256T1_PUB:
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P256T1:
                nSize = TacNDJavaLib.ECC_BRAINPOOL_P256T1_LEN;
                break;
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P320R1_PUB:
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P320R1:
                nSize = TacNDJavaLib.ECC_BRAINPOOL_P320R1_LEN;
                break;
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P320T1_PUB:
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P320T1:
                nSize = TacNDJavaLib.ECC_BRAINPOOL_P320T1_LEN;
                break;
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P384R1_PUB:
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P384R1:
                nSize = TacNDJavaLib.ECC_BRAINPOOL_P384R1_LEN;
                break;
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P384T1_PUB:
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P384T1:
                nSize = TacNDJavaLib.ECC_BRAINPOOL_P384T1_LEN;
                break;
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P512R1_PUB:
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P512R1:
                nSize = TacNDJavaLib.ECC_BRAINPOOL_P512R1_LEN;
                break;
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P512T1_PUB:
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P512T1:
                nSize = TacNDJavaLib.ECC_BRAINPOOL_P512T1_LEN;
                break;
            case TacNDJavaLib.ALG_RSA_1152_PUB:
            case TacNDJavaLib.ALG_RSA_1152:
                nSize = TacNDJavaLib.RSA_1152_LEN;
                break;
            case TacNDJavaLib.ALG_RSA_1408_PUB:
            case TacNDJavaLib.ALG_RSA_1408:
                nSize = TacNDJavaLib.RSA_1408_LEN;
                break;
            case TacNDJavaLib.ALG_RSA_1984_PUB:
            case TacNDJavaLib.ALG_RSA_1984:
                nSize = TacNDJavaLib.RSA_1984_LEN;
                break;
            case TacNDJavaLib.ALG_RSA_8192_PUB:
            case TacNDJavaLib.ALG_RSA_8192:
                nSize = TacNDJavaLib.RSA_8192_LEN;
                break;
            // The symmetric ids below have no _PUB variant and each maps to its own key-length
            // constant, so the 3DES and AES strengths get distinct sizes here. In getBlockSize
            // they share one block constant per family.
            case TacNDJavaLib.ALG_DES:
                nSize = TacNDJavaLib.ALG_DES_LEN;
                break;
            case TacNDJavaLib.ALG_3DES_112:
                nSize = TacNDJavaLib.ALG_DES3_112_LEN;
                break;
            case TacNDJavaLib.ALG_3DES_168:
                nSize = TacNDJavaLib.ALG_DES3_168_LEN;
                break;
            case TacNDJavaLib.ALG_AES_128:
                nSize = TacNDJavaLib.ALG_AES_128_LEN;
                break;
            case TacNDJavaLib.ALG_AES_192:
                nSize = TacNDJavaLib.ALG_AES_192_LEN;
                break;
            case TacNDJavaLib.ALG_AES_256:
                nSize = TacNDJavaLib.ALG_AES_256_LEN;
                break;
            case TacNDJavaLib.ALG_DESX:
                nSize = TacNDJavaLib.ALG_DESX_LEN;
                break;
            // HMAC ids report the output length of their digest, the same MD5_LEN, SHA1_LEN and
            // SHA2_* constants that the ND_Hmac* classes store as their MAC length.
            case TacNDJavaLib.ALG_HMAC_MD5:
                nSize = TacNDJavaLib.MD5_LEN;
                break;
            case TacNDJavaLib.ALG_HMAC_SHA1:
                nSize = TacNDJavaLib.SHA1_LEN;
                break;
            case TacNDJavaLib.ALG_HMAC_SHA2_256:
                nSize = TacNDJavaLib.SHA2_256_LEN;
                break;
            case TacNDJavaLib.ALG_HMAC_SHA2_384:
                nSize = TacNDJavaLib.SHA2_384_LEN;
                break;
            case 96:
                nSize = 64;
                break;
            // An id with no case leaves nSize at 0 and nothing is logged, unlike the default
            // branch of getBlockSize, so callers must treat 0 as unknown.
            default:
                break;
        }

        return nSize;
    }

    /**
     * Gets the algorithm name.
     *
     * @return
     */
    public String getAlgorithmName() {
        // Maps the stored m_nAlgId, not an argument, to a Java-style algorithm name. Only ids
        // without the _PUB suffix appear as case labels in this switch.
        Log.LogDebugMessage("[void]", "ND_HSMObject.getAlgorithmName");
        String name;
        
        switch (m_nAlgId)
        {
            case TacNDJavaLib.ALG_DES:
                name = "DES";
                break;
            // Both 3DES strengths report the single name DESede, so the name alone does not tell
            // them apart; getKeySize gives each one a distinct length.
            case TacNDJavaLib.ALG_3DES_112:
            case TacNDJavaLib.ALG_3DES_168:
                name = "DESede";
                break;

            // All eight RSA sizes collapse to the name RSA, so the size has to be recovered
            // through getKeySize.
            case TacNDJavaLib.ALG_RSA_512:
            case TacNDJavaLib.ALG_RSA_1024:
            case TacNDJavaLib.ALG_RSA_2048:
            case TacNDJavaLib.ALG_RSA_4096:
            case TacNDJavaLib.ALG_RSA_1152:
            case TacNDJavaLib.ALG_RSA_1408:
            case TacNDJavaLib.ALG_RSA_1984:
            case TacNDJavaLib.ALG_RSA_8192:
                name = "RSA";
                break;

            case TacNDJavaLib.ALG_AES_128:
            case TacNDJavaLib.ALG_AES_192:
            case TacNDJavaLib.ALG_AES_256:
                name = "AES";
                break;

            // ALG_ARC4 reports RC4, the name the Java platform uses for this stream cipher, rather
            // than the spelling of the constant.
            case TacNDJavaLib.ALG_ARC4:
                name = "RC4";
                break;

            // Every SECP, X9.62 and Brainpool curve reports the same generic name ECC, so the
            // curve can only be told apart through m_nAlgId or getKeySize.
            case TacNDJavaLib.ALG_ECC_SECP112R1:
            case TacNDJavaLib.ALG_ECC_SECP112R2:
            case TacNDJavaLib.ALG_ECC_SECP128R1:
            case TacNDJavaLib.ALG_ECC_SECP128R2:
            case TacNDJavaLib.ALG_ECC_SECP160K1:
            case TacNDJavaLib.ALG_ECC_SECP160R1:
            case TacNDJavaLib.ALG_ECC_SECP160R2:
            case TacNDJavaLib.ALG_ECC_SECP192K1:
            case TacNDJavaLib.ALG_ECC_SECP192R1:
            case TacNDJavaLib.ALG_ECC_SECP224K1:
            case TacNDJavaLib.ALG_ECC_SECP224R1:
            case TacNDJavaLib.ALG_ECC_SECP256K1:
            case TacNDJavaLib.ALG_ECC_SECP256R1:
            case TacNDJavaLib.ALG_ECC_SECP384R1:
            case TacNDJavaLib.ALG_ECC_SECP521R1:
            case TacNDJavaLib.ALG_ECC_X9_62_PRIME192V2:
            case TacNDJavaLib.ALG_ECC_X9_62_PRIME192V3:
            case TacNDJavaLib.ALG_ECC_X9_62_PRIME239V1:
            case TacNDJavaLib.ALG_ECC_X9_62_PRIME239V2:
            case TacNDJavaLib.ALG_ECC_X9_62_PRIME239V3:
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P160R1:
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P160T1:
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P192R1:
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P192T1:
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P224R1:
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P224T1:
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P256R1:
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P256T1:
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P320R1:
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P320T1:
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P384R1:
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P384T1:
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P512R1:
            case TacNDJavaLib.ALG_ECC_BRAINPOOL_P512T1:
                name = "ECC";
                break;
                
            case TacNDJavaLib.ALG_DESX: 
                name = "DESX";
                break;

            // The HMAC names use the Java Mac spellings, such as HmacSHA256, which differ from the
            // ND_-prefixed strings that several ND_Hmac* classes store in m_szAlg.
            case TacNDJavaLib.ALG_HMAC_MD5:
            	name = "HmacMD5";
                break;
            	
            case TacNDJavaLib.ALG_HMAC_SHA1:
            	name = "HmacSHA1";
            	break;
            	
            case TacNDJavaLib.ALG_HMAC_SHA2_256:
            	name = "HmacSHA256";
            	break;
            	
            case TacNDJavaLib.ALG_HMAC_SHA2_384:
            	name = "HmacSHA384";
            	break;
            	
            case TacNDJavaLib.ALG_HMAC_SHA2_512:
            	name = "HmacSHA512";
            	break;

            // Any id without a case yields the string UNKNOWN instead of an exception, so callers
            // must compare the result against it.
            default:
                name = "UNKNOWN";
                break;
        }

        Log.LogDebugMessage("return: " + name, "ND_HSMObject.getAlgorithmName");
        return name;
    }

	/**
	 * Get m_nAlgId.
	 * 
	 * @return the m_nAlgId
	 */
	protected final int getM_nAlgId() {
        // These protected final accessors cannot be overridden, so every subclass reads and writes
        // the shared fields through the same logged path.
        Log.LogDebugMessage("[void]", "ND_HSMObject.getM_nAlgId");
        Log.LogDebugMessage("return: " + m_nAlgId, "ND_HSMObject.getM_nAlgId");
        return m_nAlgId;
	}

	/**
	 * Set m_nAlgId.
	 * 
	 * @param algId the algId to set
	 */
	protected final void setM_nAlgId(int algId) {
        // No validation is done here: any int is stored, and getAlgorithmName and getBlockSize
        // later map unlisted values to UNKNOWN and 0.
        Log.LogDebugMessage("algId: " + algId, "ND_HSMObject.setM_nAlgId");
		m_nAlgId = algId;
        Log.LogDebugMessage("return: [void]", "ND_HSMObject.setM_nAlgId");
	}

	/**
	 * Get m_Remove.
	 * 
	 * @return the m_Remove
	 */
	protected final int getM_Remove() {
        Log.LogDebugMessage("[void]", "ND_HSMObject.getM_Remove");
        Log.LogDebugMessage("return: " + m_Remove, "ND_HSMObject.getM_Remove");
        return m_Remove;
	}

	/**
	 * Set m_Remove.
	 * 
	 * @param remove the remove to set
	 */
	protected final void setM_Remove(int remove) {
        Log.LogDebugMessage("remove: " + remove, "ND_HSMObject.setM_Remove");
		// m_Remove is compared with TacNDJavaLib.REMOVE_FROM_HSM in ND_PrivateKey.finalize.
		// Storing that value makes the HSM object named m_szKeyId be deleted when the Java object
		// is finalized.
		m_Remove = remove;
        Log.LogDebugMessage("return: [void]" + remove, "ND_HSMObject.setM_Remove");
	}

	/**
	 * Get m_szKeyId.
	 * 
	 * @return the m_szKeyId
	 */
	protected final String getM_szKeyId() {
        Log.LogDebugMessage("[void]", "ND_HSMObject.getM_szKeyId");
        Log.LogDebugMessage("return: " + m_szKeyId, "ND_HSMObject.getM_szKeyId");
        return m_szKeyId;
	}

	/**
	 * Set m_szKeyId.
	 * 
	 * @param id the id to set
	 */
	protected final void setM_szKeyId(String id) {
        Log.LogDebugMessage("keyId: " + id, "ND_HSMObject.setM_szKeyId");
		// The id is the HSM object name that ND_PrivateKey passes to J_DGenerateKey,
		// J_DGetUserKey, J_DPKCS8ExportKey and J_DRemoveObj. Changing it redirects later exports
		// and removal to another HSM object.
		m_szKeyId = id;
        Log.LogDebugMessage("return: [void]", "ND_HSMObject.setM_szKeyId");
	}

	/**
	 * Get m_szMAPId.
	 * 
	 * @return the m_szMAPId
	 */
	protected final String getM_szMAPId() {
        Log.LogDebugMessage("[void]", "ND_HSMObject.getM_szMAPId");
        Log.LogDebugMessage("return: " + m_szMAPId, "ND_HSMObject.getM_szMAPId");
        return m_szMAPId;
	}

	/**
	 * Set m_szMAPId.
	 * 
	 * @param mAPId the mAPId to set
	 */
	protected final void setM_szMAPId(String mAPId) {
        Log.LogDebugMessage("keyId: " + mAPId, "ND_HSMObject.setM_szMAPId");
		// Whatever is stored here decides isMap, and storing null clears the MAP marker.
		m_szMAPId = mAPId;
        Log.LogDebugMessage("return: [void]", "ND_HSMObject.setM_szMAPId");
	}

	/**
	 * Get isMap.
	 * 
	 * @return the isMap
	 */
	protected final boolean isMap() {
        Log.LogDebugMessage("[void]", "ND_HSMObject.isMap");
	    Log.LogDebugMessage("return: " + (m_szMAPId != null), "ND_HSMObject.isMap");
		// The MAP marker is only the presence of m_szMAPId: true for any non-null string, and
		// false for null, which is the initial state.
		return m_szMAPId != null;
	}
	
	/**
	 * Get m_clSpecificConn.
	 * 
	 * @return the m_clSpecificConn
	 */
	public ND_ConnectionParams getM_clSpecificConn() {
		return m_clSpecificConn;
	}

	/**
	 * Set m_clSpecificConn.
	 * 
	 * @param specificConn the specificConn to set
	 */
	public void setM_clSpecificConn(ND_ConnectionParams specificConn) {
		// The reference is stored as given and read again by getSession on each call, so a change
		// affects only sessions opened afterwards.
		m_clSpecificConn = specificConn;
	}

	/**
	 * Gets the Block Size for the object's algorithm
	 *
	 * @return block size
	 */
    public int getBlockSize()
    {
        // Returns the block size for the stored m_nAlgId. For any id without a case it returns 0
        // and logs an error.
        int blockSize = 0;
        
        Log.LogDebugMessage("[void]", "ND_HSMObject.getBlockSize");
        switch (m_nAlgId)
        {
            // RSA ids report the same length constant getKeySize gives, so the block equals the
            // key length. The 1152, 1408 and 1984 RSA ids, all ECC ids and all HMAC ids have no
            // case here and reach the error branch.
            case TacNDJavaLib.ALG_RSA_512_PUB:
            case TacNDJavaLib.ALG_RSA_512:
                blockSize = TacNDJavaLib.RSA_512_LEN;
                break;

            case TacNDJavaLib.ALG_RSA_1024_PUB:
            case TacNDJavaLib.ALG_RSA_1024:
                blockSize = TacNDJavaLib.RSA_1024_LEN;
                break;

            case TacNDJavaLib.ALG_RSA_2048_PUB:
            case TacNDJavaLib.ALG_RSA_2048:
                blockSize = TacNDJavaLib.RSA_2048_LEN;
                break;

            case TacNDJavaLib.ALG_RSA_4096_PUB:
            case TacNDJavaLib.ALG_RSA_4096:
                blockSize = TacNDJavaLib.RSA_4096_LEN;
                break;

            case TacNDJavaLib.ALG_RSA_8192_PUB:
            case TacNDJavaLib.ALG_RSA_8192:
                blockSize = TacNDJavaLib.RSA_8192_LEN;
                break;

            case TacNDJavaLib.ALG_DES:
                blockSize = TacNDJavaLib.DES_BLOCK;
                break;

            // Both 3DES strengths share DES3_BLOCK.
            case TacNDJavaLib.ALG_3DES_112:
            case TacNDJavaLib.ALG_3DES_168:
                blockSize = TacNDJavaLib.DES3_BLOCK;
                break;

            // All three AES strengths share AES_128_BLOCK, since the AES block size does not
            // depend on key length.
            case TacNDJavaLib.ALG_AES_128:
            case TacNDJavaLib.ALG_AES_192:
            case TacNDJavaLib.ALG_AES_256:
                blockSize = TacNDJavaLib.AES_128_BLOCK;
                break;
                
            // ALG_ARC4 returns the literal 16 instead of a TacNDJavaLib constant, so it does not
            // follow changes to the library's constants.
            case TacNDJavaLib.ALG_ARC4:
                blockSize = 16;
                break;
            case TacNDJavaLib.ALG_DESX:
            	blockSize = TacNDJavaLib.DESX_BLOCK;
            	break;

            // An unlisted id logs an error but does not throw, so the caller receives 0 and must
            // check for it before sizing buffers or dividing by it.
            default:
                Log.LogErrorMessage("   Invalid alg id. Alg id: " + m_nAlgId, "ND_HSMObject.getBlockSize");
                break;
        }
		Log.LogDebugMessage("return: " + blockSize, "ND_HSMObject.getBlockSize");
        return blockSize;
    }
}
