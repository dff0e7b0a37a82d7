/*
 * Specializes BaseMac for HMAC-SHA384 by setting the name string ND_HmacSHA384, the
 * ALG_HMAC_SHA2_384 id and SHA2_384_LEN as the MAC length.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class ND_HmacSHA384 extends BaseMac {

	public ND_HmacSHA384() {
		Log.LogDebugMessage("[void]", "ND_HmacSHA384.ND_HmacSHA384");

		m_szAlg			= "ND_HmacSHA384" ;
		m_macAlg	 	=  TacNDJavaLib.ALG_HMAC_SHA2_384;
		m_nMaclength 	= TacNDJavaLib.SHA2_384_LEN;

		Log.LogDebugMessage("return[void]", "ND_HmacSHA384.ND_HmacSHA384");
	}
}
