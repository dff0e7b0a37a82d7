package br.com.teldalin.provider.netdfence;

import java.io.Serializable;

/**
 * Base class to represent TAC(ND) Java objects.
 */

public class ND_HSMObject implements Serializable
{

    /**
     * Part of the serialized form; changing it makes previously serialized instances unreadable.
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
        // A new session on every call; each caller must Dispose it on every path, including before
        // throwing.
        return new NDSession(m_clSpecificConn);
    }

    /**
     * Gets the Key Size when the algorithm is known
     *
     * @param nAlgId algorithm ID
     * @return key size, 0 for an unknown algorithm
     */
    public int getKeySize(int nAlgId) {
        // Stays 0 for any id without a case, so callers cannot tell an unknown id from a real size
        // of zero.
        int nSize = 0;
        // Most ids also appear with the high bit set (0x80000000 | id) and map like the plain id
        switch (nAlgId)
        {
            // Id 10 has no high-bit variant here, unlike most ids below.
            case 10:
                nSize = 16;
                break;
            // -2147483644 is 0x80000000 | 4; each negative case in this switch is the high-bit
            // form of the plain id next to it.
            case -2147483644:
            case 4:
                nSize = 64;
                break;
            case -2147483643:
            case 5:
                nSize = 128;
                break;
            case -2147483642:
            case 6:
                nSize = 256;
                break;
            case -2147483637:
            case 11:
                nSize = 512;
                break;
            case -2147483630:
            case 18:
                nSize = 112;
                break;
            case -2147483629:
            case 19:
                nSize = 112;
                break;
            case -2147483628:
            case 20:
                nSize = 128;
                break;
            case -2147483627:
            case 21:
                nSize = 128;
                break;
            case -2147483626:
            case 22:
                nSize = 160;
                break;
            case -2147483625:
            case 23:
                nSize = 160;
                break;
            case -2147483624:
            case 24:
                nSize = 160;
                break;
            case -2147483623:
            case 25:
                nSize = 192;
                break;
            case -2147483622:
            case 26:
                nSize = 192;
                break;
            case -2147483621:
            case 27:
                nSize = 224;
                break;
            case -2147483620:
            case 28:
                nSize = 224;
                break;
            case -2147483619:
            case 29:
                nSize = 256;
                break;
            case -2147483618:
            case 30:
                nSize = 256;
                break;
            case -2147483617:
            case 31:
                nSize = 384;
                break;
            case -2147483616:
            case 32:
                // 521, not 512; the value is kept as an odd bit count rather than rounded to a
                // byte multiple.
                nSize = 521;
                break;
            case -2147483615:
            case 33:
                nSize = 192;
                break;
            case -2147483614:
            case 34:
                nSize = 192;
                break;
            case -2147483613:
            case 35:
                // Ids 35, 36 and 37 all map to 239.
                nSize = 239;
                break;
            case -2147483612:
            case 36:
                nSize = 239;
                break;
            case -2147483611:
            case 37:
                nSize = 239;
                break;
            case -2147483610:
            case 38:
                nSize = 160;
                break;
            case -2147483609:
            case 39:
                nSize = 160;
                break;
            case -2147483608:
            case 40:
                nSize = 192;
                break;
            case -2147483607:
            case 41:
                nSize = 192;
                break;
            case -2147483606:
            case 42:
                nSize = 224;
                break;
            case -2147483605:
            case 43:
                nSize = 224;
                break;
            case -2147483604:
            case 44:
                nSize = 256;
                break;
            case -2147483603:
            case 45:
                nSize = 256;
                break;
            case -2147483602:
            case 46:
                nSize = 320;
                break;
            case -2147483601:
            case 47:
                nSize = 320;
                break;
            case -2147483600:
            case 48:
                nSize = 384;
                break;
            case -2147483599:
            case 49:
                nSize = 384;
                break;
            case -2147483598:
            case 50:
                nSize = 512;
                break;
            case -2147483597:
            case 51:
                nSize = 512;
                break;
            // Ids 121 to 124 report RSA in getAlgorithmName, but only 124 has a case in
            // getBlockSize.
            case -2147483527:
            case 121:
                nSize = 144;
                break;
            case -2147483526:
            case 122:
                nSize = 176;
                break;
            case -2147483525:
            case 123:
                nSize = 248;
                break;
            case -2147483524:
            case 124:
                nSize = 1024;
                break;
            // Ids 1 to 3, 7 to 9 and 91 to 96 have no high-bit variant, so their high-bit forms
            // return 0.
            case 1:
                nSize = 8;
                break;
            case 2:
                nSize = 16;
                break;
            case 3:
                nSize = 24;
                break;
            case 7:
                nSize = 16;
                break;
            case 8:
                nSize = 24;
                break;
            case 9:
                nSize = 32;
                break;
            case 91:
                nSize = 24;
                break;
            case 92:
                nSize = 16;
                break;
            case 93:
                nSize = 20;
                break;
            case 94:
                nSize = 32;
                break;
            case 95:
                nSize = 48;
                break;
            case 96:
                nSize = 64;
                break;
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
        Log.LogDebugMessage("[void]", "ND_HSMObject.getAlgorithmName");
        String name;
        
        // Only plain ids are matched, so a high-bit id such as -2147483644 falls to "UNKNOWN" even
        // though getKeySize maps it.
        switch (m_nAlgId)
        {
            case 1:
                name = "DES";
                break;
            case 2:
            case 3:
                // Ids 2 and 3 both map to DESede; getKeySize gives them 16 and 24.
                name = "DESede";
                break;

            case 4:
            case 5:
            case 6:
            case 11:
            case 121:
            case 122:
            case 123:
            case 124:
                name = "RSA";
                break;

            case 7:
            case 8:
            case 9:
                name = "AES";
                break;

            case 10:
                name = "RC4";
                break;

            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
                // All of ids 18 to 51 map to one name; the curve is told apart only through
                // getKeySize.
                name = "ECC";
                break;
                
            case 91: 
                name = "DESX";
                break;

            case 92:
            	name = "HmacMD5";
                break;
            	
            case 93:
            	name = "HmacSHA1";
            	break;
            	
            case 94:
            	name = "HmacSHA256";
            	break;
            	
            case 95:
            	name = "HmacSHA384";
            	break;
            	
            case 96:
            	name = "HmacSHA512";
            	break;

            default:
                // This is returned as a plain string, not thrown, so callers must check for it.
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
		m_Remove = remove;
        // The remove value is appended after "[void]" in this log line, unlike the other setters.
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
        // The label says "keyId" although the value logged is the MAP id.
        Log.LogDebugMessage("keyId: " + mAPId, "ND_HSMObject.setM_szMAPId");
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
		// A null MAP id means a plain object; any non-null value, even an empty string, makes this
		// a MAP.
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
		m_clSpecificConn = specificConn;
	}

	/**
	 * Gets the Block Size for the object's algorithm
	 *
	 * @return block size
	 */
    public int getBlockSize()
    {
        // Stays 0 for ECC, HMAC and RSA ids 121 to 123, which have no case below.
        int blockSize = 0;
        
        Log.LogDebugMessage("[void]", "ND_HSMObject.getBlockSize");
        // The high-bit forms are accepted only for RSA ids 4, 5, 6, 11 and 124.
        switch (m_nAlgId)
        {
            // RSA block sizes equal the values getKeySize returns for the same ids.
            case -2147483644:
            case 4:
                blockSize = 64;
                break;

            case -2147483643:
            case 5:
                blockSize = 128;
                break;

            case -2147483642:
            case 6:
                blockSize = 256;
                break;

            case -2147483637:
            case 11:
                blockSize = 512;
                break;

            case -2147483524:
            case 124:
                blockSize = 1024;
                break;

            case 1:
                blockSize = 8;
                break;

            case 2:
            case 3:
                blockSize = 8;
                break;

            case 7:
            case 8:
            case 9:
                blockSize = 16;
                break;
                
            case 10:
                blockSize = 16;
                break;
            case 91:
            	blockSize = 8;
            	break;

            default:
                // An unknown id is only logged, not thrown; the method still returns 0.
                Log.LogErrorMessage("   Invalid alg id. Alg id: " + m_nAlgId, "ND_HSMObject.getBlockSize");
                break;
        }
		Log.LogDebugMessage("return: " + blockSize, "ND_HSMObject.getBlockSize");
        return blockSize;
    }
}
