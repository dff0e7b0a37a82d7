package br.com.teldalin.provider.netdfence;

public class ND_HmacSHA384 extends BaseMac {

	public ND_HmacSHA384() {
		Log.LogDebugMessage("[void]", "ND_HmacSHA384.ND_HmacSHA384");

		// Id 95; the 48-byte MAC length is the SHA-384 output size.
		m_szAlg			= "ND_HmacSHA384" ;
		m_macAlg	 	=  95;
		m_nMaclength 	= 48;

		Log.LogDebugMessage("return[void]", "ND_HmacSHA384.ND_HmacSHA384");
	}
}
