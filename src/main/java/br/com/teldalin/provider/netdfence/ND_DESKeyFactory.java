/*
 * Sets the inherited algorithm identifier to the DES constant; all key factory behaviour comes
 * from the base class.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class ND_DESKeyFactory extends BaseKeyFactory {
	
	public ND_DESKeyFactory()
	{
		Log.LogDebugMessage("[void]", "ND_DESKeyFactory.ND_DESKeyFactory");
        m_AlgId = TacNDJavaLib.ALG_DES;
        Log.LogDebugMessage("return[void]", "ND_DESKeyFactory.ND_DESKeyFactory");
	}
}
