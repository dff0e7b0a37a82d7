/*
 * Sets the inherited algorithm identifier to ALG_3DES_112, the same constant the DESede key
 * generator uses.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class ND_DESedeCipher extends SymBaseCipher
{
	public ND_DESedeCipher()
	{
		Log.LogDebugMessage("[void]", "ND_DESedeCipher.ND_DESedeCipher");
		m_nAlgId = TacNDJavaLib.ALG_3DES_112;
		Log.LogDebugMessage("return[void]", "ND_DESedeCipher.ND_DESedeCipher");
	}
}
