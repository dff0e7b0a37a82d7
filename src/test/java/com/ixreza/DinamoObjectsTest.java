/*
 * Checks HSM objects other than plain keys: a data object written and read back, a map that shows
 * a key under its own name, and a PKCS#12 file imported into the HSM and exported again. Results
 * are checked through the JDK and through the TAC key store of the ND provider, which tac() loads.
 */
package com.ixreza;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;

import br.com.teldalin.TacException;
import br.com.teldalin.provider.netdfence.ND_RSAPrivateKey;
import br.com.teldalin.provider.netdfence.ND_SymKey;
import br.com.teldalin.provider.netdfence.Nd;

class DinamoObjectsTest {
	static final byte[] DATA = "data kept in the HSM".getBytes();

	/**
	 * Nd.setUp is called first so the ND provider is in place for the lookup; the store is loaded
	 * with no stream and no password.
	 */
	static KeyStore tac() throws Exception {
		Nd.setUp();
		KeyStore ks = KeyStore.getInstance("TAC", "ND");
		ks.load(null, null);
		return ks;
	}

	@Test
	void objectsAreWrittenAndReadBack() throws Exception {
		Dinamo d = Hsms.newUser(Hsms.unique("file"), "password1");
		d.writeObject("notes", DATA);
		assertArrayEquals(DATA, d.readObject("notes"));
		// A data object answers getUserKey and getAlgId like a key does, with id 12.
		assertEquals(12, d.getAlgId(d.getUserKey("notes")));
		assertEquals(5004, assertThrows(TacException.class, () -> d.readObject("missing")).getErrorNumber());
	}

	@Test
	void aMapShowsItsKeyUnderTheMapName() throws Exception {
		Dinamo d = Hsms.master();
		String key = Hsms.unique("mapped");
		d.createKey(key, 8, true);
		// The map is named after the key with an m appended; through the ND provider that name
		// yields the key's raw bytes, equal to format-4 export of the key itself.
		d.createMap(key + "m", key, 8, "", 0);
		assertEquals(90, d.getAlgId(d.getUserKey(key + "m")));
		ND_SymKey k = (ND_SymKey) tac().getKey(key + "m", null);
		assertArrayEquals(d.exportKey(key, 4), k.getEncoded());
	}

	@Test
	void pkcs12ImportsAndExports() throws Exception {
		Dinamo d = Hsms.master();
		String name = Hsms.unique("p12");
		KeyPair pair = Certs.rsa();
		X509Certificate cert = new Certs("P12 CA").certify("CN=" + name, pair.getPublic());
		File file = Certs.pkcs12("entry", pair, cert, "secret");

		// importPKCS12 with the wrong file password must throw; PKCS12Import with the right one
		// then stores the key and certificate under name.
		assertThrows(TacException.class, () -> d.importPKCS12(name, "", "wrong", file.getPath(), true));
		d.PKCS12Import(name, "", "secret", file.getPath(), true);
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initVerify(cert);
		s.update(DATA);
		assertTrue(s.verify(d.signHash(name, 4, DATA)));
		KeyStore ks = tac();
		assertTrue(ks.getKey(name, null) instanceof ND_RSAPrivateKey);
		assertEquals(cert, ks.getCertificate(name));

		KeyStore back = KeyStore.getInstance("PKCS12");
		// The exported PKCS#12 is protected by a new password, and its entry carries the HSM name
		// as alias, not the alias entry used in the file.
		back.load(new ByteArrayInputStream(d.exportPKCS12(name, "", "other")), "other".toCharArray());
		assertArrayEquals(pair.getPrivate().getEncoded(), back.getKey(name, "other".toCharArray()).getEncoded());
		assertEquals(cert, back.getCertificate(name));

		// Imported without export and with a separate name for the certificate, which is its own
		// object with id 13; exporting that pair then fails with 5012.
		d.importPKCS12(name + "b", name + "bc", "secret", file.getPath(), false);
		assertEquals(13, d.getAlgId(d.getUserKey(name + "bc")));
		assertEquals(5012, assertThrows(TacException.class, () -> d.exportPKCS12(name + "b", name + "bc", "x"))
				.getErrorNumber());
	}
}
