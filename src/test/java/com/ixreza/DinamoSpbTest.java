/*
 * Tests the SPB functions of a Dinamo session: certificate requests, certificate import and
 * activation, and encoding and decoding messages between two institutions. setUp runs once for the
 * class, making a test CA and two institutions, a and b, each a key whose request the HSM
 * generated and whose CA-issued certificate was imported; all tests share the session d. Messages
 * encoded from a to b must decode with the same pair, and altered or misdirected copies must fail
 * with set SPB error numbers.
 */
package com.ixreza;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.StringReader;
import java.security.KeyPair;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.io.ByteArrayInputStream;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import br.com.teldalin.TacException;
import br.com.teldalin.TacSPBException;

class DinamoSpbTest {
	static Certs ca;
	static Dinamo d;
	static String a;
	static String b;

	@BeforeAll
	static void setUp() throws Exception {
		ca = new Certs("SPB CA");
		d = Hsms.newUser(Hsms.unique("spb"), "password1");
		a = institution("Bank A", "11111111");
		b = institution("Bank B", "22222222");
	}

	/**
	 * The request comes back as ASCII PEM text, which PEMParser turns into a
	 * PKCS10CertificationRequest.
	 */
	static PKCS10CertificationRequest parse(byte[] pem) throws Exception {
		try (PEMParser p = new PEMParser(new StringReader(new String(pem, "US-ASCII")))) {
			return (PKCS10CertificationRequest) p.readObject();
		}
	}

	/** A key made by SPBGenerateCSR whose certificate, issued by the test CA, is imported. */
	static String institution(String name, String ispb) throws Exception {
		String key = Hsms.unique("inst");
		// The CA certifies exactly the subject and public key read from the HSM's request, so the
		// imported certificate belongs to the key the HSM made.
		JcaPKCS10CertificationRequest req = new JcaPKCS10CertificationRequest(
				parse(d.SPBGenerateCSR(name, ispb, "00000000", key, 1, false, null, null)));
		d.SPBImportCertificate(key, ca.certify(req.getSubject(), req.getPublicKey()).getEncoded());
		return key;
	}

