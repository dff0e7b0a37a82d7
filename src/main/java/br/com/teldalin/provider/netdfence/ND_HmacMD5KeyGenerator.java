/*
 * Specializes BaseKeyGenerator for HMAC-MD5 keys: the constructor only sets m_AlgId to
 * ALG_HMAC_MD5 and leaves all other behaviour to the base class.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class ND_HmacMD5KeyGenerator extends BaseKeyGenerator {

	public ND_HmacMD5KeyGenerator() {
		Log.LogDebugMessage("[void]", "ND_HmacMD5KeyGenerator.ND_HmacMD5KeyGenerator");
		
		m_AlgId = TacNDJavaLib.ALG_HMAC_MD5;

		Log.LogDebugMessage("return[void]", "ND_HmacMD5KeyGenerator.ND_HmacMD5KeyGenerator");
	}
}
