package com.ixreza;

import java.util.concurrent.atomic.AtomicInteger;

/** Test helper: sessions on the stand-in HSM and unique names, since one HSM serves every test. */
public final class Hsms {
	public static final String ADDRESS = "127.0.0.1";
	public static final String MASTER = "master";
	public static final String MASTER_PASSWORD = "12345678";
	private static final AtomicInteger counter = new AtomicInteger();

	private Hsms() {
	}

	public static String unique(String prefix) {
		return prefix + counter.incrementAndGet();
	}

	public static Dinamo master() throws Exception {
		Dinamo d = new Dinamo();
		d.openSession(ADDRESS, MASTER, MASTER_PASSWORD);
		return d;
	}

	/** The handles the stand-in HSM holds open, to show that a call releases what it takes. */
	public static int handles() {
		synchronized (standin.Hsm.class) {
			return standin.Hsm.handles.size();
		}
	}

	/** A new user with its own open session. */
	public static Dinamo newUser(String name, String password) throws Exception {
		Dinamo m = master();
		m.createUser(name, password, 0);
		m.closeSession();
		Dinamo d = new Dinamo();
		d.openSession(ADDRESS, name, password);
		return d;
	}
}
