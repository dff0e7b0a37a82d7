/*
 * Tests the TAC, TACV and TACCON key stores against a live HSM. Keys, certificates and PKCS#7
 * chains are written directly through a master Dinamo session and then read back through KeyStore.
 * Entries set through one store instance must appear in a freshly loaded one. Deletion in TAC also
 * removes HSM objects, while deletion in TACV removes only the store entry. TACCON takes its
 * credentials from the load password. The shared CA signs every certificate, and Hsms.unique keeps
 * object names from colliding between runs.
 */
package br.com.teldalin.provider.netdfence;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.ProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ixreza.Certs;
import com.ixreza.Dinamo;
import com.ixreza.Hsms;

class KeyStoreTest {
	/**
	 * Test CA created once. It issues every certificate here, and its own certificate ends each
	 * expected chain.
	 */
	static Certs ca;

	@BeforeAll
	static void setUp() throws Exception {
		Nd.setUp();
		ca = new Certs("Test CA");
	}

	/**
	 * TAC and TACV are loaded with no stream and no password. TACCON needs the password form used
	 * further down instead.
	 */
	static KeyStore load(String type) throws Exception {
		KeyStore ks = KeyStore.getInstance(type, "ND");
		ks.load(null, null);
		return ks;
	}

	static KeyPair ndRsa() throws Exception {
		return KeyPairGenerator.getInstance("RSA", "ND").generateKeyPair();
	}

	/**
	 * A set of HSM object names, so tests can check whether a name is present before and after a
	 * change.
	 */
	static Set<String> objects(Dinamo d) throws Exception {
		return new HashSet<>(Arrays.asList(d.listObjects()));
	}

	@Test
	void tacListsKeysAndCertificatesWithTheirChains() throws Exception {
		Dinamo d = Hsms.master();
		String p = Hsms.unique("tac");
		// Objects follow a naming scheme: key p+"r" has its certificate in p+"r_cert" and its
		// PKCS#7 chain in p+"r_chain". The store builds each entry from these.
		d.createKey(p + "r", 5, true);
		d.createKey(p + "e", 30, true);
		d.createKey(p + "a", 7, true);
		d.createKey(p + "h", 94, true);
		X509Certificate trusted = ca.certify("CN=trusted", ca.pair.getPublic());
		d.writeObject(p + "t", trusted.getEncoded());
		X509Certificate leaf = ca.certify("CN=" + p + "r", KeyStoreTest.ndRsa().getPublic());
		d.writeObject(p + "r_cert", leaf.getEncoded());
		d.writeObject(p + "r_chain", CertificateFactory.getInstance("X.509")
				.generateCertPath(Arrays.asList(leaf, ca.cert)).getEncoded("PKCS7"));
		d.createKey(p + "i", 5, true);
		Certs inter = new Certs("Inter CA");
		X509Certificate interCert = ca.certify("CN=Inter CA", inter.pair.getPublic());
		X509Certificate deep = inter.certify("CN=" + p + "i", KeyStoreTest.ndRsa().getPublic());
		d.writeObject(p + "i_cert", deep.getEncoded());
		// This chain object holds [ca, inter] root-first and omits the leaf. The assert at the end
		// expects [deep, interCert, ca.cert], so the store puts the leaf from the _cert object in
		// front.
		d.writeObject(p + "i_chain", CertificateFactory.getInstance("X.509")
				.generateCertPath(Arrays.asList(ca.cert, interCert)).getEncoded("PKCS7"));
		// The master session is closed before the store is loaded, because the store opens its own
		// sessions from the configuration file.
		d.closeSession();

		KeyStore ks = load("TAC");
		assertTrue(ks.getKey(p + "r", null) instanceof ND_RSAPrivateKey);
		assertTrue(ks.getKey(p + "e", null) instanceof ND_ECPrivateKey);
		assertEquals("AES", ks.getKey(p + "a", null).getAlgorithm());
		assertEquals("HmacSHA256", ks.getKey(p + "h", null).getAlgorithm());
		// An object holding only a certificate encoding, with no key of the same name, is read as
		// a certificate entry.
		assertTrue(ks.isCertificateEntry(p + "t"));
		assertEquals(trusted, ks.getCertificate(p + "t"));
		assertArrayEquals(new Certificate[] { leaf, ca.cert }, ks.getCertificateChain(p + "r"));
		assertEquals(leaf, ks.getCertificate(p + "r"));
		assertArrayEquals(new Certificate[] { deep, interCert, ca.cert }, ks.getCertificateChain(p + "i"));
	}

