package br.com.teldalin.provider.netdfence;

public class ND_TDESSecretKeyFactory extends BaseSecretkeyFactory {
	
	public ND_TDESSecretKeyFactory() {
		
		Log.LogDebugMessage("[void]","ND_TDESSecretKeyFactory.ND_TDESKeyFactory");
	
		// This uses the same id 2 as ND_TDESKeyFactory.
		m_AlgId = 2;
		
		Log.LogDebugMessage("return[void]","ND_TDESSecretKeyFactory.ND_TDESKeyFactory");
	
	}
	
}
