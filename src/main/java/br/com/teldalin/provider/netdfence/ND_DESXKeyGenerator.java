/*
 * Sets the inherited algorithm identifier to the DESX constant; all key generation behaviour comes
 * from the base class.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class ND_DESXKeyGenerator extends BaseKeyGenerator {
	public ND_DESXKeyGenerator()
	{
		Log.LogDebugMessage("[void]", "ND_DESXKeyGenerator.ND_DESXKeyGenerator");
		m_AlgId = TacNDJavaLib.ALG_DESX;
		Log.LogDebugMessage("return[void]", "ND_DESXKeyGenerator.ND_DESXKeyGenerator");
	}
}
