/*
 * Signature variant that only selects the SHA2-256 hash algorithm for its base class.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class SHA256withRSA extends BaseSignature {
	public SHA256withRSA() {
		Log.LogDebugMessage("[void]", "SHA256withRSA.SHA256withRSA");

		m_HASH_ALG = TacNDJavaLib.ALG_SHA2_256;

		Log.LogDebugMessage("return[void]", "SHA256withRSA.SHA256withRSA");
	}
}
