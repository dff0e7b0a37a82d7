/*
 * Fills three inherited MAC fields: the name "DESedeCMAC", the ALG_CMAC_DES algorithm, and a MAC
 * length of DES3_BLOCK.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class ND_DESedeCMAC extends BaseMac
{

	public ND_DESedeCMAC()
	{
		Log.LogDebugMessage("[void]", "ND_DESedeCMAC.ND_DESedeCMAC");
		m_szAlg = "DESedeCMAC";
		m_macAlg = TacNDJavaLib.ALG_CMAC_DES;
		m_nMaclength = TacNDJavaLib.DES3_BLOCK;
		Log.LogDebugMessage("return[void]", "ND_DESedeCMAC.ND_DESedeCMAC");
	}
}
