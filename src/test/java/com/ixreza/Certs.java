package com.ixreza;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Test helper: a certificate authority made in the test, which certifies any public key. */
public final class Certs {
	private static final AtomicLong serial = new AtomicLong(System.currentTimeMillis());
	public final KeyPair pair;
	public final X509Certificate cert;

	public Certs(String name) throws Exception {
		pair = rsa();
		cert = issue(new X500Name("CN=" + name), pair.getPublic(), new X500Name("CN=" + name), pair.getPrivate());
	}

	/** A new RSA key pair of 2048 bits, made outside the HSM. */
	public static KeyPair rsa() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		return g.generateKeyPair();
	}

	/** A PKCS#12 file, deleted on exit, that holds the private key and its certificate under the alias. */
	public static File pkcs12(String alias, KeyPair pair, X509Certificate cert, String password) throws Exception {
		KeyStore p12 = KeyStore.getInstance("PKCS12");
		p12.load(null, null);
		p12.setKeyEntry(alias, pair.getPrivate(), password.toCharArray(), new Certificate[] { cert });
		File file = File.createTempFile(alias, ".p12");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			p12.store(out, password.toCharArray());
		}
		return file;
	}

	/** A certificate for the given subject and public key, signed by this authority. */
	public X509Certificate certify(String subject, PublicKey key) throws Exception {
		return certify(new X500Name(subject), key);
	}

	public X509Certificate certify(X500Name subject, PublicKey key) throws Exception {
		return issue(subject, key, X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()), pair.getPrivate());
	}

	private static X509Certificate issue(X500Name subject, PublicKey key, X500Name issuer, PrivateKey signer)
			throws Exception {
		Date now = new Date();
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer,
				BigInteger.valueOf(serial.incrementAndGet()), new Date(now.getTime() - 60000L),
				new Date(now.getTime() + 86400000L), subject, key);
		return new JcaX509CertificateConverter()
				.getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)));
	}
}
