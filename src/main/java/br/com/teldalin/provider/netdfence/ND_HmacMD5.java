/*
 * Specializes BaseMac for HMAC-MD5 by setting the name HmacMD5, the ALG_HMAC_MD5 id and MD5_LEN as
 * the MAC length.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class ND_HmacMD5 extends BaseMac {

	public ND_HmacMD5() {
		Log.LogDebugMessage("[void]", "ND_HmacMD5.ND_HmacMD5");

		m_szAlg		= "HmacMD5";
		m_macAlg 	=  TacNDJavaLib.ALG_HMAC_MD5;
		m_nMaclength = TacNDJavaLib.MD5_LEN;

		Log.LogDebugMessage("return[void]", "ND_HmacMD5.ND_HmacMD5");
	}

}
