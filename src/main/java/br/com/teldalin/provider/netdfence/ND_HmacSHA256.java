package br.com.teldalin.provider.netdfence;

public class ND_HmacSHA256 extends BaseMac {

	public ND_HmacSHA256(){
		Log.LogDebugMessage("[void]", "ND_HmacSHA256.ND_HmacSHA256");

		// Id 94; the 32-byte MAC length is the SHA-256 output size.
		m_szAlg		= "ND_HmacSHA256";
		m_macAlg	=  94;
		m_nMaclength = 32;

		Log.LogDebugMessage("return[void]", "ND_HmacSHA256.ND_HmacSHA256");
	}
}
