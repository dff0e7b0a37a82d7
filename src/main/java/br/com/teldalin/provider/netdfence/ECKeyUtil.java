/*
 * Turns an encoded EC public or private key into JCA key specs by asking the native library for
 * the key's fields as hex strings. Both methods build the same curve, generator, order and
 * cofactor from entries 0 to 6; the public method then reads the point from entries 7 and 8, the
 * private one the scalar from entry 7. Failures surface as ProviderException with the native error
 * text.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

import java.math.BigInteger;
import java.security.ProviderException;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.EllipticCurve;

public class ECKeyUtil {
	
	/**
	 * keyID receives the native status, not an ID: any nonzero value is printed and thrown with
	 * the library's message. On success every entry is parsed base 16, so a string "ff" becomes
	 * 255.
	 */
	static ECPublicKeySpec getDNPubKeySpec(byte[] pubKeyEncoded) {
		int keyID[] = new int[1];
        int keySize[] = new int[1];
        String[] dinKeyInfo = TacNDJavaLib.J_DECPublicKey2Info(pubKeyEncoded,
                pubKeyEncoded.length, 1, keySize, 2, 0, keyID);
        if (0 != keyID[0]) {
            System.out.println("Error in J_DECPublicKey2Info " + keyID[0]);
            throw new ProviderException("Failed to do HSM operation. J_DECPublicKey2Info Error: (" + keyID[0] + ") " + TacNDJavaLib.J_DGetErrorString_Static(keyID[0]));
        }
        
        // Entry 4 becomes the prime field modulus and entries 0 and 1 the curve coefficients;
        // entry 3 is the order and entry 2 the cofactor handed to ECParameterSpec.
        BigInteger p = new BigInteger(dinKeyInfo[4], 16);
        BigInteger a = new BigInteger(dinKeyInfo[0], 16);
        BigInteger b = new BigInteger(dinKeyInfo[1], 16);
        EllipticCurve curve = new EllipticCurve(new ECFieldFp(p), a, b);
        
        BigInteger gX = new BigInteger(dinKeyInfo[5], 16);
        BigInteger gY = new BigInteger(dinKeyInfo[6], 16);
        ECPoint g = new ECPoint(gX,gY);
        
        BigInteger n = new BigInteger(dinKeyInfo[3], 16);
        int h = new BigInteger(dinKeyInfo[2], 16).intValue();
        ECParameterSpec dp = new ECParameterSpec(curve, g, n, h);
            
        BigInteger x = new BigInteger(dinKeyInfo[7], 16);
        BigInteger y = new BigInteger(dinKeyInfo[8], 16);
        ECPoint w = new ECPoint(x, y);
        return new ECPublicKeySpec(w, dp);
    }
	
	/**
	 * Same status handling and domain parameters as the public variant; only entry 7 differs, read
	 * as the private scalar.
	 */
	static ECPrivateKeySpec getDNPrivKeySpec(byte[] privKeyEncoded) {
		int keyID[] = new int[1];
        int keySize[] = new int[1];
        String[] dinKeyInfo = TacNDJavaLib.J_DECPrivateKey2Info(privKeyEncoded,
                privKeyEncoded.length, 1, keySize, 2, 0, keyID);
        if (0 != keyID[0]) {
            System.out.println("Error in J_DECPrivateKey2Info " + keyID[0]);
            throw new ProviderException("Failed to do HSM operation. J_DECPrivateKey2Info Error: (" + keyID[0] + ") " + TacNDJavaLib.J_DGetErrorString_Static(keyID[0]));
        }
        
        BigInteger p = new BigInteger(dinKeyInfo[4], 16);
        BigInteger a = new BigInteger(dinKeyInfo[0], 16);
        BigInteger b = new BigInteger(dinKeyInfo[1], 16);
        EllipticCurve curve = new EllipticCurve(new ECFieldFp(p), a, b);
        
        BigInteger gX = new BigInteger(dinKeyInfo[5], 16);
        BigInteger gY = new BigInteger(dinKeyInfo[6], 16);
        ECPoint g = new ECPoint(gX,gY);
        
        BigInteger n = new BigInteger(dinKeyInfo[3], 16);
        int h = new BigInteger(dinKeyInfo[2], 16).intValue();
        ECParameterSpec dp = new ECParameterSpec(curve, g, n, h);
            
        BigInteger s = new BigInteger(dinKeyInfo[7], 16);
        return new ECPrivateKeySpec(s, dp);
    }
}
