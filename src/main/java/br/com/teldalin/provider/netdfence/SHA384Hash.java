/*
 * Digest variant that sets the SHA2-384 algorithm id, its digest length and the name "SHA-384",
 * then calls InitForeingHash with those fields already in place.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class SHA384Hash extends BaseHash {

	public SHA384Hash() {
		Log.LogDebugMessage("[void]", "SHA384Hash.SHA384Hash");

		m_HASH_ALG = TacNDJavaLib.ALG_SHA2_384;
		m_nDigestLength = TacNDJavaLib.SHA2_384_LEN;
		m_szHashAlgName = "SHA-384";

		InitForeingHash();

		Log.LogDebugMessage("return:[void]", "SHA384Hash.SHA384Hash");
	}
}
