/*
 * Sets the inherited algorithm identifier to the DESX constant; all secret key factory behaviour
 * comes from the base class.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class ND_DESXSecretKeyFactory extends BaseSecretkeyFactory {
	public ND_DESXSecretKeyFactory()
	{
		Log.LogDebugMessage("[void]", "ND_DESXSecretKeyFactory.ND_DESXKeyFactory");
		m_AlgId = TacNDJavaLib.ALG_DESX;
		Log.LogDebugMessage("return[void]", "ND_DESXSecretKeyFactory.ND_DESXKeyFactory");
	}
}
