/*
 * Computes message digests through one of two paths: a SUN-provider MessageDigest when
 * InitForeingHash manages to create one, otherwise a native hash handle from TacNDJavaLib opened
 * inside its own NDSession. On the native path, m_Status drives a lazy cycle: the first update or
 * digest calls InitHash, and engineDigest reads the value and then calls FinHash, which puts the
 * object back in the finalized state for the next message. The constructor leaves m_HASH_ALG,
 * m_nDigestLength and m_szHashAlgName at zero or null, so they must be assigned before either path
 * is started.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.MessageDigestSpi;
import java.security.ProviderException;

//
// Implements BaseHash Class
//
public class BaseHash extends MessageDigestSpi
{
	private static final int HASH_READY = 1;
	private static final int HASH_FINALIZED = 2;

	/**
	 * Starting as finalized makes the first update or digest create the native hash on demand.
	 */
	private int	m_Status = HASH_FINALIZED;
	int m_HASH_ALG;
	int	m_nDigestLength = 0;

	TacNDJavaLib m_ndFence = new TacNDJavaLib();

	private NDSession m_ndSession;
	/**
	 * Eight-byte buffer that J_DCreateHash fills with the native handle; the same buffer is then
	 * passed to every hash, read and destroy call.
	 */
	private byte [] m_jhHash;

	MessageDigest 			m_ForeingDigest;
	String					m_szHashAlgName;

	public BaseHash() {
		super();
		m_ForeingDigest = null;
		m_jhHash = new byte[8];
		m_HASH_ALG = 0;
		m_nDigestLength = 0;
		m_szHashAlgName = null;
	}

	/**
	 * Creates the delegate at most once; any exception, such as an unknown name or a null
	 * m_szHashAlgName, leaves it null so every engine method falls back to the native path.
	 */
	protected void InitForeingHash()
	{
		try
		{
			if (m_ForeingDigest == null)
			{
				Log.LogDebugMessage("Using Foreing Digest: " + m_szHashAlgName, "BaseHash.InitForeingHash");

				m_ForeingDigest = MessageDigest.getInstance(m_szHashAlgName, "SUN");
			}
		}
		catch (Exception ex)
		{
			m_ForeingDigest = null;
			Log.LogDebugMessage("Should use ND Digest: " + m_szHashAlgName, "BaseHash.InitForeingHash");
		}
	}

	protected void InitHash()
	{
		int errCode = 0;
		Log.LogDebugMessage("[void]", "BaseHash.InitHash");

		// Each native hash gets a fresh session, released either here on failure or later in
		// FinHash.
		m_ndSession = new NDSession();

		// initializes Hash
		errCode = m_ndFence.J_DCreateHash(m_ndSession.getSession(), m_HASH_ALG, null, 0, m_jhHash);

		if (0 != errCode)
		{
			Log.LogErrorMessage("J_DCreateHash: " + errCode, "BaseHash.InitHash");
			m_ndSession.Dispose();
			throw new ProviderException("Failed to do HSM operation. Error: (" + errCode + ") " + TacNDJavaLib.J_DGetErrorString_Static(errCode));
		}

		// Set only after the handle exists, so FinHash never destroys a handle that was not
		// created.
		m_Status = HASH_READY;

		Log.LogDebugMessage("return:[void]", "BaseHash.InitHash");
	}

	/**
	 * Releases the handle and session only when READY, so a second call, or a call before any
	 * update, just leaves the status finalized.
	 */
	public void FinHash()
	{
		Log.LogDebugMessage("[void]", "BaseHash.FinHash");

		if (m_ForeingDigest != null)
			return;

		if (m_Status == HASH_READY)
		{
			m_ndFence.J_DDestroyHash(m_jhHash);

			m_ndSession.Dispose();
		}

		m_Status = HASH_FINALIZED;

		Log.LogDebugMessage("return:[void]", "BaseHash.FinHash");
	}

	protected int engineGetDigestLength() {

		int dLen = 0;
		Log.LogDebugMessage("[void]", "BaseHash.engineGetDigestLength");

		if (m_ForeingDigest != null)
		{
			dLen = m_ForeingDigest.getDigestLength();
		}
		else
		{
			// Stays 0 unless the field was assigned, since the native path never queries the
			// handle for a length.
			dLen = m_nDigestLength;
		}

		Log.LogDebugMessage("return:" + dLen, "BaseHash.engineGetDigestLength");

		return dLen;
	}

	protected void engineUpdate(byte b) {

		int errCode = 0;
		Log.LogDebugMessage("input: " + b, "BaseHash.engineUpdate");

		if (m_ForeingDigest != null)
		{
			m_ForeingDigest.update(b);
		}
		else
		{
			// The native call takes an array, so the single byte is wrapped in a one-element
			// buffer.
			byte [] ba = new byte[1];
			ba[0] = b;

			if(HASH_FINALIZED == m_Status)
				InitHash();

			// update to hash
			errCode = m_ndFence.J_DHashData(m_jhHash, ba, 1, 0);

			if (0 != errCode)
			{
				Log.LogErrorMessage("J_DHashData: " + errCode, "BaseHash.engineUpdate");
				throw new ProviderException("Failed to do HSM operation. Error: (" + errCode + ") " + TacNDJavaLib.J_DGetErrorString_Static(errCode));
			}

		}
		Log.LogDebugMessage("return:[void]", "BaseHash.engineUpdate");
	}

	protected void engineUpdate(byte[] pbInBuffer, int offset, int cbInBuffer) {
		int errCode = 0;
		Log.LogDebugMessage("input(len):" + pbInBuffer.length + " offset:" + offset + " len:" + cbInBuffer, "BaseHash.engineUpdate");

		if (m_ForeingDigest != null)
		{
			m_ForeingDigest.update(pbInBuffer, offset, cbInBuffer);
		}
		else
		{
			if(HASH_FINALIZED == m_Status)
				InitHash();

			// update to hash
			errCode = m_ndFence.J_DHashData(m_jhHash, pbInBuffer, offset, cbInBuffer, 0);

			if (0 != errCode)
			{
				Log.LogErrorMessage("J_DHashData: " + errCode, "BaseHash.engineUpdate");
				throw new ProviderException("Failed to do HSM operation. Error: (" + errCode + ") " + TacNDJavaLib.J_DGetErrorString_Static(errCode));
			}
		}

		Log.LogDebugMessage("return:[void]", "BaseHash.engineUpdate");
	}

	protected byte[] engineDigest() {
		int[] errCode = new int[1];
		byte[] pbRet = null;
		Log.LogDebugMessage("[void]", "BaseHash.engineDigest");

		if (m_ForeingDigest != null)
		{
			pbRet = m_ForeingDigest.digest();
		}
		else
		{
			// A digest with no prior update still opens a hash, giving the digest of empty input.
			if(HASH_FINALIZED == m_Status)
				InitHash();

			// get hash value
			pbRet = m_ndFence.J_DGetHashParam(m_jhHash, TacNDJavaLib.DHP_HASH_VALUE, 0, errCode);

			// FinHash runs before the throw so the failed handle and its session are not left
			// open.
			if (0 != errCode[0])
			{
				Log.LogErrorMessage("J_DGetHashParam: " + errCode[0], "BaseHash.engineDigest");
				FinHash();
				throw new ProviderException("Failed to do HSM operation. Error: (" + errCode[0] + ") " + TacNDJavaLib.J_DGetErrorString_Static(errCode[0]));
			}

			// Finalizing after a successful read is what gives reset-after-digest behaviour: the
			// next update opens a new native hash.
			FinHash();
		}

		Log.LogDebugMessage("return:[void]", "BaseHash.engineUpdate");
		return pbRet;
	}

	protected int engineDigest(byte[] buf, int offset, int len) throws DigestException {

		byte [] hash = null;
		int length = 0;
		Log.LogDebugMessage("input(len):" + buf.length + " offset:" + offset + " len:" + len, "BaseHash.engineDigest"); 

		if (m_ForeingDigest != null)
		{
			length = m_ForeingDigest.digest(buf, offset, len);
		}
		else
		{
			hash = engineDigest();

			// The check runs after engineDigest has already finalized the hash; for example, a
			// 32-byte value with len 20 throws, and the instance is then reset.
			if(len < hash.length)
			{
				Log.LogErrorMessage("Exception: Insufficient destination buffer.", "BaseHash.engineDigest");
				throw new DigestException("Insufficient destination buffer.");
			}

			// copy hash to the param buffer
			System.arraycopy(hash, 0, buf, offset, hash.length);
			length = hash.length;
		}

		Log.LogDebugMessage("return: " + length, "BaseHash.engineDigest");

		return length;
	}

	protected void engineReset() {
		Log.LogDebugMessage("[void]", "BaseHash.engineReset");

		if (m_ForeingDigest != null)
			m_ForeingDigest.reset();
		else
			FinHash();

		Log.LogDebugMessage("return:[void]", "BaseHash.engineReset");
	}

	public Object clone() throws CloneNotSupportedException {

		Log.LogDebugMessage("[void]", "BaseHash.clone");

		// Returns a copy of the delegate MessageDigest itself, not a new BaseHash; native hashes
		// cannot be copied.
		if (m_ForeingDigest != null)
			return m_ForeingDigest.clone();
		else
		{
			Log.LogErrorMessage("Exception: Not clonable.", "BaseHash.clone");
			throw new CloneNotSupportedException("Not clonable.");
		}
	}
}
