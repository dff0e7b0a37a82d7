package br.com.teldalin.provider.netdfence;

public class ND_ARC4Cipher extends SymBaseCipher{
    public ND_ARC4Cipher()
    {
        Log.LogDebugMessage("[void]", "ND_ARC4Cipher.ND_ARC4Cipher");
        m_nAlgId = 10;
        Log.LogDebugMessage("return[void]", "ND_ARC4Cipher.ND_ARC4Cipher");
    }
}
