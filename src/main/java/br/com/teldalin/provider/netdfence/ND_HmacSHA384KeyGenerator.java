/*
 * Specializes BaseKeyGenerator for HMAC-SHA384 keys: the constructor only sets m_AlgId to
 * ALG_HMAC_SHA2_384 and leaves all other behaviour to the base class.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class ND_HmacSHA384KeyGenerator extends BaseKeyGenerator {

	public ND_HmacSHA384KeyGenerator() {
		Log.LogDebugMessage("[void]", "ND_HmacSHA384KeyGenerator.ND_HmacSHA384KeyGenerator");
		
		m_AlgId = TacNDJavaLib.ALG_HMAC_SHA2_384;

		Log.LogDebugMessage("return[void]", "ND_HmacSHA384KeyGenerator.ND_HmacSHA384KeyGenerator");
	}
}
