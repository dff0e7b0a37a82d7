package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

import com.ixreza.common.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.Provider;
import java.security.ProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class KeyStore extends KeyStoreSpi {

    public static final long serialVersionUID = 962019295002601L;
    
    final public static int KEY_STORE_TYPE_TAC     = 0;
    final public static int KEY_STORE_TYPE_TACV    = 1;
    final public static int KEY_STORE_TYPE_TACCON  = 2; 
    
    protected int m_nStoreType = KEY_STORE_TYPE_TAC;

    final public static String NAMESPACE_SEPARATOR = "/";
    
    private Hashtable m_Store = new Hashtable();
    
    TacNDJavaLib m_ndFence = new TacNDJavaLib();
    ND_ConnectionParams m_clConnParams;
    

    /**
    * Returns the key associated with the given alias. The password is
    * not used.
    * 
    * @param alias the alias name
    * @param password not used
    * 
    * @return the requested key, or null if the given alias does not exist
    * or does not identify a <i>key entry</i>.
    */
    public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException
    {
        Log.LogDebugMessage("alias: " + alias + "password: " + "********", "KeyStore.engineGetKey");
        Key result = null;
        
        // lookup the associated key for the alias...
        if ( m_Store.containsKey(alias) == true )
        {
            StoreEntry entry = (StoreEntry) m_Store.get(alias);
            if (null != entry && null != entry.m_Key)
                result = entry.m_Key;
        }

        // return key entry or null...
        Log.LogDebugMessage("return: ", "KeyStore.engineGetKey");
        return result;
    }
    
    /**
    * Returns the certificate chain associated with the given alias.
    * 
    * @return the certificate chain (ordered with the user's certificate first
    * and the root certificate authority last), or null if the given alias
    * does not exist or does not contain a certificate chain.
    */
    public Certificate[] engineGetCertificateChain(String alias)
    {
        Log.LogDebugMessage("alias: " + alias, "KeyStore.engineGetCertificateChain");
        Certificate[] result = null;
        StoreEntry entry = (StoreEntry) m_Store.get(alias);
        if (null != entry)
            result = entry.m_Certificates;
    
        if (null == result)
        {
            Log.LogDebugMessage("return: null Certificate not found!", "KeyStore.engineGetCertificateChain");
        }
        else
        {
            Log.LogDebugMessage("return" + result.toString(), "KeyStore.engineGetCertificateChain");
        }
        return result;
    }
    
    /**
    * Returns the certificate associated with the given alias.
    *
    * <p> For a key entry the first element of the certificate chain
    * is returned, otherwise the trusted certificate of the entry.
    * 
    * @return the certificate, or null if the given alias does not exist or
    * does not contain a certificate.
    */
    public Certificate engineGetCertificate(String alias)
    {
        Log.LogDebugMessage("alias: " + alias, "KeyStore.engineGetCertificate");
        Certificate result = null;

        StoreEntry entry = (StoreEntry) m_Store.get(alias);
        if ( null != entry )
        {
            // key entry
            if (StoreEntry.KEY_ENTRY == entry.m_nType)
            {
                if ( null != entry.m_Certificates && 0 < entry.m_Certificates.length )
                    result = entry.m_Certificates[0];
            }
            else
                result = entry.m_TrustCertificate;
        }
        
        // return the certificate or null due error
        if ( null != result )
            Log.LogDebugMessage("return: " + result.toString(), "KeyStore.engineGetCertificate");
        else
            Log.LogDebugMessage("return: Certificate not found!", "KeyStore.engineGetCertificate");
            
        return result;
    }

    /** Returns the creation date of the entry identified by the given alias.
    * 
    *@return the creation date of this entry, or null if the given alias does
    * not exist
    */
    public Date engineGetCreationDate(String alias)
    {
        Log.LogDebugMessage("alias: " + alias, "KeyStore.engineGetCreationDate");
        Date result = null;
        StoreEntry entry = (StoreEntry) m_Store.get(alias);
        if ( null != entry )
            result = entry.m_Date;

        Log.LogDebugMessage("return: " + ( null == result ? "null" : result.toLocaleString() ), "KeyStore.engineGetCreationDate");
        return result;
    }

    /** Encode a certificate chain as PKCS#7 */
    private byte[] getPKCS7Chain(Certificate[] chain) throws CertificateException, NoSuchProviderException
    {
        List lsCerts = new ArrayList();
        lsCerts.addAll(Arrays.asList(chain));
        return CertificateFactory.getInstance("X.509").generateCertPath(lsCerts).getEncoded("PKCS7");
    }

    /** Remove an object (and its map, key, chain and cert objects) from the HSM and from the keystore.
    * The key object named strKeepKeyId, if any, stays in the HSM.
    * Note: This method throw a ProviderException due error and not return error codes.
    */
    private void removeKeystoreKey(String alias, String strKeepKeyId)
    {
        int nRet = 0;
        NDSession session = new NDSession(m_clConnParams);

        Log.LogDebugMessage("   Is a HSM object : " + alias, "KeyStore.removeKeystoreKey");

        String strCertId = null;

        if ( existHSMObject(m_ndFence, alias, session) )
        {
            String strObjKeyId;
            String strChainId;

            if ( IsMAPAlg(getKeyType(m_ndFence, alias, session)) )
            {
                String[] strMapContent = getMapContent(alias);
                strObjKeyId = strMapContent[0];
                strChainId  = strMapContent[1];
                // A map in a namespace names its objects without it, so the namespace is put back.
                if ( alias.contains(NAMESPACE_SEPARATOR) )
                {
                    String strPartitionName = alias.split(NAMESPACE_SEPARATOR)[0];
                    if ( null != strObjKeyId && 0 < strObjKeyId.length() )
                        strObjKeyId = strPartitionName + NAMESPACE_SEPARATOR + strObjKeyId;
                    if ( null != strChainId && 0 < strChainId.length() )
                        strChainId = strPartitionName + NAMESPACE_SEPARATOR + strChainId;
                }

                nRet = m_ndFence.J_DRemoveMapObj(session.getSession(), alias);
                if ( 0 > nRet )
                {
                    session.Dispose();
                    Log.LogErrorMessage("   Failed to remove HSM object. J_DRemoveObj(map): " + nRet + " Obj: " + alias, "KeyStore.removeKeystoreKey");
                    throw new ProviderException("Failed to remove HSM object. Obj: " + alias + " Error: (" + nRet + ") " + TacNDJavaLib.J_DGetErrorString_Static(nRet));
                }
            }
            else
            {
                strObjKeyId = alias;
                strCertId   = alias + "_cert";
                strChainId  = alias + "_chain";
            }

            if ( null != strObjKeyId && !strObjKeyId.equals(strKeepKeyId) )
                nRet = m_ndFence.J_DRemoveObj(session.getSession(), strObjKeyId);

            if ( 0 > nRet )
            {
                session.Dispose();
                Log.LogErrorMessage("   Failed to remove HSM object. J_DRemoveObj(key): " + nRet + " Obj: " + strObjKeyId, "KeyStore.removeKeystoreKey");
                throw new ProviderException("Failed to remove HSM object. Obj: " + strObjKeyId + " Error: (" + nRet + ") " + TacNDJavaLib.J_DGetErrorString_Static(nRet));
            }

            if ( null != strChainId )
                nRet = m_ndFence.J_DRemoveObj(session.getSession(), strChainId);

            if ( 0 > nRet )
            {
                session.Dispose();
                Log.LogErrorMessage("   Failed to remove HSM object. J_DRemoveObj(chain): " + nRet + " Obj: " + strChainId, "KeyStore.removeKeystoreKey");
                throw new ProviderException("Failed to remove HSM object. Obj: " + strChainId + " Error: (" + nRet + ") " + TacNDJavaLib.J_DGetErrorString_Static(nRet));
            }

            if ( null != strCertId )
                nRet = m_ndFence.J_DRemoveObj(session.getSession(), strCertId);

            if ( 0 > nRet )
            {
                session.Dispose();
                Log.LogErrorMessage("   Failed to remove HSM object. J_DRemoveObj(cert): " + nRet + " Obj: " + strCertId, "KeyStore.removeKeystoreKey");
                throw new ProviderException("Failed to remove HSM object. Obj: " + strCertId + "  Error: (" + nRet + ") " + TacNDJavaLib.J_DGetErrorString_Static(nRet));
            }
        }

        if ( m_Store.containsKey(alias) )
        {
            Log.LogDebugMessage("   Is defined in keystore : " + alias, "KeyStore.removeKeystoreKey");
            m_Store.remove(alias);
        }

        session.Dispose();
    }

    /** Write a trusted certificate into the HSM and map it to the alias */
    private void writeHsmTrustedCert(String alias, Certificate cert) throws KeyStoreException
    {
        Log.LogDebugMessage("alias: " + alias, "KeyStore.writeHsmTrustedCert");

        NDSession session = new NDSession(m_clConnParams);

        // remove entry from keystore
        removeKeystoreKey(alias, null);

        // create cert id name
        StringUtil clStringUtil = new StringUtil();
        String strHSMCertId = clStringUtil.GenRandKeyNameString("NDJCA Trusted Certificate");

        int nRet;
        try
        {
            nRet = m_ndFence.J_DWriteFile(session.getSession(), strHSMCertId, cert.getEncoded().length, cert.getEncoded());
        }
        catch (CertificateEncodingException e)
        {
            Log.LogErrorMessage("   Exception(Failed to decode certificate): " + e.getMessage(), "KeyStore.writeHsmTrustedCert");
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            session.Dispose();
            throw new ProviderException("Failed to decode certificate. Error: " + sw.toString());
        }

        if ( 0 != nRet )
        {
            Log.LogErrorMessage("   Failed to write certificate into HSM. Obj: " + strHSMCertId + " J_DWriteFile: " + nRet, "KeyStore.writeHsmTrustedCert");
            session.Dispose();
            throw new ProviderException("Failed to write certificate into HSM. Obj: " + strHSMCertId + " Error: (" + nRet + ") " + TacNDJavaLib.J_DGetErrorString_Static(nRet));
        }

        // Create a Map object pointing to the certificate (type 13)
        nRet = m_ndFence.J_DGenerateMapObj(session.getSession(), alias, strHSMCertId, TacNDJavaLib.ALG_OBJ_BLOB_X509, "", 0);
        if ( 0 != nRet )
        {
            Log.LogErrorMessage("   Failed to generate MAP. Alias: " + alias + "certID: " + strHSMCertId + " J_DGenerateMapObj: " + nRet, "KeyStore.writeHsmTrustedCert");
            session.Dispose();
            throw new ProviderException("Failed to generate MAP. Alias: " + alias + "certID: " + strHSMCertId + " J_DGenerateMapObj: " + " Error: (" + nRet + ") " + TacNDJavaLib.J_DGetErrorString_Static(nRet));
        }

        session.Dispose();

        // save trusted certificate
        StoreEntry entry = new StoreEntry();
        entry.m_nType = StoreEntry.TRUSTED_CERTIFICATE_ENTRY;
        entry.m_TrustCertificate = cert;
        m_Store.put(alias, entry);

        Log.LogDebugMessage("return[void]", "KeyStore.writeHsmTrustedCert");
    }

    /** Assigns the given key to the given alias. The password is not used.
    *
    * <p>If the key is an HSM object, a map object pointing to the key
    * (and to the certificate chain, if given) is created in the HSM.
    *
    * @param alias the alias name
    * @param iKey the key to be associated with the alias
    * @param password not used
    * @param chain the certificate chain for the corresponding public key, or null
    */
    public void engineSetKeyEntry(String alias, Key iKey, char[] password, Certificate[] chain) throws KeyStoreException
    {
        Log.LogDebugMessage("alias: " + alias + "key(alg): " + iKey.getAlgorithm(), "KeyStore.engineSetKeyEntry");
        
        if ( iKey instanceof ND_HSMObject )
        {
            Log.LogDebugMessage("   Is a HSM object : " + alias, "KeyStore.engineSetKeyEntry");

           
            // Convert to HSM object
            ND_HSMObject hsmObj = (ND_HSMObject)iKey;
            hsmObj.m_Remove = 0;

            int nRet = 0;
            
            NDSession session = new NDSession(m_clConnParams);
            
            try
            {
                // remove entry from keystore; a key that the alias already maps to stays
                removeKeystoreKey(alias, hsmObj.getM_szKeyId());

                // Create certificates
                String strHSMCertId = null; //Default
                int nCertType = 0; //Default

                if ( null != chain )
                {
                    // convert the java certificate to pkcs7
                    nCertType = TacNDJavaLib.ALG_OBJ_BLOB_PKCS7;
                    byte[] certBuffer = getPKCS7Chain(chain);
                   
                    // create cert id name
                    StringUtil clStringUtil = new StringUtil();
                    strHSMCertId = clStringUtil.GenRandKeyNameString("NDJCA RSA Certificate Chain");

                    
                    nRet = m_ndFence.J_DWriteFile(session.getSession(), strHSMCertId, certBuffer.length, certBuffer);

                    if ( 0 != nRet )
                    {
                        Log.LogErrorMessage("   Failed to write HSM object. Obj: " + strHSMCertId + " J_DWriteFile: " + nRet, "KeyStore.engineSetKeyEntry");
                        throw new ProviderException("Failed to write HSM object. Obj: " +strHSMCertId + " J_DWriteFile: " + " Error: (" + nRet + ") " + TacNDJavaLib.J_DGetErrorString_Static(nRet));
                    }
                }

                // Create a Map object
                if ( ( nRet = m_ndFence.J_DGenerateMapObj(session.getSession(),
                                                          alias,      //Obj name
                                                          hsmObj.getM_szKeyId(),    //Key id
                                                          hsmObj.getM_nAlgId(),     //Key type
                                                          strHSMCertId,   //Chain id, null if none
                                                          nCertType) ) != 0 )
                {
                    Log.LogErrorMessage("   Failed to generate HSM Map object. Obj: " + alias + "keyId: " + hsmObj.getM_szKeyId() + "certId: " + strHSMCertId + " J_DGenerateMapObj: "+ nRet, "KeyStore.engineSetKeyEntry");
                    throw new ProviderException("Failed to generate HSM Map object. Obj: " +alias + "keyId: " + hsmObj.getM_szKeyId() + "certId: " + strHSMCertId+ " J_DGenerateMapObj: " + " Error: (" + nRet + ") " + TacNDJavaLib.J_DGetErrorString_Static(nRet));
                } 
            }
            catch (Exception e)
            {
                Log.LogErrorMessage("   Exception: " + e.getMessage(), "KeyStore.engineSetKeyEntry");
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                session.Dispose();
                throw new ProviderException("Failed to set key entry. Error: " + sw.toString());
            }

            session.Dispose();
        }

        // save private key and certificates
        StoreEntry entry = new StoreEntry();
        entry.m_nType = StoreEntry.KEY_ENTRY;
        entry.m_Key = iKey;
        if (null != chain)
        {
            entry.m_Certificates = new Certificate[chain.length];
            System.arraycopy(chain, 0, entry.m_Certificates, 0, chain.length);
        }
        m_Store.put(alias, entry);

        Log.LogDebugMessage("return[void]", "KeyStore.engineSetKeyEntry");
        return;
    }
    
    /**
    * Not implemented: only logs the call.
    */
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException
    {
        Log.LogDebugMessage("alias: " + alias + "key(size): " + key.length + "chain: " + chain.toString(), "KeyStore.engineSetKeyEntry");
        Log.LogErrorMessage("   Not implemented!!", "KeyStore.engineSetKeyEntry");
        return;
    }

    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException
    {
        Log.LogDebugMessage("alias: " + alias + "cert: " + cert.toString(), "KeyStore.engineSetCertificateEntry");

        // Check keystore entry, only trusted certificate is allowed.
        StoreEntry entry = (StoreEntry) m_Store.get(alias);
        if (null != entry && StoreEntry.TRUSTED_CERTIFICATE_ENTRY != entry.m_nType)
            throw new KeyStoreException("The pointed alias is not a Trusted Certificate Entry!");

        // Create trusted certificate into HSM...
        writeHsmTrustedCert(alias, cert);

        Log.LogDebugMessage("return[void]: ", "KeyStore.engineSetCertificateEntry");
        return;
    }

    /** Deletes the entry identified by the given alias from this keystore.
    * @exception KeyStoreException if the entry cannot be removed.
    */
    public void engineDeleteEntry(String alias) throws KeyStoreException
    {
        Log.LogDebugMessage("alias: " + alias, "KeyStore.engineDeleteEntry");
        
        if (KEY_STORE_TYPE_TACV != m_nStoreType)
        {
            Log.LogDebugMessage("Remove from HSM. alias: " + alias, "KeyStore.engineDeleteEntry");
            
            // Remove HSM and keystore entry
            removeKeystoreKey(alias, null);
        }
        else
        {
            // Remove only from keystore
            if ( m_Store.containsKey(alias) == true )
            {
                Log.LogDebugMessage("Remove only from keystore. alias: " + alias, "KeyStore.engineDeleteEntry");
                m_Store.remove(alias);
            }
        }
        
        Log.LogDebugMessage("return[void]", "KeyStore.engineDeleteEntry");
    }

    /** Lists all the alias names of this keystore. 
    */
    public Enumeration engineAliases()
    {
        Log.LogDebugMessage("return[void]", "KeyStore.engineAliases");
        Log.LogDebugMessage("return(keys)", "KeyStore.engineAliases");
        return m_Store.keys();
    }

    /** Checks if the given alias exists in this keystore.
    * 
    * @param alias the alias name
    * 
    * @return true if the alias exists, false otherwise
    */
    public boolean engineContainsAlias(String alias)
    {
        boolean result = false;
        Log.LogDebugMessage("alias: " + alias, "KeyStore.engineContainsAlias");
        result = m_Store.containsKey(alias);
        Log.LogDebugMessage("return: " + result, "KeyStore.engineContainsAlias");
        return result;
    }

    /** Retrieves the number of entries in this keystore.
    * 
    * @return the number of entries in this keystore
    */
    public int engineSize()
    {
        int nSize = 0;
        Log.LogDebugMessage("[void]", "KeyStore.engineSize");
        nSize = m_Store.size();
        Log.LogDebugMessage("return: " + nSize, "KeyStore.engineSize");
        return nSize;
    }

    /** Returns true if the entry identified by the given alias holds a key.
    * 
    * @param alias the alias for the keystore entry to be checked
    * 
    * @return true if the entry identified by the given alias is a
    * <i>key entry</i>, false otherwise.
    */
    public boolean engineIsKeyEntry(String alias)
    {
        boolean result = false;
        Log.LogDebugMessage("alias: " + alias, "KeyStore.engineIsKeyEntry");

        // lookup the entry
        StoreEntry entry = (StoreEntry) m_Store.get(alias);
        
        if ( (null != entry) && (null != entry.m_Key) )
            result = true;

        // return value
        Log.LogDebugMessage("return: " + result, "KeyStore.engineIsKeyEntry");
        return result;
    }

    /** Returns true if the entry identified by the given alias is a
    * trusted certificate entry.
    * 
    * @param alias the alias for the keystore entry to be checked
    * 
    * @return true if the entry identified by the given alias contains a
    * trusted certificate, false otherwise.
    */
    public boolean engineIsCertificateEntry(String alias)
    {
        boolean result = false;
        Log.LogDebugMessage("alias: " + alias, "KeyStore.engineIsCertificateEntry");

        // lookup the entry
        StoreEntry entry = (StoreEntry) m_Store.get(alias);

        // Check if is a trusted certificate...
        if ( (null != entry) && (null != entry.m_TrustCertificate) && (StoreEntry.TRUSTED_CERTIFICATE_ENTRY == entry.m_nType) )
            result = true;

        // return result
        Log.LogDebugMessage("return: " + result, "KeyStore.engineIsCertificateEntry");
        return result;
    }
    
    /** Not implemented: always returns null.
    */
    public String engineGetCertificateAlias(Certificate cert)
    {
        Log.LogDebugMessage("cert: " + cert.toString(), "KeyStore.engineGetCertificateAlias");
        Log.LogDebugMessage("NOT IMPLEMENTED. Returning NULL", "KeyStore.engineGetCertificateAlias");
        return(null);
    }

    /** Not implemented: nothing is written to the stream.
    */
    public void engineStore(OutputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException
    {
        Log.LogDebugMessage("NOT IMPLEMENTED.", "KeyStore.engineStore");
        Log.LogDebugMessage("return[void]", "KeyStore.engineStore");
        return;
    }

    /** Loads this KeyStore from the objects in the HSM. The stream is not read.
    * 
    * <p> For the connection keystore type the password holds the
    * connection parameters.
    * 
    * @param stream not read
    * @param password connection parameters (connection keystore type only)
    *  
    * @throws IOException if the connection parameters are invalid
    */
    public void engineLoad(InputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException
    {
        Log.LogDebugMessage("stream: " + stream, "KeyStore.engineLoad");
             
        if ( KEY_STORE_TYPE_TACCON == m_nStoreType )
            m_clConnParams = parseLoadPassword(String.copyValueOf(password));
            
        SyncKeyStoreList();
        
        Log.LogDebugMessage("return[void]", "KeyStore.engineLoad");
    }

    /** Parse load password: "user:password@ip" or "base64AccessToken@ip"
    * 
    */
    private ND_ConnectionParams parseLoadPassword(String strPassword) throws IOException
    {
        ND_ConnectionParams clConnParams = new ND_ConnectionParams();
        
        Log.LogDebugMessage("strPassword: " + ( null == strPassword ? "null" : "not null"), "KeyStore.parseLoadPassword");
        
        int nPos = strPassword.indexOf(":");
        if ( -1 == nPos )
        {
            // Only Access Token format
            int nAtPos = strPassword.lastIndexOf("@");
            if ( -1 == nAtPos )
                throw new IOException("Invalid password parameter.");
                
            String strAccessToken = strPassword.substring(0, nAtPos);
            if ( 1 > strAccessToken.length() )
                throw new IOException("Invalid password parameter.");

            String strIP = strPassword.substring(nAtPos + 1);

            if ( 1 <= strIP.length() )
                clConnParams.setStrIP(strIP);

            try
            {
                clConnParams.setAccessToken(Base64.decode(strAccessToken));
            }
            catch (Exception e)
            {
                throw new IOException("Invalid password parameter. Invalid base64 of AccessToken.");
            }       
        }
        else
        {
            // username, password and ip
            String strUsername = strPassword.substring(0, nPos);
            if ( 1 > strUsername.length() )
                throw new IOException("Invalid password parameter.");
                
            int nAtPos = strPassword.lastIndexOf("@");
            if ( -1 == nAtPos )
                throw new IOException("Invalid password parameter.");
                
            String strPwd = strPassword.substring( nPos + 1, nAtPos);
            if ( 1 > strPwd.length() )
                throw new IOException("Invalid password parameter.");
            
            String strIP = strPassword.substring(nAtPos + 1);

            if ( 1 <= strIP.length() )
                clConnParams.setStrIP(strIP);
            
            clConnParams.setStrUser(strUsername);
            clConnParams.setStrPassword(strPwd);
        }
        
        Log.LogDebugMessage("return clConnParams: " + ( null == clConnParams ? "null" : "not null"), "KeyStore.parseLoadPassword");

        return clConnParams;
    }

    /** Display buffer
    * 
    */
    void DisplayBuffer(String strMessage, byte[] byBuffer)
    {
        Log.LogDebugMessage("strMessage: " + strMessage + "byBuffer(len): " + byBuffer.length, "KeyStore.DisplayBuffer");
        for ( int i = 0 ; i < byBuffer.length ; i++ )
        {
            strMessage = strMessage + " " + byBuffer[i];
        }
        Log.LogDebugMessage("return[void]", "KeyStore.DisplayBuffer");
    }
    
    /**
    * Convert 4 byte to integer
    */
    public static int byteArrayToInt(byte[] b) 
    {
        int value = 0;
        for (int i = 0; i < 4; i++) 
        {
            int shift = (4 - 1 - i) * 8;
            value += (b[i] & 0x000000FF) << shift;
        }
        return value;
    }

   /**
   * Check if object exist in HSM
   * Note: This method throw a ProviderException due error and not return error codes.
   */
    private static boolean existHSMObject(TacNDJavaLib ndFence, String strHSMObjId, NDSession session)
    {
        boolean bRetValue = true;
        int nRet = 0;
        byte[] hUserKey = new byte[8];

        nRet = ndFence.J_DGetUserKey(session.getSession(), strHSMObjId, 0, hUserKey);
        // 5004: object not found
        if ( TacNDJavaLib.D_ERR_CANNOT_OPEN_OBJ == nRet )
            bRetValue = false;
        else if ( 0 != nRet )
        {
            Log.LogErrorMessage("Failed to get HSM user key. Obj: " + strHSMObjId + " J_DGetUserKey: " + nRet, "KeyStore.getKeyType");
            session.Dispose();
            throw new ProviderException("Failed to get HSM user key. Obj: " +strHSMObjId + " J_DGetUserKey: " + " Error: (" + nRet + ") " + TacNDJavaLib.J_DGetErrorString_Static(nRet));
        }
        else
            ndFence.J_DDestroyKey(hUserKey, 0);
        
        return bRetValue;
    }
    
    /**
   * Return the algorithm type of an HSM object
   * Note: This method throw a ProviderException due error and not return error codes.
   */
    private static int getKeyType(TacNDJavaLib ndFence, String strKeyId, NDSession session)
    {
        int[] nRet = new int[1];
        int[] nAlg = new int[1];
        byte[] hSymKey = new byte[8];

        nRet[0] = ndFence.J_DGetUserKey(session.getSession(), strKeyId, 0, hSymKey);
        if ( 0 != nRet[0])
        {
            session.Dispose();
            Log.LogErrorMessage("Failed to get HSM user key. Obj: " +strKeyId + " J_DGetUserKey: " + nRet[0], "KeyStore.getKeyType");
            throw new ProviderException("Failed to get HSM user key. Obj: "+ strKeyId + " Error: (" + nRet[0] + ") " + TacNDJavaLib.J_DGetErrorString_Static(nRet[0]));
        }

        ndFence.J_DGetKeyParam(hSymKey, TacNDJavaLib.DKP_ALGID, null, null, nAlg, null, 0, nRet);
        if ( 0 != nRet[0] )
        {
            Log.LogErrorMessage("Failed to get HSM key param. J_DGetKeyParam: " + nRet[0], "KeyStore.getKeyType");
            ndFence.J_DDestroyKey(hSymKey, 0);
            session.Dispose();
            throw new ProviderException("Failed to get HSM key param. J_DGetKeyParam: Error: (" + nRet[0] + ") " + TacNDJavaLib.J_DGetErrorString_Static(nRet[0]));
        }

        ndFence.J_DDestroyKey(hSymKey, 0);
        
        return nAlg[0];
    }
    
    /**
   * Get map content of an HSM object, or null if it is not a map object
   * Note: This method throw a ProviderException due error and not return error codes.
   */
    private String[] getMapContent(String strMapKeyId)
    {
        byte[] hUserKey = new byte[8];
        int[] nRet = new int[1];
        int[] nAlg = new int[1];
        String[] strReturn = null;
        
        NDSession session = new NDSession(m_clConnParams);

        // Get user key by ID
        if ( ( nRet[0] = m_ndFence.J_DGetUserKey(session.getSession(), strMapKeyId, 0, hUserKey) ) != 0 )
        {
            session.Dispose();
            Log.LogErrorMessage("Failed to get HSM user key. Obj: " + strMapKeyId + " J_DGetUserKey: " + nRet[0], "KeyStore.getMapContent");
            throw new ProviderException("Failed to get HSM user key. Obj: " +strMapKeyId + " J_DGetUserKey: Error: (" + nRet[0] + ") " + TacNDJavaLib.J_DGetErrorString_Static(nRet[0]));
        }
       
        m_ndFence.J_DGetKeyParam(hUserKey, TacNDJavaLib.DKP_ALGID, null, null, nAlg, null, 0, nRet);
        if ( 0 == nRet[0] )
        {
            // Check if it is a map object
            if (IsMAPAlg(nAlg[0]))
                strReturn = getMapContent(hUserKey);
            m_ndFence.J_DDestroyKey(hUserKey, 0);
            session.Dispose();
        }
        else
        {
            session.Dispose();
            Log.LogErrorMessage("Failed to get key param. J_DGetKeyParam: " + nRet[0], "KeyStore.getMapContent");
            throw new ProviderException("Failed to get key param. J_DGetKeyParam: Error: (" + nRet[0] + ") " + TacNDJavaLib.J_DGetErrorString_Static(nRet[0]));
        }

        return strReturn;
    }

    /** Get map content, symmetric/HMAC key and certificate names */
    private String[] getMapContent(byte[] hKey)
    {
        int[] nRet = new int[1];
        String[] strReturn = new String[2];
        byte[] byBuff = new byte[74];
        int[] nBuffSize = new int[1];

        nBuffSize[0] = byBuff.length;
        m_ndFence.J_DGetKeyParam(hKey, 
                                 11,
                                 byBuff,
                                 nBuffSize,
                                 null,
                                 null,
                                 byBuff.length,
                                 nRet);

        if ( 0 == nRet[0] )
        {
            byte[] szSymbolicName = new byte[33];
            try
            {
                System.arraycopy(byBuff, 4, szSymbolicName, 0, szSymbolicName.length);
                if (0 != szSymbolicName[0])
                    strReturn[0] = (new String(szSymbolicName, "US-ASCII")).split("\u0000")[0];
                else 
                    strReturn[0] = null;
                
                System.arraycopy(byBuff, 41, szSymbolicName, 0, szSymbolicName.length);
                if (0 != szSymbolicName[0])
                    strReturn[1] = (new String(szSymbolicName, "US-ASCII")).split("\u0000")[0];
                else 
                    strReturn[1] = null;
            
            }
            catch(UnsupportedEncodingException uee)
            {
                Log.LogErrorMessage("Failed to convert ASCII null terminated string to JAVA String." + nRet[0], "KeyStore.getMapContent");
                throw new ProviderException("Failed to convert ASCII null terminated string to JAVA String. Error: " + uee.getMessage());
            }
        }
        else
        {
            Log.LogErrorMessage("Failed to get key param. J_DGetKeyParam(map value): " + nRet[0], "KeyStore.getMapContent");
            throw new ProviderException("Failed to get key param. J_DGetKeyParam(map value): Error: (" + nRet[0] + ") " + TacNDJavaLib.J_DGetErrorString_Static(nRet[0]));
        }

        return strReturn;
    }
    
    /** Sync keystore with HSM */
    private void SyncKeyStoreList()
    {
        int[] nRet = new int[1];
        int[] nAlg = new int[1];
        byte[] hUserKey = new byte[8];
        
        // return array
        String[] strListKeys = null;
    
        String strKeyId;
        
        LinkedList lsImportedKey = new LinkedList();
        
        NDSession session = new NDSession(m_clConnParams);

        Log.LogDebugMessage("Retrieving HSM objects.", "KeyStore.SyncKeyStoreList");
        strListKeys = m_ndFence.J_DListObjs(session.getSession(), nRet);
        
        if ( 0 > nRet[0] )
        {
            session.Dispose();
            Log.LogErrorMessage("Failed to list HSM objects. J_DListObjs: " + nRet[0], "KeyStore.SyncKeyStoreList");
            throw new ProviderException("Failed to list HSM objects. (J_DListObjs). Error: (" + nRet[0] + ") " + TacNDJavaLib.J_DGetErrorString_Static(nRet[0]));
        }

        if ( null != strListKeys )
        {
            for ( int i = 0 ; i < strListKeys.length ; i++ )
            {
                strKeyId = strListKeys[i];
                
                // 5124 and 5004: object not accessible
                if ( ( ((nRet[0] = m_ndFence.J_DGetUserKey(session.getSession(), strKeyId, 0, hUserKey)) == TacNDJavaLib.D_ERR_ACCESS_DENIED_OBJ_BLOCKED ) |
                       ( nRet[0] == TacNDJavaLib.D_ERR_CANNOT_OPEN_OBJ ) ) )
                {
                    Log.LogDebugMessage("Failed to get user HSM key(not acessible). J_DGetUserKey: " + nRet[0] + " Obj: " + strKeyId, "KeyStore.SyncKeyStoreList");
                }
                else
                {
                    if ( 0 != nRet[0] )  
                    {
                        session.Dispose();
                        Log.LogErrorMessage("Failed to get user HSM key. J_DGetUserKey: " + nRet[0] + " Obj: " + strKeyId, "KeyStore.SyncKeyStoreList");
                        throw new ProviderException("Failed to get user HSM key. (J_DGetUserKey). Error: (" + nRet[0] + ") " + TacNDJavaLib.J_DGetErrorString_Static(nRet[0]));
                    }
                    else
                    {
                        m_ndFence.J_DGetKeyParam(hUserKey, TacNDJavaLib.DKP_ALGID, null, null, nAlg, null, 0, nRet);
                        if ( 0 == nRet[0] )
                        {
                            int nFinalObjAllgorithm = nAlg[0];

                            String strObjKeyId       = null;
                            String strMapCertKeyId   = null;
                            String strMapChainKeyId  = null;
                            String strMapObjKeyId    = null;

                            if (IsMAPAlg(nAlg[0]))
                            {
                                Log.LogDebugMessage("Selected key MAP:" + strKeyId + " type: " + nAlg[0], "KeyStore.SyncKeyStoreList");

                                // Get map key info
                                String[] strAlias = getMapContent(hUserKey);

                                if (!strKeyId.contains(NAMESPACE_SEPARATOR))
                                {
                                    strObjKeyId     = strAlias[0];
                                    if ( null != strAlias[1] && 0 < strAlias[1].length() )
                                        strMapChainKeyId = strAlias[1];
                                }
                                else
                                {
                                    // Has namespace. --> Prefix the map contents with the namespace
                                    String[] strKeyIdWithNamsapce = strKeyId.split(NAMESPACE_SEPARATOR);
                                    String strPartitionName = strKeyIdWithNamsapce[0];
                                    
                                    if ( null != strAlias[0] && 0 < strAlias[0].length() )
                                    {
                                        // Add namespace to the form: namespace + '/' + keyID
                                        strObjKeyId = strPartitionName + NAMESPACE_SEPARATOR + strAlias[0];   
                                    }
                                    
                                    if ( null != strAlias[1] && 0 < strAlias[1].length() )
                                    {                                        
                                        // Add namespace to the form: namespace + '/' + cert_chain
                                        strMapChainKeyId = strPartitionName + NAMESPACE_SEPARATOR + strAlias[1];
                                    }
                                }

                                // Check if the mapped key object exists...
                                if ( null == strObjKeyId || 0 >= strObjKeyId.length() || ( !existHSMObject(m_ndFence, strObjKeyId, session) ) )
                                {
                                    // ignore map if the mapped key does not exist on hsm.
                                    m_ndFence.J_DDestroyKey(hUserKey, 0); // Destroy user key
                                    continue;
                                }
                                else
                                {
                                    // get real key type
                                    nFinalObjAllgorithm = getKeyType(m_ndFence, strObjKeyId, session);   

                                    // Save obj key and cert ids
                                    strMapObjKeyId  = strKeyId;
                                    lsImportedKey.add(strObjKeyId); // Add key object to ignored list...
                                    if ( null != strMapChainKeyId )
                                        lsImportedKey.add(strMapChainKeyId); // Add chain object to ignored list...
                                }
                            }
                            else
                            {
                                // Selected std key
                                strObjKeyId     = strKeyId;
                                strMapCertKeyId  = strKeyId + "_cert";
                                strMapChainKeyId = strKeyId + "_chain";
                            }
                            
                            if (IsSupportedAsymKey(nFinalObjAllgorithm))
                            {
                                Log.LogDebugMessage("Selected asymmetric key: " + strObjKeyId + " type: " + nFinalObjAllgorithm, "KeyStore.SyncKeyStoreList");
                                StoreEntry entry = new StoreEntry();

                                if ( IsRSAKeyAlg(nFinalObjAllgorithm) )
                                {
                                    // if it is a RSA keys...
                                    try {
                                        ND_RSAPrivateKey clRSAKey = new ND_RSAPrivateKey(strObjKeyId, nFinalObjAllgorithm, 1, 2, m_clConnParams);

                                        if ( null != strMapObjKeyId )
                                            clRSAKey.setM_szMAPId(strMapObjKeyId);

                                        entry.m_Key = clRSAKey;
                                    }
                                    catch (ProviderException e)
                                    {
                                        if ( e.getMessage().contains( "5004" ) )
                                        {
                                            // Ignore notfound key...
                                        }
                                        else
                                            throw e;
                                    }
                                }
                                else
                                {   
                                    // if it is a EC keys...
                                    try {
                                        ND_ECPrivateKey clECKey = new ND_ECPrivateKey(strObjKeyId, nFinalObjAllgorithm, 1, 2, m_clConnParams);

                                        if ( null != strMapObjKeyId )
                                            clECKey.setM_szMAPId(strMapObjKeyId);

                                        entry.m_Key = clECKey;
                                    }
                                    catch (ProviderException e)
                                    {
                                        if ( e.getMessage().contains( "5004" ) )
                                        {
                                            // Ignore notfound key...
                                        }
                                        else
                                            throw e;
                                    }
                                }

                                entry.m_nType = StoreEntry.KEY_ENTRY;
                                
                                if (null == strMapCertKeyId)
                                {
                                    Certificate[] arCert = LoadHsmCertificateChain(session, strMapChainKeyId);    
                                    
                                    if ( null != arCert )
                                        entry.m_Certificates = arCert;
                                }
                                else
                                {
                                    // get certificate object
                                    Certificate clCertificate = LoadHsmCertificate(session, strMapCertKeyId);
                                    if ( null != clCertificate )
                                    {
                                        Certificate[] arCert = LoadHsmCertificateChain(session, clCertificate, strMapChainKeyId);
                                        if ( null != arCert )
                                            entry.m_Certificates = arCert;
                                        else
                                        {
                                            entry.m_Certificates = new Certificate[1];
                                            entry.m_Certificates[0] = clCertificate;
                                        }
                                        
                                        for (int j =0 ;j < entry.m_Certificates.length; j++)
                                        {
                                            Log.LogDebugMessage(entry.m_Certificates[j].toString(), "KeyStore.SyncKeyStoreList");
                                        }
                                        
                                    }
                                    else
                                    {
                                        // In case cert object is not found, add chain instead. Compatibility.
                                        Certificate[] arCert = LoadHsmCertificateChain(session, strMapChainKeyId);
                                        if ( null != arCert )
                                            entry.m_Certificates = arCert;
                                    }
                                }
                                
                                m_Store.put(strKeyId, entry);
                            }
                            else if ( IsSupportedSymKey(nFinalObjAllgorithm) || IsSupportedHmacKey(nFinalObjAllgorithm) )
                            {
                                Log.LogDebugMessage("Selected secret(sym/hmac) key: " + strObjKeyId + " type: " + nFinalObjAllgorithm, "KeyStore.SyncKeyStoreList");
                                StoreEntry entry = new StoreEntry();

                                try {
                                    ND_SymKey clSymmetricKey = new ND_SymKey(strObjKeyId, nFinalObjAllgorithm, TacNDJavaLib.EXPORTABLE_KEY, null, ND_SymKey.GET_EXISTING_KEY, m_clConnParams);

                                    if ( null != strMapObjKeyId )
                                        clSymmetricKey.setM_szMAPId(strMapObjKeyId);
                                
                                    entry.m_Key = clSymmetricKey;

                                    entry.m_nType = StoreEntry.KEY_ENTRY;
                                    m_Store.put(strKeyId, entry);
                                }
                                catch (ProviderException e)
                                {
                                    if ( e.getMessage().contains( "5004" ) )
                                    {
                                        // Ignore notfound key...
                                    }
                                    else
                                        throw e;
                                }
                            }
                            else if ( IsSupportedCert(nFinalObjAllgorithm) )
                            {   
                                Log.LogDebugMessage("Selected trusted certificate: " + strObjKeyId + " type: " + nFinalObjAllgorithm, "KeyStore.SyncKeyStoreList");
                                StoreEntry entry = new StoreEntry();
                                entry.m_Key = null;
                                entry.m_TrustCertificate = LoadHsmCertificate(session, strObjKeyId);
                                entry.m_nType = StoreEntry.TRUSTED_CERTIFICATE_ENTRY;
                                
                                m_Store.put(strKeyId, entry);
                            }
                        }
                        else
                            // Failed to get key param
                            Log.LogErrorMessage("Failed to get HSM key param. J_DGetKeyParam: " + nRet[0] + " Obj: " + strKeyId, "KeyStore.SyncKeyStoreList");

                        // Destroy user key
                        m_ndFence.J_DDestroyKey(hUserKey, 0);
                    }
                }
            }
            
            // remove map items already imported
            for ( int i = 0 ; i < lsImportedKey.size() ; i++ )
            {
                String el = (String)lsImportedKey.get(i);
                if ( m_Store.containsKey(el) )
                    m_Store.remove(el);
            }
        }

        session.Dispose();
        
        Log.LogDebugMessage("[void]", "KeyStore.SyncKeyStoreList");
        return;
    }
    
    /** Load a single X.509 certificate object from the HSM.
      * Errors are logged and null is returned.
      *
      * @param session current HSM session
      * @param sCertId cert object id
      *
      * @return the certificate or null
      */
    private Certificate LoadHsmCertificate(NDSession session, String sCertId)
    {
        int[] nRet = new int[1];
        Certificate clCert = null;
        byte[] hUserKey = new byte[8];
        
        Log.LogDebugMessage("Loading certificate from file '" + sCertId + "'", "KeyStore.LoadHsmCertificate");
        
        if ( null == sCertId )
        {            
            Log.LogDebugMessage("return: null", "KeyStore.LoadHsmCertificate");
            return null;
        }
        
        // get hsm user key
        nRet[0] = m_ndFence.J_DGetUserKey(session.getSession(), sCertId, 0, hUserKey);
        if ( 0 == nRet[0] )
        {
            // get hsm key param
            int[] nAlg = new int[1];
            m_ndFence.J_DGetKeyParam(hUserKey, TacNDJavaLib.DKP_ALGID, null, null, nAlg, null, 0, nRet);
            if ( 0 == nRet[0] )
            {
                // Check the algorithm type (X.509 certificate)
                if ( nAlg[0] == 13 )
                {
                    // read the certificate file
                    byte[] byBuffer = m_ndFence.J_DReadFile(session.getSession(), sCertId, nRet);
                    if ( 0 == nRet[0] && null != byBuffer )
                    {
                        Log.LogDebugMessage("bytes read: " + byBuffer.length, "KeyStore.LoadHsmCertificate");

                        BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream(byBuffer));
                        try
                        {
                            // prepare a new cert factory
                            CertificateFactory cf = CertificateFactory.getInstance("X.509");
                            
                            clCert = cf.generateCertificate(bis);    
                        }
                        catch (Exception e)
                        {
                            Log.LogErrorMessage("Exception importing certificate: " + e.getMessage(), "KeyStore.LoadHsmCertificate");
                        }
                    }
                    else
                    {
                        Log.LogErrorMessage("Can't read the certificate '" + sCertId + "'. J_DReadFile returns: " + nRet[0], "LoadHsmCertificate");
                    }
                }                       
                else
                {
                    Log.LogErrorMessage("Invalid object type:" + nAlg[0], "KeyStore.LoadHsmCertificate");
                }
            }
            else
            {
                Log.LogErrorMessage("Failed to get HSM key param. J_DGetKeyParam: " + nRet[0], "KeyStore.LoadHsmCertificate");
            }

            m_ndFence.J_DDestroyKey(hUserKey, 0);
        }
        else
        {
            // object not found. return.
            Log.LogErrorMessage("Certificate not found: '" + sCertId + "' ", "KeyStore.LoadHsmCertificate");
        }
        
        // Return the loaded or null certificate
        return clCert;
    }
    
    /** Load a PKCS#7 certificate chain object from the HSM, ordered with
      * the leaf first and the root last.
      * Errors are logged and null is returned.
      *
      * @param session current HSM session
      * @param sCertId chain object id
      *
      * @return the certificate chain or null
      */
    private Certificate[] LoadHsmCertificateChain(NDSession session, String sCertId)
    {
        int[] nRet = new int[1];
        Certificate[] arCertChain = null;
        byte[] hUserKey = new byte[8];
        
        Log.LogDebugMessage("Loading certificate chain from file '" + sCertId + "'", "KeyStore.LoadHsmCertificateChain");
        
        if ( null == sCertId )
        {            
            Log.LogDebugMessage("return: null", "KeyStore.LoadHsmCertificateChain");
            return null;
        }
        
        // get hsm user key
        nRet[0] = m_ndFence.J_DGetUserKey(session.getSession(), sCertId, 0, hUserKey);
        if ( 0 == nRet[0] )
        {
            // get hsm key param
            int[] nAlg = new int[1];
            m_ndFence.J_DGetKeyParam(hUserKey, TacNDJavaLib.DKP_ALGID, null, null, nAlg, null, 0, nRet);
            if ( 0 == nRet[0] )
            {
                // Check the algorithm type (X.509 certificate chain)
                if ( nAlg[0] == 14 )
                {
                    // read the certificate file
                    byte[] byBuffer = m_ndFence.J_DReadFile(session.getSession(), sCertId, nRet);
                    if ( 0 == nRet[0] && null != byBuffer )
                    {
                        Log.LogDebugMessage("bytes read: " + byBuffer.length, "KeyStore.LoadHsmCertificateChain");

                        BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream(byBuffer));

                        try
                        {
                            // prepare a new cert chain factory
                            CertificateFactory cf = CertificateFactory.getInstance("X.509");

                            // get provider info
                            Provider clProvider = cf.getProvider();
                            Log.LogDebugMessage("provider: " + clProvider.toString(), "KeyStore.LoadHsmCertificateChain");

                            // read and parse the certificate(s)
                            Collection<? extends Certificate> objCertChain = cf.generateCertificates(bis);
                            arCertChain = objCertChain.toArray(new Certificate[0]);
                            
                            if ( null != arCertChain )
                            {
                                Log.LogDebugMessage("Certificates in chain: " + arCertChain.length, "KeyStore.LoadHsmCertificateChain");
                                arCertChain = orderCertificateChain(certs2X509Certs(arCertChain));

                                if ( null != arCertChain )
                                {
                                    // many certs managed...
                                    for ( int i = 0 ; i < arCertChain.length ; i++ )
                                    {
                                        Log.LogDebugMessage("Cert ["+i+"]" + arCertChain[i].toString(), "KeyStore.LoadHsmCertificateChain");
                                    }
                                }
                            }
                            else
                            {
                                Log.LogDebugMessage("No certificate found in chain: " + sCertId, "KeyStore.LoadHsmCertificateChain");
                            }
                        }
                        catch (Exception e)
                        {
                            Log.LogErrorMessage("Exception exporting certificate: " + e.getMessage(), "KeyStore.LoadHsmCertificateChain");
                        }
                    }
                    else
                    {
                        Log.LogErrorMessage("Can't read the certificate '" + sCertId + "'. J_DReadFile returns: " + nRet[0], "KeyStore.LoadHsmCertificateChain");
                    }
                }                       
                else
                {
                    Log.LogErrorMessage("Invalid object type:" + nAlg[0], "KeyStore.KeyStore.LoadHsmCertificateChain");
                }
            }
            else
            {
                Log.LogErrorMessage("Failed to get HSM key param. J_DGetKeyParam: " + nRet[0], "LoadHsmCertificateChain");
            }

            m_ndFence.J_DDestroyKey(hUserKey, 0);
        }
        else
        {
            // object not found. return.
            Log.LogErrorMessage("Certificate chain not found: '" + sCertId + "' ", "KeyStore.LoadHsmCertificateChain");
        }
        
        // Return the loaded or null certificate
        return arCertChain;
    }
    
    /** Convert a certificate array to an X509Certificate array */
    private X509Certificate[] certs2X509Certs(Certificate[] arCertArray)
    {
        X509Certificate[] arX509Array = null;
        
        if ( arCertArray instanceof X509Certificate[] )
        {
            arX509Array = (X509Certificate[])arCertArray;
        }
        else
        {
            // manual convertion
            arX509Array = new X509Certificate[arCertArray.length];
            for ( int i = 0 ; i < arCertArray.length ; i++ )
            {
                arX509Array[i] = (X509Certificate) arCertArray[i];
            }
        }
        
        return arX509Array;
    }
    
   /** Load an HSM certificate chain and put the given certificate in front
    * of it when it was issued by the chain's first certificate.
    * 
    * Returning the chain in order: leaf, ..., ca
    * Errors are logged and null is returned.
    * 
    * @param session current HSM session
    * @param clCertificate leading certificate
    * @param sCertId chain object id
    *
    * @return the certificate chain or null
    */
   private Certificate[] LoadHsmCertificateChain(NDSession session, Certificate clCertificate, String sCertId)
   {
       int[] nRet = new int[1];
       Certificate[] arCertChain = null;
       byte[] hUserKey = new byte[8];
       
       Log.LogDebugMessage("Loading certificate chain from file '" + sCertId + "'", "KeyStore.LoadHsmCertificateChain");
       
       if ( null == sCertId )
       {            
           Log.LogDebugMessage("return: null", "KeyStore.LoadHsmCertificateChain");
           return null;
       }
       
       // get hsm user key
       nRet[0] = m_ndFence.J_DGetUserKey(session.getSession(), sCertId, 0, hUserKey);
       if ( 0 == nRet[0] )
       {
           // get hsm key param
           int[] nAlg = new int[1];
           m_ndFence.J_DGetKeyParam(hUserKey, TacNDJavaLib.DKP_ALGID, null, null, nAlg, null, 0, nRet);
           if ( 0 == nRet[0] )
           {
               // Check the algorithm type (X.509 certificate chain)
               if ( nAlg[0] == 14 )
               {
                   // read the certificate file
                   byte[] byBuffer = m_ndFence.J_DReadFile(session.getSession(), sCertId, nRet);
                   if ( 0 == nRet[0] && null != byBuffer )
                   {
                       Log.LogDebugMessage("bytes read: " + byBuffer.length, "KeyStore.LoadHsmCertificateChain");

                       BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream(byBuffer));

                       try
                       {
                           // prepare a new cert chain factory
                           CertificateFactory cf = CertificateFactory.getInstance("X.509");

                           // get provider info
                           Provider clProvider = cf.getProvider();
                           Log.LogDebugMessage("provider: " + clProvider.toString(), "KeyStore.LoadHsmCertificateChain");

                           // read and parse the certificate(s)
                           Collection<? extends Certificate> objCertChain = cf.generateCertificates(bis);
                           arCertChain = objCertChain.toArray(new Certificate[0]);
                           
                           if ( null != arCertChain )
                           {
                               Log.LogDebugMessage("Certificates in chain: " + arCertChain.length, "KeyStore.LoadHsmCertificateChain");
                               arCertChain = orderCertificateChain(clCertificate, arCertChain);

                               if ( null != arCertChain )
                               {
                                   // many certs managed...
                                   for ( int i = 0 ; i < arCertChain.length ; i++ )
                                   {
                                       Log.LogDebugMessage("Cert ["+i+"]" + arCertChain[i].toString(), "KeyStore.LoadHsmCertificateChain");
                                   }
                               }
                           }
                           else
                           {
                               Log.LogDebugMessage("No certificate found in chain: " + sCertId, "KeyStore.LoadHsmCertificateChain");
                           }
                       }
                       catch (Exception e)
                       {
                           Log.LogErrorMessage("Exception exporting certificate: " + e.getMessage(), "KeyStore.LoadHsmCertificateChain");
                       }
                   }
                   else
                   {
                       Log.LogErrorMessage("Can't read the certificate '" + sCertId + "'. J_DReadFile returns: " + nRet[0], "KeyStore.LoadHsmCertificateChain");
                   }
               }                       
               else
               {
                   Log.LogErrorMessage("Invalid object type:" + nAlg[0], "KeyStore.LoadHsmCertificateChain");
               }
           }
           else
           {
               Log.LogErrorMessage("Failed to get HSM key param. J_DGetKeyParam: " + nRet[0], "KeyStore.LoadHsmCertificateChain");
           }

           m_ndFence.J_DDestroyKey(hUserKey, 0);
       }
       else
       {
           // object not found. return.
           Log.LogErrorMessage("Certificate chain not found: '" + sCertId + "' ", "KeyStore.LoadHsmCertificateChain");
       }
       
       // Return the loaded or null certificate
       return arCertChain;
   }
    
    /** Order certificate chain */
    private X509Certificate[] orderCertificateChain(X509Certificate[] arCertificateChain)
    {
        // start cert
        X509Certificate clStartCert = null;
        
        LinkedList llCertChain = new LinkedList(); // "Guarantee" ordered chain
        List lsRemainingCerts = new ArrayList();
        lsRemainingCerts.addAll(Arrays.asList(arCertificateChain));

        clStartCert = (X509Certificate)lsRemainingCerts.get(0);
        
        lsRemainingCerts.remove(clStartCert);
        llCertChain.add(clStartCert);
        
        Principal principalItem = clStartCert.getIssuerDN();
        Principal subjectItem   = clStartCert.getSubjectDN();
        
        // Order cert
        while ( lsRemainingCerts.isEmpty() == false )
        {
            int nRemaining = lsRemainingCerts.size();
            List lsRemoveCert = new ArrayList();
            
            lsRemoveCert.addAll(lsRemainingCerts);
            
            for ( int i = 0 ; i < lsRemoveCert.size() ; i++ )
            {
                X509Certificate clCurCert = (X509Certificate)lsRemoveCert.get(i);
                if ( clCurCert.getIssuerDN().equals(subjectItem))
                {
                    // Select certificate issued by the first cert of the chain
                    subjectItem = clCurCert.getSubjectDN();
                    llCertChain.addFirst(clCurCert);
                    lsRemainingCerts.remove(clCurCert);
                }
                else if ( clCurCert.getSubjectDN().equals(principalItem) )
                {
                    // Select issuer of the last cert of the chain
                    principalItem = clCurCert.getIssuerDN();
                    llCertChain.addLast(clCurCert);
                    lsRemainingCerts.remove(clCurCert);
                    
                }
            }

            // stop when the remaining certificates don't link to the chain
            if ( lsRemainingCerts.size() == nRemaining )
                break;
        }

        return (X509Certificate[])llCertChain.toArray(new X509Certificate[0]);
    }
    
    /** Order certificate chain */
    private Certificate[] orderCertificateChain(Certificate clCertificate, Certificate[] arCertificateChain)
    {
        Certificate[] arChainReturn = null;
        X509Certificate[] arX509CertChain = certs2X509Certs(arCertificateChain); // Cast to X509[]
        
        // First sort the chain based on the arCertificateChain
        arChainReturn = orderCertificateChain(arX509CertChain);
        
        // Add the leading certificate into the chain
        if ( null != clCertificate )
        {        
            X509Certificate firstCert = (X509Certificate) clCertificate;
            X509Certificate lastCert  = (X509Certificate) arChainReturn[0];
            
            // Any chance the leading certificate is already in the chain?
            if ( !(firstCert.getSubjectDN().equals(lastCert.getSubjectDN())) )
            {
                if ( firstCert.getIssuerDN().equals(lastCert.getSubjectDN()) )
                {
                    // certificate belongs to the chain, add it into to the array
                    Certificate[] arTmpChain = new Certificate[arChainReturn.length+1];
                    arTmpChain[0] = clCertificate;
                    System.arraycopy(arChainReturn, 0, arTmpChain, 1, arChainReturn.length);
                    arChainReturn = arTmpChain;
                }
            }
        }
        
        return arChainReturn;
    }

    private boolean IsSupportedObj(int nAlg)
    {
        return ( IsSupportedAsymKey(nAlg) || IsSupportedCert(nAlg) );
    }

    private boolean IsSupportedCert(int nAlg)
    {
        switch (nAlg)
        {
        case TacNDJavaLib.ALG_OBJ_BLOB_X509:
            return true;
        default:
            return false;
        }
    }

    private boolean IsSupportedAsymKey(int nAlg)
    {
        return ( IsECKeyAlg(nAlg) || IsRSAKeyAlg(nAlg) );
    }

    /**
    *  Check if is a MAP object
    */
    private boolean IsMAPAlg(int nAlg)
    {
        switch (nAlg)
        {
        case TacNDJavaLib.ALG_OBJ_MAP:
            return true;
        default:
            return false;
        }
    }

    private boolean IsRSAKeyAlg(int nAlg)
    {
        switch (nAlg)
        {
        case TacNDJavaLib.ALG_RSA_512:
        case TacNDJavaLib.ALG_RSA_1024:
        case TacNDJavaLib.ALG_RSA_2048:
        case TacNDJavaLib.ALG_RSA_4096:
        case TacNDJavaLib.ALG_RSA_1152:
        case TacNDJavaLib.ALG_RSA_1408:
        case TacNDJavaLib.ALG_RSA_1984:
        case TacNDJavaLib.ALG_RSA_8192:
            return true;
        default:
            return false;
        }
    }

    private boolean IsECKeyAlg(int nAlg)
    {
        switch (nAlg)
        {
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
            return true;
        default:
            return false;
        }
    }
    
    private boolean IsSupportedSymKey(int nAlg)
    {
        switch (nAlg)
        {
        case TacNDJavaLib.ALG_DES:
        case TacNDJavaLib.ALG_3DES_112:
        case TacNDJavaLib.ALG_3DES_168:
        case TacNDJavaLib.ALG_AES_128:
        case TacNDJavaLib.ALG_AES_192:
        case TacNDJavaLib.ALG_AES_256:
        case TacNDJavaLib.ALG_DESX:
            return true;
        default:
            return false;
        }
    }
    
    private boolean IsSupportedHmacKey(int nAlg)
    {
        switch (nAlg)
        {
        case TacNDJavaLib.ALG_HMAC_MD5:
        case TacNDJavaLib.ALG_HMAC_SHA1:
        case TacNDJavaLib.ALG_HMAC_SHA2_256:
        case TacNDJavaLib.ALG_HMAC_SHA2_384:
        case TacNDJavaLib.ALG_HMAC_SHA2_512:
        case TacNDJavaLib.ALG_CMAC_AES:
        case TacNDJavaLib.ALG_CMAC_DES:
            return true;  
        default:
            return false;
        }
    }

}
