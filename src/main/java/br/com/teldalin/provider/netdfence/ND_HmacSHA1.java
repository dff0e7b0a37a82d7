package br.com.teldalin.provider.netdfence;

public class ND_HmacSHA1 extends BaseMac {

	public ND_HmacSHA1() {
		Log.LogDebugMessage("[void]", "ND_HmacSHA1.ND_HmacSHA1");

		// Id 93; the 20-byte MAC length is the SHA-1 output size.
		m_szAlg			= "ND_HmacSHA1" ;
		m_macAlg	 	=  93;
		m_nMaclength 	= 20;

		Log.LogDebugMessage("return[void]", "ND_HmacSHA1.ND_HmacSHA1");
	}
}
