package br.com.teldalin.provider.netdfence;

public class ND_HmacSHA512 extends BaseMac {

	public ND_HmacSHA512(){
		Log.LogDebugMessage("[void]", "ND_HmacSHA512.ND_HmacSHA512");

		// Id 96; the 64-byte MAC length is the SHA-512 output size.
		m_szAlg		= "ND_HmacSHA512";
		m_macAlg	=  96;
		m_nMaclength = 64;

		Log.LogDebugMessage("return[void]", "ND_HmacSHA512.ND_HmacSHA512");
	}
}
