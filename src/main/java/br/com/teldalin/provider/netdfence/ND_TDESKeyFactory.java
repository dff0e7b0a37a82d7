package br.com.teldalin.provider.netdfence;

public class ND_TDESKeyFactory extends BaseKeyFactory {

	public ND_TDESKeyFactory() {
		
		Log.LogDebugMessage("[void]","ND_TDESKeyFactory.ND_TDESKeyFactory");
	
		// The id 2 also appears in ND_TDESSecretKeyFactory.
		m_AlgId = 2;
		
		Log.LogDebugMessage("return[void]","ND_TDESKeyFactory.ND_TDESKeyFactory");
	
	}

}
