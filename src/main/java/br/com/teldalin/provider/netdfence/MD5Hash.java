/*
 * Configures the shared hash base for MD5 by setting its algorithm id, digest length and name,
 * then calling InitForeingHash.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class MD5Hash extends BaseHash {

    public MD5Hash() {
        Log.LogDebugMessage("[void]", "MD5Hash.MD5Hash");
        m_HASH_ALG = TacNDJavaLib.ALG_MD5;
        m_nDigestLength = TacNDJavaLib.MD5_LEN;
        m_szHashAlgName = "MD5";
        InitForeingHash ();
        Log.LogDebugMessage("return:[void]", "MD5Hash.MD5Hash");
    }
}
