package br.com.teldalin.provider.netdfence;

public class ND_DESedeCMAC extends BaseMac
{

	public ND_DESedeCMAC()
	{
		Log.LogDebugMessage("[void]", "ND_DESedeCMAC.ND_DESedeCMAC");
		m_szAlg = "DESedeCMAC";
		m_macAlg = 251;
		// Output length in bytes is 8, one block of the 64-bit cipher.
		m_nMaclength = 8;
		Log.LogDebugMessage("return[void]", "ND_DESedeCMAC.ND_DESedeCMAC");
	}
}
