/*
 * Specializes BaseMac for HMAC-SHA1 by setting the name string ND_HmacSHA1, the ALG_HMAC_SHA1 id
 * and SHA1_LEN as the MAC length.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class ND_HmacSHA1 extends BaseMac {

	public ND_HmacSHA1() {
		Log.LogDebugMessage("[void]", "ND_HmacSHA1.ND_HmacSHA1");

		m_szAlg			= "ND_HmacSHA1" ;
		m_macAlg	 	=  TacNDJavaLib.ALG_HMAC_SHA1;
		m_nMaclength 	= TacNDJavaLib.SHA1_LEN;

		Log.LogDebugMessage("return[void]", "ND_HmacSHA1.ND_HmacSHA1");
	}
}
