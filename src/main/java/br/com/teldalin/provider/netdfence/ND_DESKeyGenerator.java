/*
 * Sets the inherited algorithm identifier to the DES constant; all key generation behaviour comes
 * from the base class.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class ND_DESKeyGenerator extends BaseKeyGenerator {
	public ND_DESKeyGenerator()
	{
		Log.LogDebugMessage("[void]", "ND_DESKeyGenerator.ND_DESKeyGenerator");
        m_AlgId = TacNDJavaLib.ALG_DES;
        Log.LogDebugMessage("return[void]", "ND_DESKeyGenerator.ND_DESKeyGenerator");
	}
}
