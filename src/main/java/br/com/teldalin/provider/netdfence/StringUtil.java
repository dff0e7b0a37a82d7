/*
 * Static hex formatting of bytes, plus an instance helper that builds a random-looking name from
 * an MD5 digest.
 */
package br.com.teldalin.provider.netdfence;

import java.security.MessageDigest;
import java.util.Date;
import java.util.Random;

public class StringUtil {
	public static String ByteToHexaString(byte[] vBytes) {
		StringBuffer szTemp = new StringBuffer();

		for (int n = 0; n < vBytes.length; n++) {
			// High nibble masked and shifted back, e.g. byte -1 gives 0xF0 | 0x0F = "ff"; a zero
			// high nibble gets a leading '0' so 0x0A prints "0a".
			int nTByte = ((vBytes[n] >> 4) & 0x0F) << 4;
			int nBTemp = vBytes[n] & 0x0F;

			if (nTByte == 0)
				szTemp.append('0');
			szTemp.append(Integer.toHexString(nTByte | nBTemp));
		}

		return szTemp.toString();
	}

	/**
	 * Seeds Random from time, the key and this object, then digests key, date and 64 random bytes;
	 * the 32 hex chars are cut to 16 plus "JCA", giving 19 chars, or "" on any exception.
	 */
	public String GenRandKeyNameString(String sKey) {
		Random randomizer;
		byte[] rBuff = new byte[64];

		randomizer = new Random();
		long lSeed = (new Date()).getTime() + sKey.hashCode() + hashCode();
		randomizer.setSeed(lSeed);
		String szHashData = "";

		randomizer.nextBytes(rBuff);

		try {
			MessageDigest oDigestor = MessageDigest.getInstance("MD5", "SUN");
			oDigestor.update(sKey.getBytes());
			oDigestor.update((new Date()).toString().getBytes());
			oDigestor.update(rBuff);
			szHashData = ByteToHexaString(oDigestor.digest());

			szHashData = szHashData.substring(0, szHashData.length() - 3
					- 13)
					+ "JCA";

		} catch (Exception xNSA) {
		}
		return szHashData;
	}
}
