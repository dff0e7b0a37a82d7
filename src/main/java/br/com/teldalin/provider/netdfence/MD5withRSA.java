/*
 * Sets the shared signature base's hash algorithm to MD5, logging constructor entry and exit at
 * debug level.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class MD5withRSA extends BaseSignature {
    public MD5withRSA ()
    {
        Log.LogDebugMessage("[void]", "MD5withRSA.MD5withRSA");
        m_HASH_ALG = TacNDJavaLib.ALG_MD5;
        Log.LogDebugMessage("return:[void]", "MD5withRSA.MD5withRSA");
    }
}
