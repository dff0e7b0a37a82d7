/*
 * Specializes BaseKeyGenerator for HMAC-SHA512 keys: the constructor only sets m_AlgId to
 * ALG_HMAC_SHA2_512 and leaves all other behaviour to the base class.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class ND_HmacSHA512KeyGenerator extends BaseKeyGenerator {

	public ND_HmacSHA512KeyGenerator() {
		Log.LogDebugMessage("[void]", "ND_HmacSHA512BaseKeyGenerator.ND_HmacSHA512BaseKeyGenerator");
		
		m_AlgId = TacNDJavaLib.ALG_HMAC_SHA2_512;

		Log.LogDebugMessage("return[void]", "ND_HmacSHA512BaseKeyGenerator.ND_HmacSHA512BaseKeyGenerator");
	}
}
