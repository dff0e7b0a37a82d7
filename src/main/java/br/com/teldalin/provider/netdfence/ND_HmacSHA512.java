/*
 * Specializes BaseMac for HMAC-SHA512 by setting the name string ND_HmacSHA512, the
 * ALG_HMAC_SHA2_512 id and SHA2_512_LEN as the MAC length.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class ND_HmacSHA512 extends BaseMac {

	public ND_HmacSHA512(){
		Log.LogDebugMessage("[void]", "ND_HmacSHA512.ND_HmacSHA512");

		m_szAlg		= "ND_HmacSHA512";
		m_macAlg	=  TacNDJavaLib.ALG_HMAC_SHA2_512;
		m_nMaclength = TacNDJavaLib.SHA2_512_LEN;

		Log.LogDebugMessage("return[void]", "ND_HmacSHA512.ND_HmacSHA512");
	}
}
