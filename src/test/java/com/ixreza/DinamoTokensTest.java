/*
 * Covers ways into the HSM other than a password alone: access tokens a user issues, OATH codes
 * bound to a user's login, and OATH blobs the HSM checks and returns updated without storing them
 * for the user. Tokens are used through Dinamo sessions and through the ND provider's key stores.
 * Codes come from Otp.hotp and Otp.totp on the same seed the HSM holds, so its answers can be
 * predicted.
 */
package com.ixreza;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import br.com.teldalin.TacAccessToken;
import br.com.teldalin.TacException;
import br.com.teldalin.provider.netdfence.ConfigurationBag;
import br.com.teldalin.provider.netdfence.Nd;

class DinamoTokensTest {
	static final byte[] RFC_SEED = "12345678901234567890".getBytes();

	/**
	 * Opens a session with the token in place of a name and password, on port 4433.
	 */
	static Dinamo byToken(TacAccessToken t) throws Exception {
		Dinamo d = new Dinamo();
		d.openSession(Hsms.ADDRESS, t, 4433, 0);
		return d;
	}

	@Test
	void accessTokensOpenSessionsUntilRevokedOrExpired() throws Exception {
		String user = Hsms.unique("tok");
		Dinamo d = Hsms.newUser(user, "password1");
		d.createKey("k", 7, true);
		long now = System.currentTimeMillis() / 1000;
		TacAccessToken t = d.issueAToken(3600);
		assertEquals(user, t.getStrUserName());
		// Expiration is in seconds since the epoch, like now; two seconds of slack allow for the
		// time between reading the clock and issuing.
		assertTrue(Math.abs(t.getExpiration() - (now + 3600)) <= 2);
		// A token rebuilt from its full bytes refuses setKey and setSignature and keeps the same
		// token part.
		TacAccessToken copy = new TacAccessToken(t.getFullAToken());
		assertThrows(TacException.class, () -> copy.setKey(new byte[16]));
		assertThrows(TacException.class, () -> copy.setSignature(new byte[16]));
		assertArrayEquals(t.getAToken(), copy.getAToken());

		assertEquals(Arrays.asList("k"), Arrays.asList(byToken(t).listObjects()));
		// A session also opens from the full bytes, from the token with three flags, or from the
		// token part only.
		new Dinamo().openSession(Hsms.ADDRESS, t.getFullAToken(), 4433, 0);
		new Dinamo().openSession(Hsms.ADDRESS, t, 4433, true, true, true);
		new Dinamo().openSession(Hsms.ADDRESS, t.getAToken(), 4433, false, false, false);
		assertTrue(Arrays.stream(d.listAToken()).anyMatch(x -> Arrays.equals(x.getFullAToken(), t.getFullAToken())));

		// Once revoked the token is refused with 5002 and no longer listed; the list is empty
		// because t was the only one.
		d.revokeAToken(t);
		assertEquals(5002, assertThrows(TacException.class, () -> byToken(t)).getErrorNumber());
		assertEquals(0, d.listAToken().length);

		// -1 gives a token that never expires, reported with expiration -1.
		TacAccessToken forever = d.issueAToken(-1);
		assertEquals(-1, forever.getExpiration());
		byToken(forever).closeSession();
		TacAccessToken brief = d.issueAToken(1);
		byToken(brief).closeSession();
		// Waiting just over two seconds lets the one-second token expire, after which it is
		// refused.
		Thread.sleep(2100);
		assertThrows(TacException.class, () -> byToken(brief));
	}

	@Test
	void theProviderReachesTheHsmWithAToken() throws Exception {
		Nd.setUp();
		String user = Hsms.unique("jtok");
		Dinamo d = Hsms.newUser(user, "password1");
		d.createKey("own", 7, true);
		TacAccessToken t = d.issueAToken(3600);
		KeyStore ks = KeyStore.getInstance("TACCON", "ND");
		// The TACCON store takes the Base64 full token and the HSM address joined by @ as its load
		// password, and lists the user's objects.
		ks.load(null, (Base64.getEncoder().encodeToString(t.getFullAToken()) + "@127.0.0.1").toCharArray());
		assertEquals(Collections.singletonList("own"), Collections.list(ks.aliases()));

		// The provider settings move to a separate file holding the token; finally restores the
		// original file so later tests read the old settings.
		ConfigurationBag cfg = ConfigurationBag.getInstance(false);
		String original = cfg.getConfFile();
		try {
			cfg.setConfFile(original + ".token");
			cfg.setAccessToken(t.getFullAToken());
			cfg.Save();
			cfg.Load();
			assertTrue(cfg.isUseAccessToken());
			KeyStore tac = KeyStore.getInstance("TAC", "ND");
			tac.load(null, null);
			assertEquals(Collections.singletonList("own"), Collections.list(tac.aliases()));
		} finally {
			cfg.setConfFile(original);
			cfg.Load();
		}
	}

