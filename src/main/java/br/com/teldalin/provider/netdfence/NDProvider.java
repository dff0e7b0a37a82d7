/*
 * Registers the JCA provider named "ND" by filling its property table. Each entry maps a
 * "Type.Algorithm" key to the fully qualified name of the class that implements it, built from the
 * package prefix. The JCA looks a name up and instantiates its class only when a caller asks this
 * provider for that algorithm, so a misspelt class name goes unnoticed until that request. The key
 * stores, ciphers, key generators, key factories, MACs, digests, signatures, key pair generators
 * and ECDH key agreement all resolve to classes in this same package.
 */
package br.com.teldalin.provider.netdfence;

import java.security.Provider;

/**
 * The JCA provider "ND": registers the provider's key stores, ciphers, key generators and
 * factories, MACs, digests, signatures, key pair generators and key agreement. Its classes reach
 * the HSM named in the configuration file (see ConfigurationBag).
 */
public final class NDProvider extends Provider {
	private static final long serialVersionUID = 1L;
	/**
	 * Must keep its trailing dot and match this package, because every class entry is this prefix
	 * followed by a bare class name.
	 */
	private static final String PKG = "br.com.teldalin.provider.netdfence.";

	public NDProvider() {
		// "ND" is the name that callers pass to getInstance and Security.getProvider.
		super("ND", "1.0", "HSM provider: keys, ciphers, MACs, digests, signatures and key stores kept in the HSM");
		put("KeyStore.TAC", PKG + "TAC_KeyStore");
		put("KeyStore.TACV", PKG + "TACV_KeyStore");
		put("KeyStore.TACCON", PKG + "TACCON_KeyStore");

		put("Cipher.AES", PKG + "ND_AESCipher");
		put("Cipher.DES", PKG + "ND_DESCipher");
		put("Cipher.DESede", PKG + "ND_DESedeCipher");
		put("Cipher.DESX", PKG + "ND_DESXCipher");
		put("Cipher.ARC4", PKG + "ND_ARC4Cipher");
		// An alias entry names no class. A request for RC4 resolves to the ARC4 cipher entry
		// above.
		put("Alg.Alias.Cipher.RC4", "ARC4");
		put("Cipher.RSA", PKG + "ND_RSACipher");

		put("KeyGenerator.AES", PKG + "ND_AESKeyGenerator");
		put("KeyGenerator.DES", PKG + "ND_DESKeyGenerator");
		put("KeyGenerator.DESede", PKG + "ND_DESEDEKeyGenerator");
		put("KeyGenerator.DESX", PKG + "ND_DESXKeyGenerator");
		put("KeyGenerator.ARC4", PKG + "ND_ARC4KeyGenerator");
		put("KeyGenerator.HmacMD5", PKG + "ND_HmacMD5KeyGenerator");
		put("KeyGenerator.HmacSHA1", PKG + "ND_HmacSHA1KeyGenerator");
		put("KeyGenerator.HmacSHA256", PKG + "ND_HmacSHA256KeyGenerator");
		put("KeyGenerator.HmacSHA384", PKG + "ND_HmacSHA384KeyGenerator");
		put("KeyGenerator.HmacSHA512", PKG + "ND_HmacSHA512KeyGenerator");

		put("SecretKeyFactory.AES", PKG + "ND_AESSecretKeyFactory");
		put("SecretKeyFactory.DES", PKG + "ND_DESSecretKeyFactory");
		// The DESede entries here and at the key factory point to classes spelled with TDES, so
		// the algorithm name and the class name differ.
		put("SecretKeyFactory.DESede", PKG + "ND_TDESSecretKeyFactory");
		put("SecretKeyFactory.DESX", PKG + "ND_DESXSecretKeyFactory");
		put("SecretKeyFactory.ARC4", PKG + "ND_ARC4SecretKeyFactory");

		put("KeyFactory.AES", PKG + "ND_AESKeyFactory");
		put("KeyFactory.DES", PKG + "ND_DESKeyFactory");
		put("KeyFactory.DESede", PKG + "ND_TDESKeyFactory");
		put("KeyFactory.DESX", PKG + "ND_DESXKeyFactory");
		put("KeyFactory.EC", PKG + "ND_ECCKeyFactory");

		put("Mac.HmacMD5", PKG + "ND_HmacMD5");
		put("Mac.HmacSHA1", PKG + "ND_HmacSHA1");
		put("Mac.HmacSHA256", PKG + "ND_HmacSHA256");
		put("Mac.HmacSHA384", PKG + "ND_HmacSHA384");
		put("Mac.HmacSHA512", PKG + "ND_HmacSHA512");
		put("Mac.AESCMAC", PKG + "ND_AESCMAC");
		put("Mac.DESedeCMAC", PKG + "ND_DESedeCMAC");

		put("MessageDigest.MD5", PKG + "MD5Hash");
		put("MessageDigest.SHA-1", PKG + "SHA1Hash");
		put("MessageDigest.SHA-256", PKG + "SHA256Hash");
		put("MessageDigest.SHA-384", PKG + "SHA384Hash");
		put("MessageDigest.SHA-512", PKG + "SHA512Hash");

		put("Signature.MD5withRSA", PKG + "MD5withRSA");
		put("Signature.SHA1withRSA", PKG + "SHA1withRSA");
		put("Signature.SHA256withRSA", PKG + "SHA256withRSA");
		put("Signature.SHA384withRSA", PKG + "SHA384withRSA");
		put("Signature.SHA512withRSA", PKG + "SHA512withRSA");
		put("Signature.SHA1withECDSA", PKG + "SHA1withECDSA");
		put("Signature.SHA256withECDSA", PKG + "SHA256withECDSA");
		put("Signature.SHA384withECDSA", PKG + "SHA384withECDSA");
		put("Signature.SHA512withECDSA", PKG + "SHA512withECDSA");

		put("KeyPairGenerator.RSA", PKG + "ND_RSAKeyPairGenerator");
		put("KeyPairGenerator.EC", PKG + "ND_ECKeyPairGenerator");
		put("KeyAgreement.ECDH", PKG + "ND_ECDHKeyAgreement");
	}
}
