/*
 * Signature variant that only selects the SHA2-384 hash algorithm for its base class.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class SHA384withRSA extends BaseSignature {
	public SHA384withRSA() {
		Log.LogDebugMessage("[void]", "SHA384withRSA.SHA384withRSA");

		m_HASH_ALG = TacNDJavaLib.ALG_SHA2_384;

		Log.LogDebugMessage("return[void]", "SHA384withRSA.SHA384withRSA");
	}
}
