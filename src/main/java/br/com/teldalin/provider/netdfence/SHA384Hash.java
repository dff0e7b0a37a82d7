package br.com.teldalin.provider.netdfence;

public class SHA384Hash extends BaseHash {

	public SHA384Hash() {
		Log.LogDebugMessage("[void]", "SHA384Hash.SHA384Hash");

		// Code 5, 48 bytes and "SHA-384" must agree; the digest length is 384 bits divided by 8.
		m_HASH_ALG = 5;
		m_nDigestLength = 48;
		m_szHashAlgName = "SHA-384";

		// Runs after the three fields are set, so the base class sees them when it initializes.
		InitForeingHash();

		Log.LogDebugMessage("return:[void]", "SHA384Hash.SHA384Hash");
	}
}
