/*
 * Represents a private key stored in the HSM and reached by name through TacNDJavaLib.
 * InitializePrivateKey either generates the key or opens an existing one, and records whether its
 * value is read-locked. It then exports the public part into m_Pubkey in a format chosen by
 * ConfigurationBag and releases the key handle and session. getEncodedPkcs8 and getEncodedPkcs1
 * rely on the m_szKeyId and m_IsReadLocked it sets, exporting the private key on demand or
 * returning an empty array when read-locked. finalize deletes the HSM object by name when m_Remove
 * equals REMOVE_FROM_HSM, and each method that opens an NDSession disposes it before returning or
 * throwing.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

import java.security.ProviderException;

/**
 * Base class to represent Private Key objects.
 */

public class ND_PrivateKey extends ND_HSMObject
{
    /**
     * This subclass has its own fixed serialization id; changing it breaks deserialization of
     * instances written earlier.
     */
    private static final long serialVersionUID = -312458153741884841L;

    /** Exported public key */
    protected byte[] m_Pubkey;

    /**
     * Creates a new private key.
     *
     * @param szKeyName Obj name/label
     * @param nAlgId algorithm of the key
     * @param nKeyFlags key options
     * @param nGenerate 1 generates a new key, 2 reads an existing HSM key
     * @throws ProviderException when is impossible to generate or set a new key
     */
    protected void InitializePrivateKey(String szKeyName, int nAlgId, int nKeyFlags, int nGenerate) {

        Log.LogDebugMessage(
                "szKeyName: " + szKeyName + " nAlgId: " + nAlgId + " nKeyFlags: " + nKeyFlags + " nGenerate: " + nGenerate,
                "ND_PrivateKey.InitializePrivateKey");
    	// The session is local to this call, and every path that leaves after this point, whether
    	// it throws or returns, calls cS.Dispose.
    	NDSession cS = getSession();
        TacNDJavaLib JavaLib = new TacNDJavaLib();
        // Eight-byte buffer that J_DGenerateKey or J_DGetUserKey fills with a key handle; later
        // calls take this buffer, not the name, to reach the key.
        byte[] key = new byte[8];
        // One-slot out parameter: J_DGetKeyParam and J_DExportKey report their status through it,
        // while the status of other calls is stored into it from their return value.
        int[] error = new int[1];
        boolean[] pfReadLock = new boolean[1];

        // The fields are set before the HSM is contacted, so error messages carry the name, and
        // they stay set even when a later step throws.
        m_szKeyId = szKeyName;
        m_nAlgId = nAlgId;
        m_nKeyFlags = nKeyFlags;

        switch (nGenerate)
        {
            case 1: // generate a new key
            	Log.LogDebugMessage("   Generate key...", "ND_PrivateKey.InitializePrivateKey");
                error[0] = JavaLib.J_DGenerateKey(cS.getSession(), m_szKeyId, m_nAlgId, m_nKeyFlags, key);

                if (0 != error[0])
                {
                	Log.LogErrorMessage(
                    "   Failed to generate key(private). Obj: " + m_szKeyId + " J_DGenerateKey: " + error[0],
                    "ND_PrivateKey.InitializePrivateKey");
                	cS.Dispose();
                    throw new ProviderException("Failed to generate key(private). Obj: " + m_szKeyId +
                                                " J_DGenerateKey: " + " Error: (" + error[0] +
                                                ") " + TacNDJavaLib.J_DGetErrorString_Static(error[0]));
                }
                // For a generated key, read-lock is derived from the requested flags and is true
                // unless every bit of EXPORTABLE_KEY is set in m_nKeyFlags. For example, flags
                // without that bit mask to 0, which differs from EXPORTABLE_KEY, so m_IsReadLocked
                // becomes true and both getEncoded methods later return empty arrays.
                m_IsReadLocked = (m_nKeyFlags & TacNDJavaLib.EXPORTABLE_KEY) != TacNDJavaLib.EXPORTABLE_KEY;
                break;

            case 2: // use an existing HSM key
            	Log.LogDebugMessage("Get user key...", "ND_PrivateKey.InitializePrivateKey");
                // Opens the existing object by name; its read-lock state is not known from flags
                // here, so it is queried below.
                error[0] = JavaLib.J_DGetUserKey(cS.getSession(), m_szKeyId, 0, key);

                if (0 != error[0])
                {
                	Log.LogErrorMessage(
                    "   Failed to get HSM user key(private). Obj: " + m_szKeyId + " J_DGetUserKey: " + error[0],
                    "ND_PrivateKey.InitializePrivateKey");
                	cS.Dispose();
                    throw new ProviderException("Failed to get HSM user key(private). Obj: " + m_szKeyId + " J_DGetUserKey: " +
                                                "  Error: (" + error[0] + ") " + TacNDJavaLib.J_DGetErrorString_Static(error[0]));
                }

                // Only pfReadLock is requested and the other outputs are null; the HSM's answer
                // replaces the flags-based rule used for generated keys.
                JavaLib.J_DGetKeyParam(key, TacNDJavaLib.DKP_READ_LOCK, null, null, null, pfReadLock, 0, error);

                if (0 != error[0])
                {
                	Log.LogErrorMessage(
                    "   Failed to get key param(private). J_DGetKeyParam: " + error[0],
                    "ND_PrivateKey.InitializePrivateKey");
                	// The handle was opened successfully, so it is released before the session
                	// goes away and the exception is thrown.
                	JavaLib.J_DDestroyKey(key, 0);
                	cS.Dispose();
                    throw new ProviderException("Failed to get key param(private). J_DGetKeyParam: Error: (" + error[0] +
                        ") " + TacNDJavaLib.J_DGetErrorString_Static(error[0]));
                }
                m_IsReadLocked = pfReadLock[0];
                break;
        }

        // The public key is exported as an X.509 blob by default, and as PUBLICKEY_BLOB when
        // ConfigurationBag asks for the subject public key. This applies to both generated and
        // existing keys.
        ConfigurationBag data = ConfigurationBag.getInstance();
        int nFormat = TacNDJavaLib.PUBLICKEY_BLOB_X509;
        if (data.isM_bExportSubjectPublicKey()){
        	nFormat = TacNDJavaLib.PUBLICKEY_BLOB;
        }

        // Export pub. key
        m_Pubkey = JavaLib.J_DExportKey(key, null, nFormat, 0, error);

        // Any non-zero status aborts after releasing the handle and session, and m_Pubkey keeps
        // whatever J_DExportKey returned.
        if (0 != error[0])
        {
        	Log.LogErrorMessage("   Failed to export public key. J_DExportKey: " + error[0], "ND_PrivateKey.InitializePrivateKey");
        	JavaLib.J_DDestroyKey(key, 0);
        	cS.Dispose();
            throw new ProviderException("Failed to export public key. J_DExportKey: Error: (" + error[0] +
                ") " + TacNDJavaLib.J_DGetErrorString_Static(error[0]));
        }
        
        // Once the key is generated or found, its handle is destroyed on failure paths too.
        JavaLib.J_DDestroyKey(key, 0);
        cS.Dispose();

        Log.LogDebugMessage("return[void]", "ND_PrivateKey.InitializePrivateKey");
    }

