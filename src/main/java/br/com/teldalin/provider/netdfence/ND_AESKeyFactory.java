package br.com.teldalin.provider.netdfence;

public class ND_AESKeyFactory extends BaseKeyFactory {
    public ND_AESKeyFactory()
    {
        Log.LogDebugMessage("[void]", "ND_AESKeyFactory.ND_AESKeyFactory");
        m_AlgId = 7;
        Log.LogDebugMessage("return[void]", "ND_AESKeyFactory.ND_AESKeyFactory");

    }
}
