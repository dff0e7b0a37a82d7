/*
 * Sets the inherited algorithm identifier to the DES constant; all cipher behaviour comes from the
 * base class.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class ND_DESCipher extends SymBaseCipher
{
	public ND_DESCipher()
	{
		Log.LogDebugMessage("[void]", "ND_DESCipher.ND_DESCipher");
		m_nAlgId = TacNDJavaLib.ALG_DES;
		Log.LogDebugMessage("return[void]", "ND_DESCipher.ND_DESCipher");
	}
	
}
