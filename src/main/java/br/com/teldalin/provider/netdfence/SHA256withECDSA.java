/*
 * Signature variant whose only setup is choosing the SHA2-256 hash algorithm for its base class.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class SHA256withECDSA extends BaseSignature {
	public SHA256withECDSA() {
		Log.LogDebugMessage("[void]", "SHA256withECDSA.SHA256withECDSA");

		m_HASH_ALG = TacNDJavaLib.ALG_SHA2_256;

		Log.LogDebugMessage("return[void]", "SHA256withECDSA.SHA256withECDSA");
	}
}
