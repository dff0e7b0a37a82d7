package br.com.teldalin.provider.netdfence;

public class ND_DESKeyFactory extends BaseKeyFactory {
	
	public ND_DESKeyFactory()
	{
		Log.LogDebugMessage("[void]", "ND_DESKeyFactory.ND_DESKeyFactory");
        // Identifier 1 matches ND_DESCipher and ND_DESKeyGenerator, so keys built here fit that
        // cipher.
        m_AlgId = 1;
        Log.LogDebugMessage("return[void]", "ND_DESKeyFactory.ND_DESKeyFactory");
	}
}
