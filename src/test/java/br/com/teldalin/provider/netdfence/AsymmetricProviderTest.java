/*
 * Tests the provider's RSA and EC services on a live HSM by checking each result against the JDK
 * or Bouncy Castle. One RSA pair and one EC pair are generated once in setUp and shared by the
 * tests. Each ND public key is re-parsed from its X.509 encoding before another provider uses it.
 * The tests check signatures in both directions, RSA encryption and unwrapping, ECDH secrets, BER
 * string encodings and the EC key factory. Nd.setUp must run first, because every "ND" lookup
 * depends on the provider being registered.
 */
package br.com.teldalin.provider.netdfence;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class AsymmetricProviderTest {
	/**
	 * 54 ASCII bytes, which is small enough for PKCS#1 encryption even under the 1152-bit key used
	 * below (144-byte modulus, at most 133 bytes of data).
	 */
	static final byte[] DATA = "A message to be signed by a key that lives in the HSM.".getBytes();
	/**
	 * Shared pairs held in the HSM: RSA with a 2048-bit modulus and EC on secp256r1, both built
	 * once in setUp.
	 */
	static KeyPair rsa;
	static KeyPair ec;

	@BeforeAll
	static void setUp() throws Exception {
		Nd.setUp();
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "ND");
		g.initialize(2048);
		rsa = g.generateKeyPair();
		g = KeyPairGenerator.getInstance("EC", "ND");
		g.initialize(new ECGenParameterSpec("secp256r1"));
		ec = g.generateKeyPair();
	}

	/**
	 * Re-parses an ND public key through Bouncy Castle from its X.509 encoding. This proves that
	 * getEncoded yields a standard SubjectPublicKeyInfo and gives other providers a key object of
	 * their own type.
	 */
	static PublicKey jdkCopy(PublicKey k) throws Exception {
		return KeyFactory.getInstance(k.getAlgorithm(), Nd.BC).generatePublic(new X509EncodedKeySpec(k.getEncoded()));
	}

	@Test
	void keyPairGeneratorsMakeHsmKeysWithReadablePublicKeys() throws Exception {
		// Without initialize the RSA generator falls back to a default size, and the next line
		// asserts it is a 1024-bit modulus.
		KeyPair byDefault = KeyPairGenerator.getInstance("RSA", "ND").generateKeyPair();
		assertTrue(byDefault.getPrivate() instanceof ND_RSAPrivateKey);
		assertEquals(1024, ((RSAPublicKey) jdkCopy(byDefault.getPublic())).getModulus().bitLength());
		assertEquals(2048, ((RSAPublicKey) KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(rsa.getPublic().getEncoded()))).getModulus().bitLength());

		KeyPairGenerator g = KeyPairGenerator.getInstance("EC", "ND");
		// With no initialize call the EC generator yields a 256-bit group order. After
		// initialize(384) it yields a 384-bit order, so a size alone selects a curve.
		assertEquals(256, ((ECPublicKey) g.generateKeyPair().getPublic()).getParams().getOrder().bitLength());
		g.initialize(384);
		assertEquals(384, ((ECPublicKey) g.generateKeyPair().getPublic()).getParams().getOrder().bitLength());
		g.initialize(new ECGenParameterSpec("brainpoolP256r1"));
		ND_ECPublicKey brainpool = (ND_ECPublicKey) g.generateKeyPair().getPublic();
		ECPublicKey parsed = (ECPublicKey) jdkCopy(brainpool);
		// The brainpool key's point, curve and generator must equal what Bouncy Castle parses from
		// its encoding, so the curve parameters are encoded in full.
		assertEquals(parsed.getW(), brainpool.getW());
		assertEquals(parsed.getParams().getCurve(), brainpool.getParams().getCurve());
		assertEquals(parsed.getParams().getGenerator(), brainpool.getParams().getGenerator());
		assertEquals(44, brainpool.getM_nAlgId());
		assertThrows(InvalidAlgorithmParameterException.class,
				() -> KeyPairGenerator.getInstance("EC", "ND").initialize(new ECGenParameterSpec("nocurve")));
		// A 3072-bit size is refused even though the smaller sizes 1152, 1408 and 1984 are
		// accepted in the test below.
		assertThrows(InvalidParameterException.class, () -> KeyPairGenerator.getInstance("RSA", "ND").initialize(3072));
	}

	@ParameterizedTest
	@ValueSource(strings = { "MD5withRSA", "SHA1withRSA", "SHA256withRSA", "SHA384withRSA", "SHA512withRSA",
			"SHA1withECDSA", "SHA256withECDSA", "SHA384withECDSA", "SHA512withECDSA" })
	void signaturesVerifyHereAndWithTheJdk(String alg) throws Exception {
		// Names ending in "RSA" use the RSA pair. The ECDSA names end in "DSA", so they fall
		// through to the EC pair.
		KeyPair pair = alg.endsWith("RSA") ? rsa : ec;
		Signature nd = Signature.getInstance(alg, "ND");
		nd.initSign(pair.getPrivate());
		nd.update("abandoned".getBytes());
		// The second initSign must discard the "abandoned" bytes. Otherwise the signature would
		// cover them and every verify below would fail.
		nd.initSign(pair.getPrivate());
		// Splitting the data over two updates checks that the input is buffered across calls
		// before signing.
		nd.update(DATA, 0, 10);
		nd.update(DATA, 10, DATA.length - 10);
		byte[] signature = nd.sign();

		nd.initVerify(pair.getPublic());
		nd.update(DATA);
		assertTrue(nd.verify(signature));
		// A copy built by the default JDK KeyFactory shows that the ND verifier also accepts
		// public keys from other providers.
		PublicKey foreign = KeyFactory.getInstance(pair.getPublic().getAlgorithm())
				.generatePublic(new X509EncodedKeySpec(pair.getPublic().getEncoded()));
		nd.initVerify(foreign);
		nd.update(DATA);
		assertTrue(nd.verify(signature));
		nd.initVerify(foreign);
		// Only the first 5 bytes are fed, so the same signature must now fail to verify.
		nd.update(Arrays.copyOf(DATA, 5));
		assertFalse(nd.verify(signature));

		// The JDK's own verifier accepts the ND signature, so its format is the standard one for
		// that algorithm.
		Signature jdk = Signature.getInstance(alg);
		jdk.initVerify(foreign);
		jdk.update(DATA);
		assertTrue(jdk.verify(signature));
	}

	@Test
	void berStringsCountTheirEncodedBytes() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// "Ação" is 6 bytes in UTF-8: A 1, ç 2, ã 2, o 1. Each encoding is therefore a tag, a
		// length byte of 6 and 6 content bytes, 8 bytes in all. The first starts with tag 4. Three
		// encodings give 24 bytes, and their length bytes sit at indexes 1, 9 and 17.
		BER.Encode(out, "Ação");
		BER.EncodePrintableString(out, "Ação");
		BER.EncodeIA5String(out, "Ação");
		byte[] b = out.toByteArray();
		assertArrayEquals(new byte[] { 4, 6, 'A', (byte) 0xC3, (byte) 0xA7, (byte) 0xC3, (byte) 0xA3, 'o' }, Arrays.copyOf(b, 8));
		assertEquals(24, b.length);
		assertEquals(6, b[9]);
		assertEquals(6, b[17]);
	}

	@Test
	void rsaCipherDecryptsWhatThePublicKeyEncrypts() throws Exception {
		// A 48-byte secret, the size of a TLS RSA premaster secret, so the unwrap below can return
		// it as one.
		byte[] secret = Arrays.copyOf(DATA, 48);
		// Encrypts once with the ND public key and once with a SunRsaSign copy of it. Both results
		// must decrypt under the HSM private key.
		for (PublicKey pub : new PublicKey[] { rsa.getPublic(), KeyFactory.getInstance("RSA", "SunRsaSign")
				.generatePublic(new X509EncodedKeySpec(rsa.getPublic().getEncoded())) }) {
			Cipher enc = Cipher.getInstance("RSA", "ND");
			enc.init(Cipher.ENCRYPT_MODE, pub);
			byte[] c = enc.doFinal(secret);
			Cipher dec = Cipher.getInstance("RSA", "ND");
			dec.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
			assertArrayEquals(secret, dec.doFinal(c));
			// Unwrapping under the name "TlsRsaPremasterSecret" returns an
			// ND_TlsRsaPremasterSecret, whose encoding is the decrypted plaintext.
			dec.init(Cipher.UNWRAP_MODE, rsa.getPrivate());
			Key k = dec.unwrap(c, "TlsRsaPremasterSecret", Cipher.SECRET_KEY);
			assertTrue(k instanceof ND_TlsRsaPremasterSecret);
			assertArrayEquals(secret, k.getEncoded());
		}
	}

	@Test
	void aNewInitDropsTheBytesOfAnEarlierRsaUpdate() throws Exception {
		Cipher enc = Cipher.getInstance("RSA", "ND");
		enc.init(Cipher.ENCRYPT_MODE, rsa.getPublic());
		enc.update("abandoned-".getBytes());
		// Re-initializing must drop the buffered "abandoned-" bytes. Otherwise decryption would
		// yield "abandoned-hi" instead of "hi".
		enc.init(Cipher.ENCRYPT_MODE, rsa.getPublic());
		byte[] c = enc.doFinal("hi".getBytes());
		Cipher dec = Cipher.getInstance("RSA", "ND");
		dec.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
		assertArrayEquals("hi".getBytes(), dec.doFinal(c));
	}

	@ParameterizedTest
	@ValueSource(ints = { 1152, 1408, 1984 })
	void rsaKeysOfTheOddSizesEncryptAndDecrypt(int bits) throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "ND");
		g.initialize(bits);
		KeyPair pair = g.generateKeyPair();
		Cipher enc = Cipher.getInstance("RSA", "ND");
		enc.init(Cipher.ENCRYPT_MODE, pair.getPublic());
		byte[] c = enc.doFinal("hi".getBytes());
		assertEquals(bits / 8, c.length);
		// SunJCE PKCS#1 encryption under the same public key must decrypt in the HSM, which shows
		// that the padding is compatible in that direction too.
		Cipher jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
		jdk.init(Cipher.ENCRYPT_MODE, jdkCopy(pair.getPublic()));
		Cipher dec = Cipher.getInstance("RSA", "ND");
		dec.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		assertArrayEquals("hi".getBytes(), dec.doFinal(c));
		// Re-initialized before the second decryption so that it starts from a fresh state.
		dec.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		assertArrayEquals(DATA, dec.doFinal(jdk.doFinal(DATA)));
	}

	@ParameterizedTest
	@ValueSource(strings = { "secp256r1", "brainpoolP384r1" })
	void ecdhGivesBothSidesTheSameSecret(String curve) throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("EC", "ND");
		g.initialize(new ECGenParameterSpec(curve));
		KeyPair mine = g.generateKeyPair();
		// The peer pair comes from Bouncy Castle, so each side mixes an ND key with a foreign one.
		KeyPairGenerator peerGen = KeyPairGenerator.getInstance("EC", Nd.BC);
		peerGen.initialize(new ECGenParameterSpec(curve));
		KeyPair peer = peerGen.generateKeyPair();

		KeyAgreement nd = KeyAgreement.getInstance("ECDH", "ND");
		nd.init(mine.getPrivate());
		nd.doPhase(peer.getPublic(), true);
		KeyAgreement other = KeyAgreement.getInstance("ECDH", Nd.BC);
		other.init(peer.getPrivate());
		// Bouncy Castle receives a re-parsed copy of the ND public key. Both sides must then
		// derive byte-identical secrets.
		other.doPhase(jdkCopy(mine.getPublic()), true);
		assertArrayEquals(other.generateSecret(), nd.generateSecret());
	}

	@Test
	void ecKeyFactoryReadsEncodedPublicKeys() throws Exception {
		KeyFactory f = KeyFactory.getInstance("EC", "ND");
		// Parsing an encoded public key yields an ND_ECPublicKey with algorithm id 30. Arbitrary
		// bytes such as DATA raise InvalidKeySpecException.
		PublicKey k = f.generatePublic(new X509EncodedKeySpec(ec.getPublic().getEncoded()));
		assertTrue(k instanceof ND_ECPublicKey);
		assertEquals(30, ((ND_ECPublicKey) k).getM_nAlgId());
		assertThrows(InvalidKeySpecException.class, () -> f.generatePublic(new X509EncodedKeySpec(DATA)));
	}

	@Test
	void onlyAnExportableEcKeyShowsItsPrivateValue() throws Exception {
		// A private key built from these constructor arguments has a PKCS#8 encoding that the JDK
		// parses, and the scalar S matches on both sides.
		ND_ECPrivateKey open = new ND_ECPrivateKey(new StringUtil().GenRandKeyNameString("exp"), 30, 1, null);
		ECPrivateKey parsed = (ECPrivateKey) KeyFactory.getInstance("EC")
				.generatePrivate(new PKCS8EncodedKeySpec(open.getEncoded()));
		assertEquals(parsed.getS(), open.getS());
		// Signs with the JDK copy of the private key and verifies with the matching ND public key,
		// which proves the two halves form one pair.
		ECPublicKey pub = (ECPublicKey) new ND_ECPublicKey(open.getM_Pubkey(), 30);
		Signature s = Signature.getInstance("SHA256withECDSA");
		s.initSign(parsed);
		s.update(DATA);
		byte[] sig = s.sign();
		s.initVerify(jdkCopy(pub));
		s.update(DATA);
		assertTrue(s.verify(sig));

		// The HSM-generated pair from setUp gives an empty private encoding and an S of zero, so
		// its private value never leaves through these calls.
		assertEquals(0, ec.getPrivate().getEncoded().length);
		assertEquals(0, ((ECPrivateKey) ec.getPrivate()).getS().signum());
	}
}
