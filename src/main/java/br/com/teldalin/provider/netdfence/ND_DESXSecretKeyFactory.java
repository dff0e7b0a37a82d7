package br.com.teldalin.provider.netdfence;

public class ND_DESXSecretKeyFactory extends BaseSecretkeyFactory {
	public ND_DESXSecretKeyFactory()
	{
		Log.LogDebugMessage("[void]", "ND_DESXSecretKeyFactory.ND_DESXKeyFactory");
		// Identifier 91 matches ND_DESXCipher; the log text names the key factory.
		m_AlgId = 91;
		Log.LogDebugMessage("return[void]", "ND_DESXSecretKeyFactory.ND_DESXKeyFactory");
	}
}
