/*
 * Opens and closes one HSM session per instance through the native library, taking address, TLS
 * choice and credentials from ConfigurationBag unless connection parameters override them. Both
 * constructors run initializeSession, which fills the eight-byte handle buffer; Dispose closes it
 * once. A failed open throws ProviderException and leaves the instance closed.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

import java.security.ProviderException;

public class NDSession{

	private TacNDJavaLib m_ndFence = new TacNDJavaLib();
        private byte[] m_jhSession = new byte[8];
	private int m_nConnectionType = 0;
        private static final int OPEN = 1;
        private static final int CLOSED = 2;
        private int nStatus = CLOSED;

        /**
         * Fetched when the class loads, which triggers the configuration file load if no instance
         * exists yet.
         */
        static ConfigurationBag cfg = ConfigurationBag.getInstance();

        private ND_ConnectionParams connSpecificParams = null;

        private void initializeSession() {
        int jlError = 0;

        if(!cfg.isFileLoaded())
            throw  new RuntimeException("Missing configuration file.");

        // Flags start from 0, or the bypass flag when an address is set, then gain the TLS or
        // clear bit: an empty address with TLS gives ENCRYPTED_CONN alone.
        if(0 != cfg.getAddress().compareToIgnoreCase(""))
		m_nConnectionType = TacNDJavaLib.LB_BYPASS;

        if (cfg.isUseTls()) {
            m_nConnectionType |= TacNDJavaLib.ENCRYPTED_CONN;
        }
        else {
            m_nConnectionType |= TacNDJavaLib.CLEAR_CONN;
        }

        // Without parameters the configuration picks token or password login; the token wins
        // whenever one is stored.
        if (null == connSpecificParams) {
            if(!cfg.isUseAccessToken())
                jlError = m_ndFence.
                J_DOpenSession(m_jhSession,
                       TacNDJavaLib.DEFAULT_PORT,
                       cfg.getUser(),
                       cfg.getPassword(),
                       cfg.getAddress(),
                       m_nConnectionType);
            else
                jlError = m_ndFence.J_DOpenSessionAtoken(m_jhSession,
						 TacNDJavaLib.DEFAULT_PORT,
						 cfg.getAccessToken(),
						 cfg.getAddress(),
						 m_nConnectionType);
        }
        else {
            // Only the IP falls back to the configuration; user, password and token come from the
            // parameters alone, even when null.
            String strIP = null;

            if (null == connSpecificParams.getStrIP())
                strIP = cfg.getAddress();
            else
                strIP = connSpecificParams.getStrIP();
            if (!connSpecificParams.isAccessToken())
                jlError = m_ndFence.
                    J_DOpenSession(m_jhSession,
                       TacNDJavaLib.DEFAULT_PORT,
                       connSpecificParams.getStrUser(),
                       connSpecificParams.getStrPassword(),
                       strIP,
                       m_nConnectionType);
            else
                jlError = m_ndFence.
                    J_DOpenSessionAtoken(m_jhSession,
                       TacNDJavaLib.DEFAULT_PORT,
                       connSpecificParams.getAccessToken(),
                       strIP,
                       m_nConnectionType);
        }


	// A nonzero native status means the open failed; status stays CLOSED so Dispose does nothing.
	if(0 != jlError)
        {
            nStatus = CLOSED;

            Log.LogDebugMessage("error(J_DOpenSession): "+jlError, "NDSession.NDSession");
            Log.LogDebugMessage("return: [void]", "NDSession.NDSession");

            throw new ProviderException("Failed to do HSM operation. Error: (" + jlError + ") " + TacNDJavaLib.J_DGetErrorString_Static(jlError));
        }

	nStatus = OPEN;
    }
	
    public NDSession(ND_ConnectionParams cnnParams) {
        if (null != cnnParams)
            connSpecificParams = cnnParams;
        initializeSession ();
    }
    public NDSession() {
        initializeSession ();
    }
        /**
         * Returns the buffer itself, not a copy; it holds the handle filled in by the open call.
         */
        public byte [] getSession ()
        {
            return m_jhSession;
        }
	/**
	 * Repeated calls, or a call after a failed open, return without calling the native close.
	 */
	public void Dispose()
	{
            if (CLOSED == nStatus)
                return;

            m_ndFence.J_DCloseSession(m_jhSession,0);
            nStatus = CLOSED;
	}
}