	static X509Certificate x509(byte[] der) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
	}

	@Test
	void certificateRequestsCarryTheSubjectDinamoBuilds() throws Exception {
		String key = Hsms.unique("csr");
		PKCS10CertificationRequest req = parse(
				d.SPBGenerateCSR("Bank C", "12345678", "87654321", key, 1, false, "Brasilia", "DF"));
		// The subject is built from the arguments: C=BR and O=ICP-Brasil fixed, ISPB and SISBACEN
		// codes as OUs, the name followed by T001 in CN, then locality and state.
		assertEquals(new X500Name(
				"C=BR,O=ICP-Brasil,OU=ISPB-12345678,OU=SISBACEN-87654321,CN=Bank C T001,L=Brasilia,ST=DF"),
				req.getSubject());
		// The request is signed by its own new key, so it verifies with the public key it carries.
		assertTrue(req.isSignatureValid(new JcaContentVerifierProviderBuilder()
				.build(new JcaPKCS10CertificationRequest(req).getPublicKey())));
		// The two-argument form takes a finished distinguished name and keeps it unchanged.
		PKCS10CertificationRequest plain = parse(d.SPBGenerateCSR(Hsms.unique("csr"), "CN=plain,O=x,C=BR"));
		assertEquals(new X500Name("CN=plain,O=x,C=BR"), plain.getSubject());

		// Each call has one bad argument: a blank name, a seven-digit ISPB, a blank SISBACEN code,
		// or the fifth argument at 0 or 1000; each must throw IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> d.SPBGenerateCSR(" ", "12345678", "1", "k", 1, true, null, null));
		assertThrows(IllegalArgumentException.class, () -> d.SPBGenerateCSR("n", "1234567", "1", "k", 1, true, null, null));
		assertThrows(IllegalArgumentException.class, () -> d.SPBGenerateCSR("n", "12345678", " ", "k", 1, true, null, null));
		assertThrows(IllegalArgumentException.class, () -> d.SPBGenerateCSR("n", "12345678", "1", "k", 0, true, null, null));
		assertThrows(IllegalArgumentException.class, () -> d.SPBGenerateCSR("n", "12345678", "1", "k", 1000, true, null, null));
	}

	@Test
	void certificatesAreImportedReadAndActivated() throws Exception {
		X509Certificate cert = x509(d.SPBGetCertificate(a));
		// Reading the same certificate twice must give equal results.
		assertEquals(cert, x509(d.SPBGetCertificate(a)));
		// Importing a's certificate under b's key is refused with 5030.
		assertEquals(5030, assertThrows(TacException.class, () -> d.SPBImportCertificate(b, cert.getEncoded()))
				.getErrorNumber());

		// After activation the certificate is also found under the name 01@11111111, built from
		// the second and third arguments.
		d.SPBActivateCertificate(a, (byte) 1, "11111111");
		assertEquals(cert, x509(d.SPBGetCertificate("01@11111111")));

		KeyPair pair = Certs.rsa();
		X509Certificate own = ca.certify("CN=from file", pair.getPublic());
		File file = Certs.pkcs12("spb", pair, own, "pw");
		String key = Hsms.unique("p12spb");
		// The certificate read back after SPBImportPKCS12 must equal the one written into the
		// file.
		d.SPBImportPKCS12(key, "pw", file.getPath(), false, 0);
		assertEquals(own, x509(d.SPBGetCertificate(key)));
	}

	@Test
	void messagesEncodedForOneInstitutionDecodeThere() throws Exception {
		// Sizes cover a short message, exactly 65536 bytes and more than that, so behaviour at and
		// past 64 KiB is exercised.
		for (int size : new int[] { 21, 65536, 70000 }) {
			byte[] message = new byte[size];
			for (int i = 0; i < size; i++)
				message[i] = (byte) (i * 31);
			byte[] encoded = d.SPBEncode(a, b, message, (byte) 0);
			// The result is a 588-byte header plus the body padded up to the next multiple of 8,
			// always adding at least one byte: 21 gives 24, 65536 gives 65544, 70000 gives 70008.
			assertEquals(588 + (size / 8 + 1) * 8, encoded.length);
			// The first two bytes hold the header length, 588, big-endian.
			assertEquals(588, ((encoded[0] & 0xFF) << 8) | (encoded[1] & 0xFF));
			assertArrayEquals(message, d.SPBDecode(a, b, encoded, false, false));
		}
	}

	/**
	 * Returns the SPB error number of the TacSPBException that decoding input must throw.
	 */
	static int spbCode(byte[] input, String sender, String dest) {
		return assertThrows(TacSPBException.class, () -> d.SPBDecode(sender, dest, input, false, false))
				.getErrorSPBNumber();
	}

	@Test
	void alteredOrMisdirectedMessagesAreRefused() throws Exception {
		byte[] encoded = d.SPBEncode(a, b, "a message between banks".getBytes(), (byte) 0);
		byte[] body = encoded.clone();
		// Byte 600 lies in the body past the 588-byte header and changing it gives 9911; changing
		// the low length byte gives 9901, and 9 in byte 2 gives 9902.
		body[600] ^= 1;
		assertEquals(9911, spbCode(body, a, b));
		byte[] length = encoded.clone();
		length[1] ^= 1;
		assertEquals(9901, spbCode(length, a, b));
		byte[] version = encoded.clone();
		version[2] = 9;
		assertEquals(9902, spbCode(version, a, b));
		// Encoded from a to b, the message decoded with a wrong destination gives 9908 and with a
		// wrong sender 9910.
		assertEquals(9908, spbCode(encoded, a, a));
		assertEquals(9910, spbCode(encoded, b, b));

		// With neither sender nor destination the body is kept as is: 588 header bytes then the 5
		// message bytes. A destination without a sender is refused with 5023.
		byte[] plain = d.SPBEncode(null, null, "plain".getBytes(), (byte) 0);
		assertEquals(593, plain.length);
		assertEquals("plain", new String(Arrays.copyOfRange(plain, 588, 593)));
		assertEquals(5023, assertThrows(TacException.class, () -> d.SPBEncode(null, b, "x".getBytes(), (byte) 0))
				.getErrorNumber());
	}
}