	@Test
	void entriesSetInOneStoreAreSeenByTheNext() throws Exception {
		String alias = Hsms.unique("entry");
		KeyPair pair = ndRsa();
		X509Certificate leaf = ca.certify("CN=" + alias, pair.getPublic());
		KeyStore ks = load("TAC");
		ks.setKeyEntry(alias, pair.getPrivate(), null, new Certificate[] { leaf });
		// Replaces the first chain. It is given root-first but read back as [leaf, ca.cert], so
		// setKeyEntry stores the chain leaf-first.
		ks.setKeyEntry(alias, pair.getPrivate(), null, new Certificate[] { ca.cert, leaf });
		ks.setCertificateEntry(alias + "c", ca.cert);
		// An alias that already holds a key entry cannot be overwritten by a certificate entry.
		assertThrows(KeyStoreException.class, () -> ks.setCertificateEntry(alias, ca.cert));

		// A new instance must find the entries in the HSM, not in the first instance's memory.
		KeyStore again = load("TAC");
		ND_RSAPrivateKey key = (ND_RSAPrivateKey) again.getKey(alias, null);
		// The key read back carries the same HSM key id as the generated key.
		assertEquals(((ND_RSAPrivateKey) pair.getPrivate()).getM_szKeyId(), key.getM_szKeyId());
		assertArrayEquals(new Certificate[] { leaf, ca.cert }, again.getCertificateChain(alias));
		assertTrue(again.isKeyEntry(alias));
		assertTrue(again.isCertificateEntry(alias + "c"));
		assertEquals(ca.cert, again.getCertificate(alias + "c"));
	}

	@Test
	void deletingAnEntryRemovesItsObjectsOnlyInTac() throws Exception {
		Dinamo d = Hsms.master();
		String alias = Hsms.unique("del");
		KeyPair pair = ndRsa();
		String keyId = ((ND_RSAPrivateKey) pair.getPrivate()).getM_szKeyId();
		KeyStore tac = load("TAC");
		Certificate[] chain = { ca.certify("CN=x", pair.getPublic()) };
		tac.setKeyEntry(alias, pair.getPrivate(), null, chain);
		tac.setKeyEntry(alias + "v", pair.getPrivate(), null, chain);
		Set<String> before = objects(d);
		// As master sees them, each setKeyEntry leaves an object under its alias, and the
		// generated key stays under its own id.
		assertTrue(before.containsAll(Arrays.asList(alias, alias + "v", keyId)));
		int size = tac.size();
		assertEquals(size, Collections.list(tac.aliases()).size());
		assertNotNull(tac.getCreationDate(alias));

		KeyStore tacv = load("TACV");
		assertTrue(tacv.containsAlias(alias + "v"));
		// Deleting through TACV removes the entry from that store, but the HSM object alias+"v"
		// remains.
		tacv.deleteEntry(alias + "v");
		assertFalse(tacv.containsAlias(alias + "v"));
		assertTrue(objects(d).contains(alias + "v"));

		List<String> chains = new java.util.ArrayList<>();
		// Collects, before the delete, the objects whose algorithm id is 14. The delete below must
		// remove exactly one of them.
		for (String name : before)
			if (d.getAlgId(d.getUserKey(name)) == 14)
				chains.add(name);
		// Deleting through TAC removes the alias object and the key it refers to, as the next
		// asserts show.
		tac.deleteEntry(alias);
		Set<String> after = objects(d);
		assertFalse(after.contains(alias));
		assertFalse(after.contains(keyId));
		assertEquals(1, chains.stream().filter(c -> !after.contains(c)).count());
		assertFalse(tac.containsAlias(alias));
		assertFalse(tac.isKeyEntry(alias));
		assertEquals(size - 1, tac.size());

		String user = Hsms.unique("ns");
		Dinamo u = Hsms.newUser(user, "password1");
		u.createKey("k", 7, true);
		u.createMap("m", "k", 7, "", 0);
		// A "user/m" alias reaches another user's objects. Deleting map m also removes key k,
		// which leaves that user with no objects at all.
		tac.deleteEntry(user + "/m");
		assertTrue(objects(u).isEmpty());
	}

