package br.com.teldalin.provider.netdfence;

public class ND_AESKeyGenerator extends BaseKeyGenerator
{
    public ND_AESKeyGenerator() 
    {
        Log.LogDebugMessage("[void]", "ND_AESKeyGenerator.ND_AESKeyGenerator");
        m_AlgId = 7;
        Log.LogDebugMessage("return[void]", "ND_AESKeyGenerator.ND_AESKeyGenerator");
   }
}
