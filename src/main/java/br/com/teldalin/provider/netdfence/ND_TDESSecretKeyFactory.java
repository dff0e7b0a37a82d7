/*
 * Secret key factory for triple DES whose constructor only sets the inherited m_AlgId to
 * ALG_3DES_112; BaseSecretkeyFactory supplies the rest.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class ND_TDESSecretKeyFactory extends BaseSecretkeyFactory {
	
	public ND_TDESSecretKeyFactory() {
		
		Log.LogDebugMessage("[void]","ND_TDESSecretKeyFactory.ND_TDESKeyFactory");
	
		m_AlgId = TacNDJavaLib.ALG_3DES_112;
		
		Log.LogDebugMessage("return[void]","ND_TDESSecretKeyFactory.ND_TDESKeyFactory");
	
	}
	
}
