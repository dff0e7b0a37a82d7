/*
 * Signature variant whose only setup is choosing the SHA2-384 hash algorithm for its base class.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class SHA384withECDSA extends BaseSignature {

	public SHA384withECDSA() {
		Log.LogDebugMessage("[void]", "SHA384withECDSA.SHA384withECDSA");

		m_HASH_ALG = TacNDJavaLib.ALG_SHA2_384;

		Log.LogDebugMessage("return[void]", "SHA384withECDSA.SHA384withECDSA");
	}
}
