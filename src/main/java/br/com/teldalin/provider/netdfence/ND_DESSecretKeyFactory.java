package br.com.teldalin.provider.netdfence;

public class ND_DESSecretKeyFactory extends BaseSecretkeyFactory {
	
    public ND_DESSecretKeyFactory()
    {
        Log.LogDebugMessage("[void]", "ND_DESSecretKeyFactory.ND_DESKeyFactory");
        // Identifier 1 matches ND_DESCipher and the other DES classes; the log text names the key
        // factory.
        m_AlgId = 1;
        Log.LogDebugMessage("return[void]", "ND_DESSecretKeyFactory.ND_DESKeyFactory");
    }	
}
