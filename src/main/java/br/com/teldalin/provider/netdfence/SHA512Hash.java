/*
 * Digest variant that sets the SHA2-512 algorithm id, its digest length and the name "SHA-512",
 * then calls InitForeingHash with those fields already in place.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class SHA512Hash extends BaseHash {

	public SHA512Hash() {
		Log.LogDebugMessage("[void]", "SHA384Hash.SHA384Hash");
		m_HASH_ALG = TacNDJavaLib.ALG_SHA2_512;
		m_nDigestLength = TacNDJavaLib.SHA2_512_LEN;
		m_szHashAlgName = "SHA-512";

		InitForeingHash();

		Log.LogDebugMessage("return:[void]", "SHA384Hash.SHA384Hash");
	}
}