    /**
     * Removes the key, if flag is set.
     */
    @Override
    public void finalize()
    {
    	Log.LogDebugMessage("[void]", "ND_PrivateKey.finalize");
    	TacNDJavaLib JavaLib = new TacNDJavaLib();
    	int error;

        // Runs only when m_Remove equals REMOVE_FROM_HSM; otherwise the HSM object outlives this
        // Java object. It opens its own session because none is kept between calls, and a failure
        // is only logged, since the JVM ignores exceptions thrown from finalize.
        if (TacNDJavaLib.REMOVE_FROM_HSM == m_Remove)
        {
        	NDSession cS = getSession();
            // destroy the HSM key.
            error = JavaLib.J_DRemoveObj(cS.getSession(), m_szKeyId);

            Log.LogDebugMessage(
                "   J_DRemoveObj: " + error + " Obj: " + m_szKeyId, "ND_PrivateKey.finalize");
            cS.Dispose();

            if (0 != error)
            {
            	Log.LogErrorMessage(
                "   Failed to remove HSM key(private). Obj: " + m_szKeyId + " J_DRemoveObj: " + error +
                " Obj: " + m_szKeyId, "ND_PrivateKey.finalize");
            }
        }
		Log.LogDebugMessage("return[void]", "ND_PrivateKey.finalize");
    }

