package br.com.teldalin.provider.netdfence;

public class SHA256withRSA extends BaseSignature {
	public SHA256withRSA() {
		Log.LogDebugMessage("[void]", "SHA256withRSA.SHA256withRSA");

		// Same hash code as SHA256withECDSA; only the subclass distinguishes RSA from ECDSA.
		m_HASH_ALG = 4;

		Log.LogDebugMessage("return[void]", "SHA256withRSA.SHA256withRSA");
	}
}
