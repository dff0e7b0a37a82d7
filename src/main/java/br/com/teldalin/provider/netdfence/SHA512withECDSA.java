package br.com.teldalin.provider.netdfence;

public class SHA512withECDSA extends BaseSignature {
	public SHA512withECDSA() {
		Log.LogDebugMessage("[void]", "SHA512withECDSA.SHA512withECDSA");

		// Hash code 6, matching SHA512Hash and SHA512withRSA.
		m_HASH_ALG = 6;

		Log.LogDebugMessage("return[void]", "SHA512withECDSA.SHA512withECDSA");
	}
}
