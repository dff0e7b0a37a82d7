/*
 * Sets the inherited algorithm identifier to the DESX constant; all key factory behaviour comes
 * from the base class.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class ND_DESXKeyFactory extends BaseKeyFactory {
	public ND_DESXKeyFactory()
	{
		Log.LogDebugMessage("[void]", "ND_DESXKeyFactory.ND_DESXKeyFactory");
        m_AlgId = TacNDJavaLib.ALG_DESX;
        Log.LogDebugMessage("return[void]", "ND_DESXKeyFactory.ND_DESXKeyFactory");
	}
}
