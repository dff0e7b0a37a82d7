/*
 * Signature variant that only selects the SHA2-512 hash algorithm for its base class.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class SHA512withRSA extends BaseSignature {
	public SHA512withRSA() {
		Log.LogDebugMessage("[void]", "SHA512withRSA.SHA512withRSA");

		m_HASH_ALG = TacNDJavaLib.ALG_SHA2_512;

		Log.LogDebugMessage("return[void]", "SHA512withRSA.SHA512withRSA");
	}
}
