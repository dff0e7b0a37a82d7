package br.com.teldalin.provider.netdfence;

public class ND_ARC4SecretKeyFactory extends BaseSecretkeyFactory
{
    public ND_ARC4SecretKeyFactory() 
    {
        Log.LogDebugMessage("[void]", "ND_ARC4SecretKeyFactory.ND_ARC4SecretKeyFactory");
        m_AlgId = 10;
        Log.LogDebugMessage("return[void]", "ND_ARC4SecretKeyFactory.ND_ARC4SecretKeyFactory");
    }
}
