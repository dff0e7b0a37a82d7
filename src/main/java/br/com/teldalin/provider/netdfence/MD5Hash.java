package br.com.teldalin.provider.netdfence;

public class MD5Hash extends BaseHash {

    public MD5Hash() {
        Log.LogDebugMessage("[void]", "MD5Hash.MD5Hash");
        m_HASH_ALG = 1;
        m_nDigestLength = 16;
        m_szHashAlgName = "MD5";
        InitForeingHash ();
        Log.LogDebugMessage("return:[void]", "MD5Hash.MD5Hash");
    }
}