	@Test
	void assignedOathTokensOpenOtpSessions() throws Exception {
		String user = Hsms.unique("otp");
		Hsms.newUser(user, "password1").closeSession();
		Dinamo m = Hsms.master();
		byte[] seed = "a seed of twenty byt".getBytes();
		m.assignUserOATHHotp(user, seed);
		// The first code of the seed opens one session; reusing it is refused with 5002, and a
		// wrong code or one far ahead of the counter is refused too.
		new Dinamo().openSession(Hsms.ADDRESS, user, "password1", Otp.hotp(seed, 0));
		assertEquals(5002, assertThrows(TacException.class,
				() -> new Dinamo().openSession(Hsms.ADDRESS, user, "password1", Otp.hotp(seed, 0))).getErrorNumber());
		assertThrows(TacException.class, () -> new Dinamo().openSession(Hsms.ADDRESS, user, "password1", "000000"));
		assertThrows(TacException.class,
				() -> new Dinamo().openSession(Hsms.ADDRESS, user, "password1", Otp.hotp(seed, 60)));
		// Resynchronising with consecutive codes 50 and 51 moves the counter so 52 is accepted;
		// after unassigning, codes are refused.
		m.resynchUserOATH(user, Otp.hotp(seed, 50), Otp.hotp(seed, 51));
		new Dinamo().openSession(Hsms.ADDRESS, user, "password1", Otp.hotp(seed, 52));
		m.unassignUserOATH(user);
		assertThrows(TacException.class,
				() -> new Dinamo().openSession(Hsms.ADDRESS, user, "password1", Otp.hotp(seed, 53)));

		// The same user then gets a TOTP seed and a current code is accepted.
		m.assignUserOATHTotp(user, seed);
		new Dinamo().openSession(Hsms.ADDRESS, user, "password1", Otp.totp(seed, 30));
	}

	@Test
	void oathBlobsCarryTheirSeedAndCounter() throws Exception {
		Dinamo d = Hsms.master();
		// Each check returns a new blob with its counter moved on; the used code is refused
		// against that blob with 5002.
		byte[] blob = d.generateOATHHotpBlob("alice");
		byte[] seed = d.getOATHSeed("alice", blob);
		assertEquals(20, seed.length);
		byte[] next = d.checkOATHBlobOTP("alice", Otp.hotp(seed, 0), blob);
		assertEquals(5002, assertThrows(TacException.class,
				() -> d.checkOATHBlobOTP("alice", Otp.hotp(seed, 0), next)).getErrorNumber());
		// resyncOATHBlobOTP takes two consecutive codes and returns a blob that accepts the next;
		// the blob is bound to alice, so bob is refused.
		byte[] synced = d.resyncOATHBlobOTP("alice", Otp.hotp(seed, 40), Otp.hotp(seed, 41), next);
		d.checkOATHBlobOTP("alice", Otp.hotp(seed, 42), synced);
		assertThrows(TacException.class, () -> d.checkOATHBlobOTP("bob", Otp.hotp(seed, 42), synced));

		// Importing RFC_SEED keeps it as given, and 755224 then 287082 are accepted in turn, each
		// check using the blob returned by the one before.
		byte[] rfc = d.importOATHHotpBlob("alice", RFC_SEED);
		assertArrayEquals(RFC_SEED, d.getOATHSeed("alice", rfc));
		rfc = d.checkOATHBlobOTP("alice", "755224", rfc);
		d.checkOATHBlobOTP("alice", "287082", rfc);

		byte[] totp = d.generateOATHTotpBlob("alice");
		d.checkOATHBlobOTP("alice", Otp.totp(d.getOATHSeed("alice", totp), 30), totp);
		d.checkOATHBlobOTP("alice", Otp.totp(RFC_SEED, 30), d.importOATHTotpBlob("alice", RFC_SEED));
	}
}
