/*
 * Registers the "ND" provider once per JVM. The synchronized setUp saves and loads a master
 * configuration from the file named by dinamo.hsm.configfile, adds the provider, and sets the
 * ready flag so that later calls return at once.
 */
package br.com.teldalin.provider.netdfence;

import java.security.Provider;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/** Test helper: registers the "ND" provider once, with a configuration file for master. */
public final class Nd {
	public static final Provider BC = new BouncyCastleProvider();
	private static boolean ready;

	private Nd() {
	}

	public static synchronized void setUp() throws Exception {
		if (ready)
			return;
		ConfigurationBag cfg = ConfigurationBag.getInstance(false);
		cfg.setConfFile(System.getProperty("dinamo.hsm.configfile"));
		cfg.setAddress("127.0.0.1");
		cfg.setUser("master");
		cfg.setPassword("12345678");
		cfg.Save();
		cfg.Load();
		Security.addProvider(new NDProvider());
		ready = true;
	}
}