	@Test
	void tacconOpensItsSessionsAsTheUserItIsGiven() throws Exception {
		String user = Hsms.unique("con");
		Dinamo d = Hsms.newUser(user, "password1");
		d.createKey("mine", 7, true);
		KeyStore ks = KeyStore.getInstance("TACCON", "ND");
		// The password has the form user:password@address, and the store opens its session as that
		// user, so only the user's key "mine" is listed.
		ks.load(null, (user + ":password1@127.0.0.1").toCharArray());
		assertEquals(Collections.singletonList("mine"), Collections.list(ks.aliases()));

		// Malformed strings: no colon, no address, an empty user and an empty password. Each one
		// fails with the same IOException message.
		for (String bad : new String[] { "nocolon", user + ":password1", ":password1@127.0.0.1",
				user + ":@127.0.0.1" }) {
			IOException e = assertThrows(IOException.class,
					() -> KeyStore.getInstance("TACCON", "ND").load(null, bad.toCharArray()));
			assertEquals("Invalid password parameter.", e.getMessage());
		}
		// A well-formed string with the wrong password gets past parsing and fails with a
		// ProviderException instead.
		assertThrows(ProviderException.class, () -> KeyStore.getInstance("TACCON", "ND").load(null,
				(user + ":wrong@127.0.0.1").toCharArray()));
	}

	@Test
	void configurationFileRoundTrips() throws Exception {
		// Works on the shared configuration object, so the finally block must restore it for the
		// other tests in the same JVM.
		ConfigurationBag cfg = ConfigurationBag.getInstance(false);
		String original = cfg.getConfFile();
		File other = new File(new File(original).getParentFile(), "Other.ND");
		try {
			cfg.setConfFile(other.getPath());
			cfg.setLogFile(new File(other.getParentFile(), "other.log").getPath());
			cfg.setLogLevel(ConfigurationBag.LOG_ERROR);
			cfg.setUseTls(false);
			cfg.setM_bExportSubjectPublicKey(true);
			cfg.Save();
			// Clears the path and the log level in memory. The asserts that follow show Load
			// taking the file named by the system property and restoring the saved values.
			cfg.setConfFile(null);
			cfg.setLogLevel(0);
			System.setProperty("dinamo.hsm.configfile", other.getPath());
			cfg.Load();
			assertEquals(other.getPath(), cfg.getConfFile());
			// Address, user and password were never set in this test. They come from the values
			// Nd.setUp left in the shared object, which Save wrote out again.
			assertEquals("127.0.0.1", cfg.getAddress());
			assertEquals("master", cfg.getUser());
			assertEquals("12345678", cfg.getPassword());
			assertEquals(new File(other.getParentFile(), "other.log").getPath(), cfg.getLogFile());
			assertEquals(ConfigurationBag.LOG_ERROR, cfg.getLogLevel());
			assertFalse(cfg.isUseTls());
			assertTrue(cfg.isM_bExportSubjectPublicKey());
		} finally {
			// Points the property and the path back at the original file and reloads it. The
			// export flag is then reset in memory.
			System.setProperty("dinamo.hsm.configfile", original);
			cfg.setConfFile(original);
			cfg.Load();
			cfg.setM_bExportSubjectPublicKey(false);
		}
	}
}
