/*
 * Specializes BaseKeyGenerator for HMAC-SHA1 keys: the constructor only sets m_AlgId to
 * ALG_HMAC_SHA1 and leaves all other behaviour to the base class.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class ND_HmacSHA1KeyGenerator extends BaseKeyGenerator {

	public ND_HmacSHA1KeyGenerator() {
		Log.LogDebugMessage("[void]", "ND_HmacSHA1KeyGenerator.ND_HmacSHA1KeyGenerator");
		
		m_AlgId = TacNDJavaLib.ALG_HMAC_SHA1;

		Log.LogDebugMessage("return[void]", "ND_HmacSHA1KeyGenerator.ND_HmacSHA1KeyGenerator");
	}
}
