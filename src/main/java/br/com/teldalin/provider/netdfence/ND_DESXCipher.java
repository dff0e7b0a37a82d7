/*
 * Sets the inherited algorithm identifier to the DESX constant; all cipher behaviour comes from
 * the base class.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class ND_DESXCipher extends SymBaseCipher {
	
	public ND_DESXCipher()
	{
		Log.LogDebugMessage("[void]", "ND_DESXCipher.ND_DESXCipher");
		m_nAlgId = TacNDJavaLib.ALG_DESX;
		Log.LogDebugMessage("return[void]", "ND_DESXCipher.ND_DESXCipher");
	}
}
