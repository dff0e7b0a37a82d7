/*
 * Holds connection and logging settings in one process-wide instance and persists them in a
 * byte-masked file. Load resolves the path, reads the fields and records the path, so a later Save
 * writes back to the same place in the same field order. Masking and unmasking share one routine,
 * and the loaded flag tells NDSession whether a file was read.
 */
package br.com.teldalin.provider.netdfence;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public final class ConfigurationBag implements Serializable 
{

    /**
     * Log compares levels by equality, so 0 matches none of its checks and suppresses every
     * message.
     */
    public static final int LOG_DISABLED    = 0;
    public static final int LOG_INFO        = 1;
    public static final int LOG_WARNING     = 2;
    public static final int LOG_ERROR       = 3;
    public static final int LOG_DEBUG       = 4;
    /**
     * Load rejects versions below 2; version 3 appends an optional access-token block after the
     * TLS flag.
     */
    private static final int FILE_VERSION_2  = 2;
    private static final int FILE_VERSION_3  = 3; //accessToken

    public static final long serialVersionUID = 962049762426857L;
    private final int outFileVersion = FILE_VERSION_3;

    private final String m_strEnvConfFile="DIN_JCA_CONF_FILE";
    private final String FILE = "Configuration.ND";
    private String m_strConfFile=null;
    private String m_strAddress = null;
    private String m_strUser = null;
    private String m_strPassword = null;
    private byte [] m_byAccessToken = null;
    private String m_strLogFile = "DinamoJCA.log"; 
    private int m_nLogLevel = LOG_DISABLED;
    private boolean m_bUseTls = true;
    private boolean m_bExportSubjectPublicKey = false;
    /**
     * Set only when Load actually read a file; stays false when neither file nor resource exists.
     */
    private boolean m_bIsFileLoaded = false;
    private static volatile ConfigurationBag m_Instance = null;
    
    /**
     * Keeps the file path, so a path set before Load survives, and leaves the loaded flag alone.
     */
    private void cleanup () {
        m_strAddress = null;
        m_strUser = null;
        m_strPassword = null;
        m_byAccessToken = null;
        m_strLogFile = "DinamoJCA.log"; 
        m_nLogLevel = LOG_DISABLED;
        m_bUseTls = true;
    }

    public boolean isUseTls() {
        return m_bUseTls;
    }

    public void setUseTls(boolean m_bUseTls) {
        this.m_bUseTls = m_bUseTls;
    }

    public String getConfFile() {
        return m_strConfFile;
    }

    public void setConfFile(String m_strConfFile) {
        this.m_strConfFile = m_strConfFile;
    }

    public boolean isUseAccessToken () {
        return (null != m_byAccessToken);
    }
    /**
     * Token and password credentials are exclusive: storing a token drops user and password, and
     * setPassword drops the token.
     */
    public void setAccessToken (byte [] accessToken) {
        m_byAccessToken = accessToken;
        cleanPwdCredentials();
    }
    public byte [] getAccessToken() {
        return m_byAccessToken;
    }
    private void cleanPwdCredentials () {
        m_strUser = null;
        m_strPassword = null;
    }
     private void cleanAccessTokenCredentials () {
        m_byAccessToken = null;
    }
    /**
     * @return the m_bExportSubjectPublicKey
     */
    public boolean isM_bExportSubjectPublicKey() {
        return m_bExportSubjectPublicKey;
    }

    /**
     * @param m_bExportSubjectPublicKey the m_bExportSubjectPublicKey to set
     */
    public void setM_bExportSubjectPublicKey(boolean m_bExportSubjectPublicKey) {
        this.m_bExportSubjectPublicKey = m_bExportSubjectPublicKey;
    }

    /**
     * With init true the file is read at once; any failure is rethrown unchecked with its message
     * only.
     */
    private ConfigurationBag(boolean init)
    {
        try 
        {
            if (init)
               Load();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }
    public static ConfigurationBag getInstance()
    {
        return getInstance(true);
    }
    /**
     * init only matters on the call that creates the instance; later calls return it whether or
     * not it was loaded. The second null check under the lock stops racing threads from both
     * constructing.
     */
    public static ConfigurationBag getInstance (boolean init)
    {
        if (m_Instance == null) 
        {
            synchronized(ConfigurationBag.class)
            {
                if (m_Instance == null)
                {
                        m_Instance = new ConfigurationBag(init);
                }
            }
        }  
        return m_Instance;
    }
    /**
     * Writes version 3 and the fields in exactly the order Load reads them; the token length and
     * bytes follow only when a token is set.
     */
    public void Save() throws Exception
    {
        ByteArrayOutputStream fs = new ByteArrayOutputStream();

        ObjectOutputStream os = null;


        os = new ObjectOutputStream(fs);
        os.writeInt(FILE_VERSION_3); //FILE_VERSION
        os.writeObject(m_strAddress);
        os.writeObject(m_strUser);
        os.writeObject(m_strPassword);
        os.writeObject(m_strLogFile);
        os.writeInt(m_nLogLevel);
        os.writeBoolean(m_bExportSubjectPublicKey);
        os.writeBoolean(m_bUseTls);
        if (null != m_byAccessToken) {
            os.writeInt(m_byAccessToken.length);
            os.write(m_byAccessToken);
        }

        // Closing flushes the object stream into the buffer, so it must come before toByteArray.
        os.close();
  
        FileOutputStream fos = null;

        if (null == m_strConfFile)   
            fos = new FileOutputStream(FILE);   
        else
            fos = new FileOutputStream(m_strConfFile);

        
        encrypt(new ByteArrayInputStream(fs.toByteArray()), fos);
     }   
  
     /**
      * If no file or resource is found it returns after cleanup, leaving default settings and the
      * loaded flag as it was.
      */
     public void Load() throws Exception {   
        
       ObjectInputStream is = null;
       
       cleanup(); 
    
       // Precedence: a path already set, then the system property, then the environment variable,
       // else the default name; the result is stored for Save.
       if (null == m_strConfFile) {
           m_strConfFile = System.getProperty("dinamo.hsm.configfile");
           if (null == m_strConfFile) {
               m_strConfFile = System.getenv(m_strEnvConfFile);
           }
       }

       File confFile;
       if (null == m_strConfFile)
           confFile = new File(FILE);
       else
           confFile = new File(m_strConfFile);

       InputStream is1 = null;
        
       // A missing file falls back to the class-path resource with the default name, whatever path
       // was configured.
       if(confFile.exists())
          is1 = new FileInputStream(confFile);
       else {
          is1 = this.getClass().getClassLoader().getResourceAsStream(FILE);
       }
        
       if (is1 == null)
           return;
          
        ByteArrayOutputStream dos = new ByteArrayOutputStream();
        
        decrypt(is1, dos);
        is1.close();

        is = new ObjectInputStream(new ByteArrayInputStream(dos.toByteArray()));

        // Any version of 2 or more is read with the version-2 layout; only exactly 3 continues to
        // the token block.
        int fileVersion = is.readInt();     

        if (fileVersion < FILE_VERSION_2)
           throw new Exception("Invalid configuration file");

              
        m_strAddress = (String)is.readObject();
        m_strUser = (String)is.readObject();
        m_strPassword = (String)is.readObject();
        m_strLogFile = (String)is.readObject();
        m_nLogLevel = is.readInt();
        m_bExportSubjectPublicKey = is.readBoolean();
        m_bUseTls = is.readBoolean();
        // End of stream where the length would be means Save wrote no token, so the token stays
        // null from cleanup.
        if (fileVersion == FILE_VERSION_3) {
            try {
                int accessTokenLen = is.readInt();
                m_byAccessToken = new byte[accessTokenLen];
                is.read(m_byAccessToken);
            }
            catch (EOFException e)
            {
            }
        }

        is1.close();
        is.close();

        m_bIsFileLoaded = true;
     }   
    
    /**
     * Each byte is XORed with one fixed byte, and (b ^ k) ^ k equals b, so masking and unmasking
     * are the same step.
     */
    private void encrypt(InputStream in, OutputStream out) throws Exception
    {
        decrypt (in, out);
    }
    private void decrypt(InputStream in, OutputStream out) throws Exception
    {
        // Reads the whole input into memory and closes the output when done, which is what closes
        // Save's file stream.
        byte[] buffer = in.readAllBytes();
                
        int nKey = 0x6d;

        for (int i = 0; i < buffer.length; i++)
            out.write(buffer[i] ^ nKey);

        out.close();
    }
    
    public String getAddress()
    {
        return m_strAddress;
    }
    public void setAddress(String address)
    {
        m_strAddress = address;
    }
    public String getUser()
    {
        return m_strUser;
    }
    public void setUser(String user)
    {
        m_strUser = user;
    }
    public String getPassword()
    {
        return m_strPassword;
    }
    public void setPassword(String password)
    {
        m_strPassword = password;
        cleanAccessTokenCredentials();
    }
    public String getLogFile()
    {
        return m_strLogFile;
    }
    public void setLogFile(String logFile)
    {
        m_strLogFile = logFile;
    }

    public int getLogLevel() {
        return m_nLogLevel;
    }

    public void setLogLevel(int logLevel) {
        m_nLogLevel = logLevel;
    }

    public boolean isFileLoaded() {
        return m_bIsFileLoaded;
    }
}
