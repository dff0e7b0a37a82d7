package br.com.teldalin.provider.netdfence;

public class ND_DESXKeyGenerator extends BaseKeyGenerator {
	public ND_DESXKeyGenerator()
	{
		Log.LogDebugMessage("[void]", "ND_DESXKeyGenerator.ND_DESXKeyGenerator");
		// Identifier 91 matches ND_DESXCipher, so generated keys are accepted by it.
		m_AlgId = 91;
		Log.LogDebugMessage("return[void]", "ND_DESXKeyGenerator.ND_DESXKeyGenerator");
	}
}
