/*
 * Specializes BaseMac for HMAC-SHA256 by setting the name string ND_HmacSHA256, the
 * ALG_HMAC_SHA2_256 id and SHA2_256_LEN as the MAC length.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class ND_HmacSHA256 extends BaseMac {

	public ND_HmacSHA256(){
		Log.LogDebugMessage("[void]", "ND_HmacSHA256.ND_HmacSHA256");

		m_szAlg		= "ND_HmacSHA256";
		m_macAlg	=  TacNDJavaLib.ALG_HMAC_SHA2_256;
		m_nMaclength = TacNDJavaLib.SHA2_256_LEN;

		Log.LogDebugMessage("return[void]", "ND_HmacSHA256.ND_HmacSHA256");
	}
}
