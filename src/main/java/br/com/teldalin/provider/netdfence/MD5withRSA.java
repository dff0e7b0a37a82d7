package br.com.teldalin.provider.netdfence;

public class MD5withRSA extends BaseSignature {
    public MD5withRSA ()
    {
        Log.LogDebugMessage("[void]", "MD5withRSA.MD5withRSA");
        m_HASH_ALG = 1;
        Log.LogDebugMessage("return:[void]", "MD5withRSA.MD5withRSA");
    }
}
