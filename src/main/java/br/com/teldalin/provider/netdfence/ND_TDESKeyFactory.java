/*
 * Key factory for triple DES: the constructor only sets the inherited m_AlgId to ALG_3DES_112,
 * leaving all other behaviour to BaseKeyFactory.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class ND_TDESKeyFactory extends BaseKeyFactory {

	public ND_TDESKeyFactory() {
		
		Log.LogDebugMessage("[void]","ND_TDESKeyFactory.ND_TDESKeyFactory");
	
		m_AlgId = TacNDJavaLib.ALG_3DES_112;
		
		Log.LogDebugMessage("return[void]","ND_TDESKeyFactory.ND_TDESKeyFactory");
	
	}

}
