package br.com.teldalin.provider.netdfence;

public class ND_AESSecretKeyFactory extends BaseSecretkeyFactory {
    public ND_AESSecretKeyFactory() 
    {
        Log.LogDebugMessage("[void]", "ND_AESSecretKeyFactory.ND_AESKeyFactory");
        m_AlgId = 7;
        Log.LogDebugMessage("return[void]", "ND_AESSecretKeyFactory.ND_AESKeyFactory");
    }
}