    /**
     * Exports the private key in PKCS#8 format.
     *
     * @return byte array with key
     */
    protected byte[] getEncodedPkcs8() {

        Log.LogDebugMessage("[void]", "ND_PrivateKey.getEncodedPkcs8");
        byte[] buff;

        // A read-locked key is never requested from the HSM; the zero-length array signals that
        // the key is not exportable, so callers must check the length rather than test for null.
        if (m_IsReadLocked)
        {
        	Log.LogDebugMessage("return[zero byte array] - Key is not exportable.", "ND_PrivateKey.getEncodedPkcs8");
            return new byte[0];
        }
        NDSession cS = getSession();
        TacNDJavaLib JavaLib = new TacNDJavaLib();
        int[] error = new int[1];

        // Export private key.
        buff = JavaLib.J_DPKCS8ExportKey(cS.getSession(), m_szKeyId, null, error);

        // 5012 is not treated as a failure
        if (0 != error[0] && 5012 != error[0])
        {
        	// Status 5012 takes the success path along with 0, so buff is returned as
        	// J_DPKCS8ExportKey produced it; every other non-zero status throws after disposing
        	// the session.
        	Log.LogErrorMessage(
            "   Failed to export HSM key (private). Obj: " + m_szKeyId + " J_DPKCS8ExportKey: " +
            error[0], "ND_PrivateKey.getEncodedPkcs8");
        	cS.Dispose();
            throw new ProviderException("Failed to export HSM key (private). Obj: " + m_szKeyId +
                                        " J_DPKCS8ExportKey: " + " Error: (" + error[0] + ") " +
                                        TacNDJavaLib.J_DGetErrorString_Static(error[0]));
        }
        
        cS.Dispose();
        Log.LogDebugMessage("return size(" + buff + ")", "ND_PrivateKey.getEncodedPkcs8");
        return buff;
    }

    /**
     * Exports the private key in PKCS#1 format.
     *
     * @return byte array with key
     */
    protected byte[] getEncodedPkcs1() {

        Log.LogDebugMessage("[void]", "ND_PrivateKey.getEncodedPkcs1");
        byte[] buff;
        // Handle buffer for J_DGetUserKey; it is released with J_DDestroyKey after the export,
        // whether it succeeds or not.
        byte[] key = new byte[8];

        if (m_IsReadLocked)
        {
        	Log.LogDebugMessage("return[zero byte array] - Key is not exportable.", "ND_PrivateKey.getEncodedPkcs1");
            return new byte[0];
        }

        NDSession cS = getSession();
        TacNDJavaLib JavaLib = new TacNDJavaLib();
        int[] error = new int[1];

        // Unlike getEncodedPkcs8, which exports by name within the session, this path opens a key
        // handle by name and exports it as PRIVATEKEY_BLOB. The handle is destroyed on both the
        // failure and the success path.
        error[0] = JavaLib.J_DGetUserKey(cS.getSession(), m_szKeyId, 0, key);

        if (0 != error[0])
        {
        	Log.LogErrorMessage(
            "   Failed to get user HSM key(private). Obj: " + m_szKeyId + " J_DGetUserKey: " + error[0],
            "ND_PrivateKey.InitializePrivateKey");
        	cS.Dispose();
            throw new ProviderException("Failed to get user HSM key(private). Obj: " + m_szKeyId + " J_DGetUserKey: " +
                                        " Error: (" + error[0] + ") " + TacNDJavaLib.J_DGetErrorString_Static(error[0]));
        }

        // Export private key.
        buff = JavaLib.J_DExportKey(key, null, TacNDJavaLib.PRIVATEKEY_BLOB, 0, error);

        if (0 != error[0])
        {
        	Log.LogErrorMessage("   Failed to export HSM key (private). J_DExportKey: " + error[0],
                                  "ND_PrivateKey.getEncodedPkcs1");
        	JavaLib.J_DDestroyKey(key, 0);
        	cS.Dispose();
            throw new ProviderException("Failed to export HSM key (private). J_DExportKey: Error: (" +
                                        error[0] + ") " + TacNDJavaLib.J_DGetErrorString_Static(error[0]));
        }
        
        JavaLib.J_DDestroyKey(key, 0);
        cS.Dispose();
        Log.LogDebugMessage("return size(" + buff.length + ")", "ND_PrivateKey.getEncodedPkcs1");
        return buff;
    }

}
