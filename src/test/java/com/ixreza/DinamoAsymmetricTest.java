/*
 * Exercises asymmetric keys made in the HSM against the JDK and Bouncy Castle: the HSM signs,
 * encrypts or agrees, and the other side checks the result, or the reverse. Public keys leave the
 * HSM through exportKey and are rebuilt with KeyFactory, so the JDK can verify what the HSM
 * produced. Each test works in its own session from Hsms.newUser under a name from Hsms.unique, so
 * the short key names inside do not collide. The PKCS#8 test also takes private keys out of the
 * HSM and back in, with and without a password.
 */
package com.ixreza;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreement;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;
import org.junit.jupiter.api.Test;

import br.com.teldalin.TacException;

class DinamoAsymmetricTest {
	static final byte[] DATA = "Signed through the Dinamo API.".getBytes();

	/**
	 * Export format 8 must give bytes that X509EncodedKeySpec accepts, a DER SubjectPublicKeyInfo,
	 * so the KeyFactory for alg can rebuild the HSM's public key.
	 */
	static PublicKey publicKey(Dinamo d, String name, String alg) throws Exception {
		return KeyFactory.getInstance(alg).generatePublic(new X509EncodedKeySpec(d.exportKey(name, 8)));
	}

	@Test
	void rsaAndEcKeysSignVerifyEncryptAndAgree() throws Exception {
		Dinamo d = Hsms.newUser(Hsms.unique("asym"), "password1");
		// The third argument decides export: the PKCS#8 test shows a key created with false cannot
		// be exported (5012), while one created with true can.
		d.createKey("rsa", 6, true);
		d.createKey("ec", 30, false);

		byte[] signature = d.signHash("rsa", 4, DATA);
		Signature jdk = Signature.getInstance("SHA256withRSA");
		jdk.initVerify(publicKey(d, "rsa", "RSA"));
		jdk.update(DATA);
		assertTrue(jdk.verify(signature));
		// A good signature returns 0; a bad one throws instead of returning another code, as the
		// next assertion shows.
		assertEquals(0, d.verifySignature("rsa", 4, signature, DATA));
		// Flipping one bit must make verification fail, with error 1037.
		signature[10] ^= 1;
		assertEquals(1037, assertThrows(TacException.class, () -> d.verifySignature("rsa", 4, signature, DATA))
				.getErrorNumber());

		// signHashedData takes a digest the caller already made, so SHA-384 is applied here, while
		// the JDK verifier hashes DATA itself; the two agree only if hash id 5 means SHA-384.
		byte[] ecSignature = d.signHashedData("ec", 5, MessageDigest.getInstance("SHA-384").digest(DATA));
		jdk = Signature.getInstance("SHA384withECDSA");
		jdk.initVerify(publicKey(d, "ec", "EC"));
		jdk.update(DATA);
		assertTrue(jdk.verify(ecSignature));

		byte[] c = d.encrypt("rsa", DATA);
		// A 256-byte ciphertext shows the rsa key has a 2048-bit modulus.
		assertEquals(256, c.length);
		assertArrayEquals(DATA, d.decrypt("rsa", c));

		KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
		g.initialize(new ECGenParameterSpec("secp256r1"));
		KeyPair peer = g.generateKeyPair();
		KeyAgreement ka = KeyAgreement.getInstance("ECDH");
		ka.init(peer.getPrivate());
		ka.doPhase(publicKey(d, "ec", "EC"), true);
		// ECDH from the peer's private key and the HSM public key must equal the HSM's result from
		// its private key and the peer's X.509-encoded public key, which holds only if ec is a
		// secp256r1 key.
		assertArrayEquals(ka.generateSecret(), d.genEcdhKey(1, "ec", peer.getPublic().getEncoded()));
	}

	@Test
	void pkcs8ExportAndImportWithAndWithoutPassword() throws Exception {
		Dinamo d = Hsms.newUser(Hsms.unique("pkcs8"), "password1");
		d.createKey("rsa", 5, true);
		d.createKey("locked", 30, false);
		// An empty password exports an unencrypted PKCS#8 PrivateKeyInfo that the JDK parses
		// directly.
		byte[] plain = d.PKCS8ExportKey("rsa", "");
		PrivateKey k = KeyFactory.getInstance("RSA").generatePrivate(new java.security.spec.PKCS8EncodedKeySpec(plain));
		assertEquals("RSA", k.getAlgorithm());

		String password = "0123456789abcdef";
		byte[] sealed = d.PKCS8ExportKey("rsa", password);
		// A non-empty password gives an EncryptedPrivateKeyInfo; Bouncy Castle opens it with the
		// same password and the key must equal the unencrypted export byte for byte.
		PrivateKey opened = new JcaPEMKeyConverter().getPrivateKey(new PKCS8EncryptedPrivateKeyInfo(sealed)
				.decryptPrivateKeyInfo(new JcePKCSPBEInputDecryptorProviderBuilder()
						.setProvider(new BouncyCastleProvider()).build(password.toCharArray())));
		assertArrayEquals(k.getEncoded(), opened.getEncoded());

		// The five-character password is refused with 5008, and the key created without export
		// with 5012.
		assertEquals(5008, assertThrows(TacException.class, () -> d.PKCS8ExportKey("rsa", "short")).getErrorNumber());
		assertEquals(5012, assertThrows(TacException.class, () -> d.PKCS8ExportKey("locked", "")).getErrorNumber());

		// Both imports hold the same key as rsa, so their signatures verify under rsa's public
		// key.
		d.PKCS8ImportKey("plain", "", 5, plain, false);
		d.PKCS8ImportKey("sealed", password, 5, sealed, true);
		Signature jdk = Signature.getInstance("SHA1withRSA");
		jdk.initVerify(publicKey(d, "rsa", "RSA"));
		jdk.update(DATA);
		assertTrue(jdk.verify(d.signHash("plain", 2, DATA)));
		// Signature.verify resets the verifier, so DATA must be fed again before the second check.
		jdk.update(DATA);
		assertTrue(jdk.verify(d.signHash("sealed", 2, DATA)));
		// A different password must fail to open the sealed blob.
		assertThrows(TacException.class, () -> d.PKCS8ImportKey("wrong", "fedcba9876543210", 5, sealed, true));
	}
}
