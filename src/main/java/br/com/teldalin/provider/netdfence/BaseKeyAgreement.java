/*
 * Performs an elliptic-curve Diffie-Hellman agreement in which the private key never leaves the
 * native library. engineInit accepts only an ND_ECPrivateKey and keeps it. engineDoPhase checks
 * that the peer key is EC and stores it, so the calls must come in the order init, doPhase, then
 * generateSecret. Both byte-producing generateSecret variants open a fresh NDSession and pass the
 * private key's id and the peer's encoded key to J_DGenEcdhKey, which writes the secret into a
 * 2048-byte buffer. The variant taking an algorithm name always throws NoSuchAlgorithmException.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;

//
// Implements BaseKeyAgreement Class
//
public class BaseKeyAgreement extends KeyAgreementSpi
{

	/**
	 * Null until engineInit succeeds; engineDoPhase refuses to run while it is null.
	 */
	ND_ECPrivateKey 				m_ecPriKey; // to be set at init phase
	/**
	 * Non-null only after a successful engineDoPhase, which implies m_ecPriKey is set too, so the
	 * generate methods check just this field.
	 */
	Key 						m_ecPeerPubKey;

	TacNDJavaLib m_ndFence = new TacNDJavaLib();


	public BaseKeyAgreement() {
		super();
		m_ecPriKey = null;
		m_ecPeerPubKey = null;
	}

	// The following methods are the ones derived from the SPI class

	protected Key engineDoPhase(Key m_ecPeerPubKey, boolean lastPhase) throws InvalidKeyException,IllegalStateException 
	{
		// The parameter shadows the field, so the checks below test the argument and only the
		// this-qualified assignment stores it. lastPhase is ignored, and null is always returned
		// because there is a single phase.
		Log.LogDebugMessage("key: " + m_ecPeerPubKey + "lastPhase: " + lastPhase, "BaseKeyAgreement.engineDoPhase");

		// check if required parameters are defined
		if (null == m_ecPriKey)
			throw new IllegalStateException("This instance was not properly initialized. EC private key not initialized.");

		// An exact, case-sensitive match is required; for example, "ec" is rejected.
		if (0 != m_ecPeerPubKey.getAlgorithm().compareTo("EC"))
		{
			throw new InvalidKeyException("Invalid public key algorithm.");
		}

		this.m_ecPeerPubKey = m_ecPeerPubKey;

		Log.LogDebugMessage("return[null]", "BaseKeyAgreement.engineDoPhase");
		return null;
	}

	protected byte[] engineGenerateSecret() throws IllegalStateException {

		int errorCode = 0;
		// szSeedLen goes in as the buffer capacity, 2048, and comes back as the number of secret
		// bytes the native call wrote.
		byte[] pbRet = new byte[2048];
		int[] szSeedLen = new int[1];

		Log.LogDebugMessage("void", "BaseKeyAgreement.engineGenerateSecret");

		szSeedLen[0] = pbRet.length;
		if (null == m_ecPeerPubKey)
			throw new IllegalStateException("This instance was not properly initialized. Peer public key not informed.");

		NDSession session = new NDSession();
		errorCode = m_ndFence.J_DGenEcdhKey(session.getSession(), 
				1, 
				m_ecPriKey.m_szKeyId, 
				m_ecPeerPubKey.getEncoded(),
				m_ecPeerPubKey.getEncoded().length, 
				pbRet, 
				szSeedLen, 0);
		// Disposed before the error check so the session is released on success and failure alike.
		session.Dispose();

		if (0 != errorCode)
		{
			Log.LogErrorMessage("J_DGenEcdhKey: " + errorCode, "BaseKeyAgreement.engineGenerateSecret");
			throw new ProviderException("Failed to do HSM operation. Error: (" + errorCode + ") " + TacNDJavaLib.J_DGetErrorString_Static(errorCode));
		}

		// Trims the result to the reported length; for example, if 32 bytes are written, a 32-byte
		// array is returned.
		byte [] pbR = new byte[szSeedLen[0]];
		System.arraycopy(pbRet, 0, pbR, 0, szSeedLen[0]);

		Log.LogDebugMessage("return[pbRet]", "BaseKeyAgreement.engineGenerateSecret");

		return pbR;
	}

	/**
	 * Producing a SecretKey for a named algorithm is not supported, so this always throws.
	 */
	protected SecretKey engineGenerateSecret(String algorithm) throws IllegalStateException, NoSuchAlgorithmException, InvalidKeyException 
	{
		Log.LogDebugMessage("Not implemented!!", "BaseKeyAgreement.engineGenerateSecret");
		throw new NoSuchAlgorithmException("Not implemented.");
	}

	/**
	 * Same native computation as the no-argument variant, but the result is copied into the
	 * caller's array at offset.
	 */
	protected int engineGenerateSecret(byte[] sharedSecret, int offset) throws IllegalStateException, ShortBufferException 
	{
		int errorCode = 0;
		int[] szSeedLen = new int[1];
		byte[] pbRet = new byte[2048];

		Log.LogDebugMessage("sharedSecret: " + sharedSecret + "offset: " + offset, "BaseKeyAgreement.engineGenerateSecret");

		szSeedLen[0] = pbRet.length;
		if (null == m_ecPeerPubKey)
			throw new IllegalStateException("This instance was not properly initialized. Peer public key not informed.");

		NDSession session = new NDSession();
		errorCode = m_ndFence.J_DGenEcdhKey(session.getSession(), 
				1, 
				m_ecPriKey.m_szKeyId, 
				m_ecPeerPubKey.getEncoded(),
				m_ecPeerPubKey.getEncoded().length, 
				pbRet, 
				szSeedLen, 0);
		session.Dispose();

		if (0 != errorCode)
		{
			Log.LogErrorMessage("J_DGenEcdhKey: " + errorCode, "BaseKeyAgreement.engineGenerateSecret");
			throw new ProviderException("Failed to do HSM operation. Error: (" + errorCode + ") " + TacNDJavaLib.J_DGetErrorString_Static(errorCode));
		}

		// Checked only after the secret is derived. For example, a 40-byte array with offset 16
		// leaves 24 bytes, so a 32-byte secret throws ShortBufferException.
		if ((sharedSecret.length - offset) < szSeedLen[0])
		{
			Log.LogErrorMessage("J_DGenEcdhKey: " + errorCode, "BaseKeyAgreement.engineGenerateSecret");
			throw new ShortBufferException("The informed buffer is not big enough for the shared secret. Available size: " + (sharedSecret.length - offset) + " Required size: " + szSeedLen[0]);
		}

		System.arraycopy(pbRet, 0, sharedSecret, offset, szSeedLen[0]);

		Log.LogDebugMessage("return[" + szSeedLen[0] + "]", "BaseKeyAgreement.engineGenerateSecret");
		return szSeedLen[0];
	}

	/**
	 * The SecureRandom is unused; the native library does all of the work.
	 */
	protected void engineInit(Key key, SecureRandom random)throws InvalidKeyException
	{		
		Log.LogDebugMessage("key: " + key + "random: " + random, "BaseKeyAgreement.engineInit");

		// initializes asymetric key
		initializeHsmKey(key);

		Log.LogDebugMessage("return", "BaseKeyAgreement.engineInit");
	}

	private void initializeHsmKey(Key key) throws InvalidKeyException 
	{
		Log.LogDebugMessage("key: " + key, "BaseKeyAgreement.initializeHsmKey");

		// only HSM EC private keys are accepted
		if (!(key instanceof ND_ECPrivateKey))
		{
			Log.LogDebugMessage("   Not a HSM key. Alg: " + key.getAlgorithm() + " format: " + key.getFormat() + " encoded: " + key.getEncoded() + " string: " + key.toString() , "BaseCipher.initializeHsmKey"); 
			throw new InvalidKeyException("The informed key is not a HSM key.");
		}

		// The caller's key object is kept, and its m_szKeyId is what the native call receives
		// later.
		m_ecPriKey = (ND_ECPrivateKey)key;

		Log.LogDebugMessage("return", "BaseKeyAgreement.initializeHsmKey");
	}

	/**
	 * The parameter spec and random source are ignored; this initializes exactly as the
	 * two-argument form does.
	 */
	protected void engineInit(Key key, AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException
	{		
		Log.LogDebugMessage("key: " + key + "params:" + params + "random: " + random, "BaseKeyAgreement.engineInit");

		// initializes asymetric key
		initializeHsmKey(key);

		Log.LogDebugMessage("return", "BaseKeyAgreement.engineInit");
	}

}
