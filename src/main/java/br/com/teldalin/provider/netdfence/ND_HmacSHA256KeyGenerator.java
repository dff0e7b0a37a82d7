/*
 * Specializes BaseKeyGenerator for HMAC-SHA256 keys: the constructor only sets m_AlgId to
 * ALG_HMAC_SHA2_256 and leaves all other behaviour to the base class.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class ND_HmacSHA256KeyGenerator extends BaseKeyGenerator {

	public ND_HmacSHA256KeyGenerator(){
		Log.LogDebugMessage("[void]", "ND_HmacSHA256KeyGenerator.ND_HmacSHA256KeyGenerator");
		
		m_AlgId = TacNDJavaLib.ALG_HMAC_SHA2_256;

		Log.LogDebugMessage("return[void]", "ND_HmacSHA256KeyGenerator.ND_HmacSHA256KeyGenerator");
	}
}
