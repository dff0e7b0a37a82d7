/*
 * Signature variant whose only setup is choosing the SHA2-512 hash algorithm for its base class.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class SHA512withECDSA extends BaseSignature {
	public SHA512withECDSA() {
		Log.LogDebugMessage("[void]", "SHA512withECDSA.SHA512withECDSA");

		m_HASH_ALG = TacNDJavaLib.ALG_SHA2_512;

		Log.LogDebugMessage("return[void]", "SHA512withECDSA.SHA512withECDSA");
	}
}
