/*
 * Provides a JCE cipher engine that runs on an HSM through native TacNDJavaLib calls, or hands the
 * work to a SunJCE cipher that it builds when engineInit chooses that path. engineInit records the
 * key, alg id and IV. The first engineUpdate or engineDoFinal then calls InitializeCipher, which
 * opens a session, gets a native key handle and sets its padding, mode and IV. SymmetricOperation
 * then encrypts or decrypts each chunk, and doFinal calls FinalizeCipher to destroy the handle and
 * dispose the session. The m_nState flag lets one handle, with its chaining state, serve a whole
 * run of updates. Block-cipher data passes through a CipherBuffer, while RSA input is collected in
 * a byte stream and processed in a single call on the final chunk.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

/**
 * The mutable fields below are set by engineInit, engineSetMode and engineSetPadding and read by
 * every later call, so one instance carries one operation at a time.
 */
public class BaseCipher extends CipherSpi
{
	/**
	 * m_nState moves to READY once InitializeCipher succeeds and back to FINALIZED in
	 * FinalizeCipher; both methods return early when the state is not the one they expect.
	 */
	private static final int CIPHER_READY		= 1;
	private static final int CIPHER_FINALIZED	= 2;

	/**
	 * Values for m_nKeyType; the symmetric value enables the padding, mode and IV handling in
	 * engineSetMode, engineSetPadding, engineGetIV, engineGetOutputSize and InitializeCipher.
	 */
	public static final int CIPHER_SYMMETRIC	= 1;
	public static final int CIPHER_ASYMMETRIC	= 2;
	public static final int CIPHER_ASYM_PRI		= 1;
	public static final int CIPHER_ASYM_PUB		= 2;
	/**
	 * Length in bytes of the secret that native engineUnwrap returns, whether it holds decrypted
	 * bytes or random ones.
	 */
	private static final int RSA_PRE_MASTER_SECRET_LEN = 48;
	
	/**
	 * Assigned only here in this class, so the symmetric branches are the ones these methods take
	 * unless the field is changed from outside.
	 */
	int		m_nKeyType 		= CIPHER_SYMMETRIC;
	int		m_nAsymKeyType	= CIPHER_ASYM_PRI;
	/**
	 * Defaults used when the transformation names no recognised padding or mode;
	 * SymmetricOperation and getCipherBuffer test m_nPadding against 0 rather than a named
	 * constant.
	 */
	int		m_nPadding		= TacNDJavaLib.D_PKCS5_PADDING;
	int		m_nMode			= TacNDJavaLib.MODE_CBC;
	int		m_nOperation	= Cipher.ENCRYPT_MODE;
	/**
	 * Stays 0 until an init with an HSM key or the "ND" translation sets it; the SunJCE test in
	 * engineInit reads it before any new value is assigned.
	 */
	int		m_nAlgId		= 0;
	/**
	 * IV handed to the native key in InitializeCipher; it comes from the ND_SymKey or from an
	 * IvParameterSpec, and null means no IV parameter is set.
	 */
	byte[]	m_pbIV			= null;
	/**
	 * Raw transformation pieces and key algorithm name, joined by getTransformation to request the
	 * SunJCE cipher.
	 */
	String	m_szPadding		= null;
	String	m_szMode		= null;
	String	m_szOperation	= null;
	String	m_szKey			= null;
	
	/**
	 * Key for the HSM path; it supplies the session, the key id and the alg id to
	 * InitializeCipher.
	 */
	ND_HSMObject	m_HsmObj = null;
	ND_SymKey m_SymKey = null;

	/**
	 * Starts FINALIZED so that the first update or doFinal makes InitializeCipher open a native
	 * key.
	 */
	int			m_nState 	= CIPHER_FINALIZED;
	/**
	 * One native library object per cipher, used for every import, get, parameter, encrypt,
	 * decrypt and destroy call.
	 */
	TacNDJavaLib		m_ndFence	= new TacNDJavaLib();
	/**
	 * Obtained from m_HsmObj for each operation and disposed in FinalizeCipher.
	 */
	NDSession	m_ndSession = null;
	/**
	 * Buffer for the native key handle; it is passed to the import or get call in InitializeCipher
	 * and then to each encrypt, decrypt and destroy call.
	 */
	byte[]		m_hKey		= new byte[8];

	/**
	 * When non-null, update, doFinal, wrap, unwrap, block size and output size all go to this
	 * cipher instead of the HSM.
	 */
	Cipher m_ForeingCipher = null;
	/**
	 * Set only for the duration of the four-argument engineInit, so the SunJCE init receives the
	 * caller's parameters.
	 */
	AlgorithmParameterSpec m_ForeingParams = null;
	
	
	/**
	 * Collects RSA input across updates; it is replaced after each RSA native call and on every
	 * init.
	 */
	ByteArrayOutputStream m_PrivateEncBuffer = new ByteArrayOutputStream();
	
	/**
	 * Built lazily by getCipherBuffer and dropped at the final chunk and on init, so each
	 * operation starts with no held bytes.
	 */
	private CipherBuffer	m_cipherBuffer = null;
	
	/**
	 * All setup happens in engineInit; the constructor only logs.
	 */
	public BaseCipher()
	{
		Log.LogDebugMessage("[void]","BaseCipher.BaseCipher");
		Log.LogDebugMessage("return[void]","BaseCipher.BaseCipher");
	}
	
	@Override
	protected int engineGetKeySize(Key key) throws InvalidKeyException
	{
		Log.LogDebugMessage("key(alg): "+key.getAlgorithm(),"BaseCipher.engineGetKeySize");
		
		// Only HSM objects are accepted; the size comes from the key's own getKeySize for its
		// stored alg id.
		if (!(key instanceof ND_HSMObject))
		{
			Log.LogErrorMessage("   Exception: Invalid key. (not a HSM key).","BaseCipher.engineGetKeySize");
			throw new InvalidKeyException("Invalid key. (not a HSM key).");
		}
		else
		{
			ND_HSMObject secret_key = (ND_HSMObject)key;

			Log.LogDebugMessage("return: "+secret_key.getKeySize(secret_key.m_nAlgId),"BaseCipher.engineGetKeySize");
			
			return secret_key.getKeySize(secret_key.m_nAlgId);
		}
		
	}

	@Override
	protected byte[] engineDoFinal(byte[] datain, int offsetin, int size) throws IllegalBlockSizeException, BadPaddingException
	{		
		Log.LogDebugMessage("data(len): "+(datain==null?0:datain.length)+" offset: "+offsetin+" size: "+size,"BaseCipher.engineDoFinal");
		
		int[] pnRet = new int[1];
		byte dataout[] = null;
		
		// Opens the native key if no operation is pending; after earlier updates the state is
		// already READY, and the same handle and chaining state carry on.
		InitializeCipher();
		
		try
		{
			if(null == m_ForeingCipher)
			{
				dataout = SymmetricOperation (datain,offsetin,size,true,pnRet);
			}
			else
			{
				Log.LogDebugMessage("m_ForeingCipher.doFinal(arg0, arg1, arg2)","BaseCipher.engineDoFinal");
				// An empty final input uses the no-argument doFinal, so a null datain with size 0
				// is never passed to the SunJCE cipher, which still flushes what it holds.
				if (0 == size)
				{
					dataout = m_ForeingCipher.doFinal();
				}
				else
				{
					dataout = m_ForeingCipher.doFinal(datain, offsetin, size);
				}
			}
		}
		catch (IllegalBlockSizeException e)
		{
			Log.LogErrorMessage("Exception: "+e.getMessage(),"BaseCipher.engineDoFinal");
			throw e;
		}
		finally
		{
			// Also run when an exception is thrown, so the HSM key and session are released and
			// the next call starts a new operation.
			FinalizeCipher();
		}

		// pnRet is set only on the HSM path; a nonzero code still present after the call returns
		// becomes a ProviderException, and by then the key has already been finalized.
		if (0 != pnRet[0]) 
		{
			Log.LogErrorMessage("Exception: Error in HSM operation ("+pnRet[0]+"): "+TacNDJavaLib.J_DGetErrorString_Static(pnRet[0]),"BaseCipher.engineDoFinal");
			throw new ProviderException("Failed to do HSM operation. Error: ("+pnRet[0]+") "+TacNDJavaLib.J_DGetErrorString_Static(pnRet[0]));
		}
		Log.LogDebugMessage("return(size): "+(dataout==null?-1:dataout.length),"BaseCipher.engineDoFinal");
		return dataout;
	}

	@Override
	protected int engineDoFinal(byte[] datain, int offsetin, int size, byte[] dataout, int dataoutoffset) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException
	{
		int	nRet = 0;
		int	pnRet[] = new int[1];
		Log.LogDebugMessage("datain(size): "+(datain==null?0:datain.length)+" offset: "+offsetin+" size: "+size+" dataout(size): "+dataout.length+" size: "+dataoutoffset,"BaseCipher.engineDoFinal");	
		
		// Same sequence as the array-returning doFinal: open if needed, run the final chunk, then
		// finalize in the finally block.
		InitializeCipher();
		
		try
		{
			if (null == m_ForeingCipher)
			{
				nRet = SymmetricOperation(datain, offsetin, size, dataout, dataoutoffset, true, pnRet);
			}
			else
			{
				Log.LogDebugMessage("m_ForeingCipher.doFinal(arg0, arg1, arg2, arg3, arg4)","BaseCipher.engineDoFinal");
				nRet = m_ForeingCipher.doFinal(datain, offsetin, size, dataout, dataoutoffset);	
			}
		}
		catch (ShortBufferException e)
		{
			Log.LogErrorMessage("Exception: "+e.getMessage(),"BaseCipher.engineDoFinal");
			throw e;
		}
		finally
		{
			FinalizeCipher();
		}

		// The native code is checked after finalization, so the session is already disposed when
		// this exception is raised.
		if (0 != pnRet[0]) 
		{
			Log.LogErrorMessage("Exception: Error in HSM operation ("+pnRet[0]+"): "+TacNDJavaLib.J_DGetErrorString_Static(pnRet[0]),"BaseCipher.engineDoFinal");
			throw new ProviderException("Failed to do HSM operation. Error: ("+pnRet[0]+") "+TacNDJavaLib.J_DGetErrorString_Static(pnRet[0]));
		}
		Log.LogDebugMessage("return: "+nRet,"BaseCipher.engineDoFinal");
		return nRet;
	}

	@Override
	protected int engineGetBlockSize()
	{
		Log.LogDebugMessage("[void]","BaseCipher.engineGetBlockSize");
		
		int nRet = 0;
		
		// A SunJCE cipher reports its own block size, and the alg id switch is skipped.
		if(null != m_ForeingCipher)
		{
			Log.LogDebugMessage("Block Size: "+m_ForeingCipher.getBlockSize(),"BaseCipher.engineGetBlockSize");
			return m_ForeingCipher.getBlockSize();
		}
		// Each id with the high bit set maps to the same size as the plain id. The first eight
		// groups are the ids isAsymmetricKey treats as asymmetric. Unknown ids return 0, and
		// callers that take a remainder by this value would then divide by zero.
		switch(m_nAlgId)
		{
		case TacNDJavaLib.ALG_RSA_512_PUB:
		case TacNDJavaLib.ALG_RSA_512:
			nRet = TacNDJavaLib.RSA_512_LEN;
			break;			

		case TacNDJavaLib.ALG_RSA_1024_PUB:
		case TacNDJavaLib.ALG_RSA_1024:
			nRet = TacNDJavaLib.RSA_1024_LEN;
			break;			

		case TacNDJavaLib.ALG_RSA_2048_PUB:
		case TacNDJavaLib.ALG_RSA_2048:
			nRet = TacNDJavaLib.RSA_2048_LEN;
			break;			

		case TacNDJavaLib.ALG_RSA_4096_PUB:
		case TacNDJavaLib.ALG_RSA_4096:
			nRet = TacNDJavaLib.RSA_4096_LEN;
			break;			

		case TacNDJavaLib.ALG_RSA_8192_PUB:
		case TacNDJavaLib.ALG_RSA_8192:
			nRet = TacNDJavaLib.RSA_8192_LEN;
			break;

		case TacNDJavaLib.ALG_RSA_1152_PUB:
		case TacNDJavaLib.ALG_RSA_1152:
			nRet = TacNDJavaLib.RSA_1152_LEN;
			break;

		case TacNDJavaLib.ALG_RSA_1408_PUB:
		case TacNDJavaLib.ALG_RSA_1408:
			nRet = TacNDJavaLib.RSA_1408_LEN;
			break;

		case TacNDJavaLib.ALG_RSA_1984_PUB:
		case TacNDJavaLib.ALG_RSA_1984:
			nRet = TacNDJavaLib.RSA_1984_LEN;
			break;
			
		case TacNDJavaLib.ALG_DES:
			nRet = TacNDJavaLib.DES_BLOCK;
			break;

		case TacNDJavaLib.ALG_3DES_112:
			nRet = TacNDJavaLib.DES3_BLOCK;
			break;

		case TacNDJavaLib.ALG_3DES_168:
			nRet = TacNDJavaLib.DES3_BLOCK;
			break;

		case TacNDJavaLib.ALG_AES_128:	
			nRet = TacNDJavaLib.AES_128_BLOCK;
			break;
			
		case TacNDJavaLib.ALG_AES_192:
			nRet = TacNDJavaLib.AES_192_BLOCK;
			break;
		case TacNDJavaLib.ALG_AES_256:
			nRet = TacNDJavaLib.AES_256_BLOCK;
			break;
		// ARC4 reports 16, so getCipherBuffer and the block-length checks have a fixed, nonzero
		// size for this stream cipher.
		case TacNDJavaLib.ALG_ARC4:
			nRet = 16;
			break;

		case TacNDJavaLib.ALG_DESX:
			nRet = TacNDJavaLib.DESX_BLOCK;
			break;
		default:
			Log.LogErrorMessage("   Invalid alg id. Alg id: "+m_nAlgId,"BaseCipher.engineGetBlockSize");
			
			break;
		}

		Log.LogDebugMessage("return: "+nRet,"BaseCipher.engineGetBlockSize");
		return nRet;
	}

	@Override
	protected byte[] engineGetIV()
	{
		Log.LogDebugMessage("[void]","BaseCipher.engineGetIV");
		
		// Symmetric keys return the stored IV array itself, which may be null; asymmetric keys
		// return a one-byte zero array.
		if (CIPHER_SYMMETRIC == m_nKeyType)
		{
			Log.LogDebugMessage("return(len): "+(m_pbIV!=null?m_pbIV.length:0),"BaseCipher.engineGetIV");
			return m_pbIV;
		}
		else
		{
			return new byte[1];
		}
	}

	@Override
	protected int engineGetOutputSize(int datainlen)
	{
		Log.LogDebugMessage("datainlen: "+datainlen+" type: "+m_nPadding+" key type: "+m_nKeyType+" block size: "+engineGetBlockSize(),"BaseCipher.engineGetOutputSize");

		int nRet = 0;
		if (null != m_ForeingCipher)
		{
			Log.LogDebugMessage("Output Size: "+m_ForeingCipher.getOutputSize(datainlen),"BaseCipher.engineGetOutputSize");
			return m_ForeingCipher.getOutputSize(datainlen);
		}
		// ARC4 output matches input length. This reads m_HsmObj, so it relies on an earlier init
		// that took the HSM path.
		if (TacNDJavaLib.ALG_ARC4 == m_HsmObj.m_nAlgId)
		{
			return datainlen;
		}
		else
		{
			switch (m_nOperation)
			{
				case Cipher.ENCRYPT_MODE:
				{
					if (CIPHER_SYMMETRIC == m_nKeyType)
					{
						switch (m_nPadding)
						{
							case TacNDJavaLib.D_NO_PADDING:
							{
								// Rounds up to the next block. datainlen & (block - 1) equals the
								// remainder only for power-of-two block sizes; with block 16 and
								// 20 bytes, 20 & 15 = 4, giving 20 + 12 = 32.
								if (0 != (datainlen % engineGetBlockSize()))
									nRet = datainlen + (engineGetBlockSize() - (datainlen & (engineGetBlockSize() - 1)));
								else
									nRet = datainlen;
								break;
							}

							case TacNDJavaLib.D_PKCS5_PADDING:
							{
								// PKCS5 adds a full padding block when the input is already
								// aligned: 32 bytes with block 16 give 48, while 20 bytes still
								// round to 32.
								if (0 != (datainlen % engineGetBlockSize()))
									nRet = datainlen + (engineGetBlockSize() - (datainlen & (engineGetBlockSize() - 1)));
								else
									nRet = datainlen + engineGetBlockSize();
								break;
							}

							case TacNDJavaLib.D_ZERO_PADDING:
							{
								// Zero padding rounds like no padding, so aligned input keeps its
								// length.
								if (0 != (datainlen % engineGetBlockSize()))
									nRet = datainlen + (engineGetBlockSize() - (datainlen & (engineGetBlockSize() - 1)));
								else
									nRet = datainlen;
								break;
							}
						}
					}
					else
					{
						// RSA encryption always yields one modulus-sized block, whatever the input
						// length.
						nRet = engineGetBlockSize();
					}
				}
				break;
				
				case Cipher.DECRYPT_MODE:
				{
					// Symmetric decryption is bounded by the input length because removing padding
					// only shrinks it; RSA decryption reports the modulus length.
					if (CIPHER_SYMMETRIC == m_nKeyType)
						nRet = datainlen;
					else
						nRet = engineGetBlockSize();
				}
				break;

				// Wrap, unwrap or any other mode estimates output equal to input.
				default:
				{
					nRet = datainlen;
				}
				break;
			}
		}
		
		Log.LogDebugMessage("return: "+nRet,"BaseCipher.engineGetOutputSize");
		return nRet;
	}

	@Override
	protected AlgorithmParameters engineGetParameters()
	{
		Log.LogDebugMessage("[void]","BaseCipher.engineGetParameters");
			
		Log.LogDebugMessage("return: "+null,"BaseCipher.engineGetParameters");
		
		// No parameters object is built, even when an IV is set; the IV is available only through
		// engineGetIV.
		return null;
	}

	@Override
	protected void engineInit(int operation, Key key, SecureRandom rand) throws InvalidKeyException
	{
		Log.LogDebugMessage("operation"+operation+" key(alg): "+key.getAlgorithm()+" rand: "+rand,"BaseCipher.engineInit");	
		
		// Both buffers are cleared so that bytes left by an unfinished operation are not mixed
		// into the new one.
		m_cipherBuffer = null;
		RenewPrivateEncBufferBytes();
		
		// An operation still pending, such as one left READY by updates with no doFinal, is ended,
		// and a SunJCE cipher from an earlier init is dropped, so only the new key is used.
		FinalizeCipher();
		m_ForeingCipher = null;
		
		m_nOperation = operation;
		
		if(!(key instanceof ND_HSMObject))
		{
			Log.LogDebugMessage(
					"   Not a HSM key. Alg: "+key.getAlgorithm()+" format: "
					+key.getFormat()+" encoded: "+key.getEncoded()+" string: "+key.toString(),"BaseCipher.engineInit");	
			
			// The key's algorithm name becomes the first part of the SunJCE transformation.
			m_szKey = key.getAlgorithm();
			
			try
			{
				Log.LogDebugMessage(
						"   Alg: "+m_szKey+" mode: "+m_szMode+" padding: "+m_szPadding+" transformation :"+getTransformation(),"BaseCipher.engineInit");	
				
				// The branch is chosen by m_nAlgId as it stands before this init (0 on a new
				// instance), not by anything read from the new key.
				switch(m_nAlgId)
				{
				case TacNDJavaLib.ALG_RSA_512:
				case TacNDJavaLib.ALG_RSA_1024:
				case TacNDJavaLib.ALG_RSA_2048:
				case TacNDJavaLib.ALG_AES_128:
				case TacNDJavaLib.ALG_AES_192:
				case TacNDJavaLib.ALG_AES_256:
				case TacNDJavaLib.ALG_ARC4:
				case TacNDJavaLib.ALG_RSA_4096:
				case TacNDJavaLib.ALG_RSA_8192:
					// Builds the SunJCE cipher from getTransformation and initialises it with
					// m_ForeingParams, which is null when this overload was called directly.
					m_ForeingCipher = Cipher.getInstance(getTransformation(),"SunJCE");
					m_ForeingCipher.init(operation,key,m_ForeingParams,rand);

					Log.LogDebugMessage("   Foreign provider init: "+m_ForeingCipher.getProvider().getName(),"BaseCipher.engineInit");	
					
					break;

				default:
					// Other ids translate the software secret key into an ND_SymKey through the
					// "ND" SecretKeyFactory, so later calls take the HSM path with that key's IV
					// and alg id.
					m_SymKey = (ND_SymKey) SecretKeyFactory.getInstance(m_szKey, "ND").translateKey((SecretKey) key);
					m_HsmObj = m_SymKey;
					m_pbIV = m_SymKey.m_pbIV;
					m_nAlgId = m_HsmObj.m_nAlgId;
					break;
				}
			}
			catch (Exception e)
			{
				Log.LogErrorMessage("   Exception: "+e.getMessage()+e.getStackTrace(),"BaseCipher.engineInit");	
				// Other exception types thrown in the try are wrapped in an InvalidKeyException.
				throw e instanceof InvalidKeyException ? (InvalidKeyException) e : new InvalidKeyException(e.getMessage(), e);
			}
		}
		else
		{
			// Only an ND_SymKey carries an IV; for other HSM keys the IV is left alone.
			if (key instanceof ND_SymKey)
			{
				m_SymKey = (ND_SymKey)key;
				m_pbIV = m_SymKey.m_pbIV;
			}

			//HSM object
			m_HsmObj = (ND_HSMObject)key;
			// The key's alg id drives block size, RSA detection in SymmetricOperation and the
			// branch in the next engineInit.
			m_nAlgId = m_HsmObj.m_nAlgId;
		}
		
		Log.LogDebugMessage("return[void]","BaseCipher.engineInit");	
	}

	@Override
	protected void engineInit(int operation, Key key, AlgorithmParameterSpec params, SecureRandom rand) throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		Log.LogDebugMessage("operation"+operation+" key(alg): "+key.getAlgorithm()+" paramspec: "+params+" rand: "+rand,"BaseCipher.engineInit");	
		
		// A SunJCE cipher takes the caller's parameters, such as its IV, in the three-argument init.
		m_ForeingParams = params;
		// The finally clears the parameters even when init throws, so a later three-argument init
		// does not reuse them.
		try
		{
			engineInit(operation,key,rand);
		}
		finally
		{
			m_ForeingParams = null;
		}
		
		// For symmetric keys an IvParameterSpec replaces the IV taken from the key; any other spec
		// type, or null, leaves the key's IV in place.
		if (CIPHER_SYMMETRIC == m_nKeyType)
		{
			if (params instanceof IvParameterSpec)
			{
				m_pbIV = ((IvParameterSpec)params).getIV();
			}
		}
		
		Log.LogDebugMessage("return[void]","BaseCipher.engineInit");	
	}

	@Override
	protected void engineInit(int operation, Key key, AlgorithmParameters params, SecureRandom rand) throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		Log.LogDebugMessage("operation"+operation+" key(alg): "+key.getAlgorithm()+" algparam: "+params+" rand: "+rand,"BaseCipher.engineInit");	
		// The parameters object is only logged; the IV stays the one taken from the key.
		engineInit(operation,key,rand);
		Log.LogDebugMessage("return[void]","BaseCipher.engineInit");	
	}

	@Override
	protected void engineSetMode(String mode) throws NoSuchAlgorithmException
	{
		Log.LogDebugMessage("mode: "+mode,"BaseCipher.engineSetMode");
		m_szMode = mode;
		// Only ECB and CBC, in any letter case, change m_nMode. Other names are still kept in
		// m_szMode for the SunJCE transformation, while the HSM mode keeps its previous value, CBC
		// by default, and nothing is thrown.
		if (CIPHER_SYMMETRIC == m_nKeyType)
		{
			if (0 == mode.toUpperCase().compareTo("ECB"))
			{
				Log.LogDebugMessage("   mode: MODE_ECB","BaseCipher.engineSetMode");
				m_nMode = TacNDJavaLib.MODE_ECB;
			}
			else if (0 == mode.toUpperCase().compareTo("CBC"))
			{
				Log.LogDebugMessage("   mode: MODE_CBC","BaseCipher.engineSetMode");
				m_nMode = TacNDJavaLib.MODE_CBC;
			}
		}
		Log.LogDebugMessage("return[void]","BaseCipher.engineSetMode");	
	}

	@Override
	protected void engineSetPadding(String padding) throws NoSuchPaddingException
	{
		Log.LogDebugMessage("padding: "+padding,"BaseCipher.engineSetPadding");	
		
		m_szPadding = padding;
	
		// Three names, compared ignoring case, change m_nPadding; any other name only reaches the
		// SunJCE transformation and leaves the HSM padding unchanged.
		if (CIPHER_SYMMETRIC == m_nKeyType)
		{
			if (0 == padding.compareToIgnoreCase("NoPadding"))
			{
				Log.LogDebugMessage("   padding: D_NO_PADDING","BaseCipher.engineSetPadding");	
				m_nPadding = TacNDJavaLib.D_NO_PADDING;
			}
			else if (0 == padding.compareToIgnoreCase("PKCS5Padding"))
			{
				Log.LogDebugMessage("   padding: D_PKCS5_PADDING","BaseCipher.engineSetPadding");	
				m_nPadding = TacNDJavaLib.D_PKCS5_PADDING;
			}
			else if (0 == padding.compareToIgnoreCase("ZeroPadding"))
			{
				Log.LogDebugMessage("   padding: D_ZERO_PADDING","BaseCipher.engineSetPadding");	
				m_nPadding = TacNDJavaLib.D_ZERO_PADDING;
			}
		}
		
		Log.LogDebugMessage("return[void]","BaseCipher.engineSetPadding");	
	}

	private void InitializeCipher()
	{
		Log.LogDebugMessage("[void]","BaseCipher.InitializeCipher");

		int	pnRet = 0;
		
		// Returns at once while an operation is open, so successive updates and the final call
		// share one key handle and one session.
		if (CIPHER_FINALIZED != m_nState)
		{
			Log.LogDebugMessage("   Cipher not finalized.","BaseCipher.InitializeCipher");
			Log.LogDebugMessage("return[void]","BaseCipher.InitializeCipher");
			return;
		}
		
		// The SunJCE path needs no native state, and only the state moves to READY.
		if(null == m_ForeingCipher)
		{
			// The session comes from the HSM key and is disposed by FinalizeCipher at the end of
			// the operation.
			m_ndSession = m_HsmObj.getSession();
			
			if (CIPHER_ASYMMETRIC == m_nKeyType) 
			{
				// A public RSA key is imported into the session as a temporary key from its
				// encoding, with its alg id ORed with bit 31 as the import algorithm.
				if (m_HsmObj instanceof ND_RSAPublicKey)
				{
					ND_RSAPublicKey hPublic = (ND_RSAPublicKey)m_HsmObj;
					pnRet = m_ndFence.J_DImportKey(
							m_ndSession.getSession(),"Bogus",null,
							TacNDJavaLib.PUBLICKEY_BLOB,
							hPublic.getM_nAlgId() | 0x80000000,TacNDJavaLib.TEMPORARY_KEY,
							hPublic.getEncoded(),
							hPublic.getEncoded().length,
							m_hKey);
					
					if (0 != pnRet) 
					{
						Log.LogErrorMessage("   J_DImportKey: "+pnRet,"BaseCipher.InitializeCipher");
						throw new ProviderException("Failed to do HSM operation. Error: ("+pnRet+") "+TacNDJavaLib.J_DGetErrorString_Static(pnRet));
					}
				}
				else
				{
					// Private asymmetric keys are not imported; they are fetched from the HSM by
					// key id.
					pnRet = m_ndFence.J_DGetUserKey(m_ndSession.getSession(),m_HsmObj.m_szKeyId,0,m_hKey);

					if (0 != pnRet)
					{
						Log.LogErrorMessage("   J_DGetUserKey: "+pnRet,"BaseCipher.InitializeCipher");
						throw new ProviderException("Failed to do HSM operation. Error: ("+pnRet+") "+TacNDJavaLib.J_DGetErrorString_Static(pnRet));
					}		
				}
			}
			else
			{
				// Symmetric keys are fetched by id, and the operation parameters are then set on
				// the handle.
				pnRet = m_ndFence.J_DGetUserKey(m_ndSession.getSession(),m_HsmObj.m_szKeyId,0,m_hKey);
				
				if (0 != pnRet) 
				{
					Log.LogErrorMessage("   J_DGetUserKey: "+pnRet,"BaseCipher.InitializeCipher");
					throw new ProviderException("Failed to do HSM operation. Error: ("+pnRet+") "+TacNDJavaLib.J_DGetErrorString_Static(pnRet));
				}
				
				// ARC4 skips padding, mode and IV, which apply only to the block ciphers.
				if (TacNDJavaLib.ALG_ARC4 != m_nAlgId)
				{
					// Padding, mode and IV are set in that order. Each failure throws
					// ProviderException before the state becomes READY, so the next call repeats
					// the whole setup.
					pnRet = m_ndFence.J_DSetKeyParam(m_hKey, TacNDJavaLib.DKP_PADDING, null, 0, m_nPadding, false, "", 0);
					if (0 != pnRet) 
					{
						Log.LogErrorMessage("   J_DSetKeyParam (padding): "+pnRet,"BaseCipher.InitializeCipher");
						throw new ProviderException("Failed to do HSM operation. Error: ("+pnRet+") "+TacNDJavaLib.J_DGetErrorString_Static(pnRet));
					}
					pnRet = m_ndFence.J_DSetKeyParam(m_hKey, TacNDJavaLib.DKP_MODE, null, 0, m_nMode, false, "", 0);
					if (0 != pnRet) 
					{
						Log.LogErrorMessage("   J_DSetKeyParam (mode): "+pnRet,"BaseCipher.InitializeCipher");
						throw new ProviderException("Failed to do HSM operation. Error: ("+pnRet+") "+TacNDJavaLib.J_DGetErrorString_Static(pnRet));
					}
					
					// With no IV, for example a key that carries none and no IvParameterSpec, the
					// IV parameter is not set at all.
					if (null != m_pbIV) 
					{
						pnRet = m_ndFence.J_DSetKeyParam(m_hKey, TacNDJavaLib.DKP_IV, m_pbIV, m_pbIV.length, 0, false, "", 0);			
						if (0 != pnRet) 
						{
							Log.LogErrorMessage("   J_DSetKeyParam (IV): "+pnRet,"BaseCipher.InitializeCipher");
							throw new ProviderException("Failed to do HSM operation. Error: ("+pnRet+") "+TacNDJavaLib.J_DGetErrorString_Static(pnRet));
						}
					}	
				}
			}
		}
		
		// Reached on both paths once setup has succeeded, which lets FinalizeCipher release the
		// operation later.
		m_nState = CIPHER_READY;
		
		Log.LogDebugMessage("   Cipher ready.","BaseCipher.InitializeCipher");
		Log.LogDebugMessage("return[void]","BaseCipher.InitializeCipher");

	}

	
	/**
	 * This does nothing unless the state is READY, so a second call after doFinal is harmless. The
	 * native key handle is destroyed and the session disposed only on the HSM path. A SunJCE
	 * cipher is kept, since its doFinal resets it for the next operation under the same init.
	 */
	private void FinalizeCipher()
	{		
		Log.LogDebugMessage("[void]","BaseCipher.FinalizeCipher");

		if (CIPHER_READY != m_nState)
		{
			Log.LogWarningMessage("   Cipher not ready.","BaseCipher.FinalizeCipher");
			Log.LogDebugMessage("return[void]","BaseCipher.FinalizeCipher");

			return;
		}
		
		if(null == m_ForeingCipher)
		{				
			//m_hKey, closing session, and destroy key.
			m_ndFence.J_DDestroyKey(m_hKey,0);
			m_ndSession.Dispose();
		}
		
		m_nState = CIPHER_FINALIZED;
		
		Log.LogDebugMessage("   Cipher finalized.","BaseCipher.FinalizeCipher");
		Log.LogDebugMessage("return[void]","BaseCipher.FinalizeCipher");
	}
	
	
	
	
	/**
	 * Copies exactly length bytes from offset into the RSA buffer; an out-of-range slice is logged
	 * and dropped rather than thrown.
	 */
	private void AddPrivateEncBuffBytes(byte[] bytes, int offset, int length)
	{
		try
		{
			byte[] bytesCpy = new byte[length];
			System.arraycopy(bytes, offset, bytesCpy, 0, length);
			m_PrivateEncBuffer.write(bytesCpy);
		}
		catch (Exception e)
		{
			Log.LogErrorMessage("   Exception writing buffer: "+e.getMessage()+" stack: "+e.getStackTrace(),"BaseCipher.SymmetricOperation");	
		}
	}

	
	/**
	 * Returns a fresh copy of everything collected since the last renewal.
	 */
	private byte[] GetPrivateEncBufferBytes()
	{
		return m_PrivateEncBuffer.toByteArray();
	}
	
	
	/**
	 * Replaces the stream rather than resetting it, so an array already taken from the old stream
	 * is unaffected.
	 */
	private void RenewPrivateEncBufferBytes()
	{
		m_PrivateEncBuffer = new ByteArrayOutputStream();
	}
	
	/**
	 * Used at doFinal when the buffered data leaves nothing to send. It makes a final encrypt call
	 * over one zero-filled block so the native key still sees a final call, discards the output
	 * and only logs an error.
	 */
	private void FinalizePendingSymEnc()
	{
		int[] pnRet = new int[1];
		byte[] bytes = new byte[engineGetBlockSize()];
		m_ndFence.J_DEncrypt(m_hKey, null, 1, 0,bytes, 0, bytes.length, pnRet);
		if (0 != pnRet[0]) 
		{
			Log.LogErrorMessage("   J_DEncrypt: "+pnRet[0],"BaseCipher.FinalizePendingSymEnc");
		}	

	}

	
	/**
	 * Decrypt counterpart of FinalizePendingSymEnc: pnRet[0] passes the block length in, the
	 * output is discarded, and the returned code is only logged.
	 */
	private void FinalizePendingSymDec()
	{
		byte[] bytes = new byte[engineGetBlockSize()];
		int[] pnRet = new int[1];	
		pnRet[0] = bytes.length;
		int nRet = m_ndFence.J_DDecrypt(m_hKey, null, 1, 0, bytes,pnRet);
		if (0 != nRet) 
		{
			Log.LogErrorMessage("   J_DDecrypt: "+nRet,"BaseCipher.FinalizePendingSymDec");
		}	
	}

	/**
	 * Handles RSA keys as well as block ciphers. It returns the output of this chunk, or null when
	 * none is produced: a non-final RSA chunk, a chunk the buffer held back entirely, or an
	 * operation other than encrypt, decrypt or unwrap.
	 */
	byte[] SymmetricOperation (byte[] pbData,int nOffset,int nDataLen,boolean finalBuffer,int pnRet[]) throws IllegalBlockSizeException, BadPaddingException
	{
		int[] nRetDataLen = new int[1];
		byte[] pbDataOut = null;
		int nFlags= 0;
		int nFinal = 0;
		
		Log.LogDebugMessage("pbData(size): "+(pbData==null?-1:pbData.length)+" nOffset: "+nOffset+" nDataLen: "+nDataLen+" finalBuffer: "+finalBuffer+" pnRet[0]: "+pnRet[0],"BaseCipher.SymmetricOperation");
		
		// nFinal tells the native call whether this is the last chunk, so padding is added or
		// removed only then.
		if (finalBuffer)
		{
			nFinal = 1;
		}

		switch (m_nOperation)
		{
			case Cipher.ENCRYPT_MODE:
			{
				if (isAsymmetricKey(m_nAlgId))
				{
					Log.LogDebugMessage("   Asymmetric encryption mode.","BaseCipher.SymmetricOperation");
					// Empty chunks add nothing. The whole message goes out in one call with
					// D_FORCE_ACTUAL_RSA on the final chunk; updates of 100 and 28 bytes become
					// one 128-byte RSA input.
					if (0 < nDataLen)
						AddPrivateEncBuffBytes(pbData,nOffset,nDataLen);
					if(finalBuffer)
					{
						pbData = GetPrivateEncBufferBytes();
						nDataLen = pbData.length;
						nOffset = 0;
						nFlags = TacNDJavaLib.D_FORCE_ACTUAL_RSA;									
					}
					else
					{
						break;
					}
				}
				else
				{
					Log.LogDebugMessage("   Symmetric encryption mode.","BaseCipher.SymmetricOperation");
					// getCipherBuffer2Encrypt returns the bytes to send now, starting at index 0,
					// or null when there are none.
					pbData = getCipherBuffer2Encrypt(pbData, nOffset, nDataLen, finalBuffer);
					if(null == pbData)
					{
						if (finalBuffer)
						{
							FinalizePendingSymEnc();
						}
						break;
					}
					nOffset = 0;
					nDataLen = pbData.length;
				}

				// Only a final, unpadded chunk must be a whole number of blocks: with block 16, a
				// 20-byte final input throws IllegalBlockSizeException before any native call.
				if ((0 != (nDataLen % engineGetBlockSize())) && finalBuffer && (0 == m_nPadding))
				{
					Log.LogErrorMessage("   Exception: Invalid block size.","BaseCipher.SymmetricOperation");
					throw new IllegalBlockSizeException("Invalid block size.");
				}
				
				pbDataOut = m_ndFence.J_DEncrypt(m_hKey, null, nFinal,nFlags, pbData, nOffset, nDataLen, pnRet);

				// The RSA buffer is emptied before the error check, so a failed call also discards
				// the collected input.
				if (isAsymmetricKey(m_nAlgId))
					RenewPrivateEncBufferBytes();
				if (0 != pnRet[0]) 
				{
					Log.LogErrorMessage("   J_DEncrypt: "+pnRet[0],"BaseCipher.SymmetricOperation");
					// Two native codes are reported as BadPaddingException, and every other
					// nonzero code as ProviderException.
					if ((1013==pnRet[0]) || (1015==pnRet[0]))
					{
						Log.LogErrorMessage("   Exception: Invalid padding.","BaseCipher.SymmetricOperation");
						throw new BadPaddingException("Invalid padding.");
					}
					else
					{
						throw new ProviderException("Failed to do HSM operation. Error: ("+pnRet[0]+") "+TacNDJavaLib.J_DGetErrorString_Static(pnRet[0]));
					}
				}	
			}
			break;

			// Unwrap mode decrypts exactly as decrypt mode does.
			case Cipher.DECRYPT_MODE:
			case Cipher.UNWRAP_MODE:
			{
				if (isAsymmetricKey(m_nAlgId))
				{
					Log.LogDebugMessage("   Asymmetric decryption mode.","BaseCipher.SymmetricOperation");
					if (0 < nDataLen)
						AddPrivateEncBuffBytes(pbData,nOffset,nDataLen);
					if(finalBuffer)
					{
						pbData = GetPrivateEncBufferBytes();
						nDataLen = pbData.length;
						nOffset = 0;
						nFlags = TacNDJavaLib.D_FORCE_ACTUAL_RSA;
					}
					else
					{
						break;
					}						
				}
				else
				{
					Log.LogDebugMessage("   Symmetric decryption mode.","BaseCipher.SymmetricOperation");
					pbData = getCipherBuffer2Encrypt(pbData, nOffset, nDataLen, finalBuffer);
					if (null == pbData)
					{
						// As in encryption, the close call happens only on the final call, so a
						// non-final update with nothing to send keeps the chaining state.
						if (finalBuffer)
						{
							FinalizePendingSymDec();
						}
						break;
					}
					nOffset = 0;
					nDataLen = pbData.length;
				}

				// Decryption works in place on a copy. nRetDataLen carries the input length in and
				// the plaintext length out, so a 32-byte input that reports 27 yields a 27-byte
				// array.
				byte[] temp = new byte[nDataLen];
				System.arraycopy(pbData, nOffset, temp, 0, nDataLen);
				
				nRetDataLen[0] = nDataLen;
				pnRet[0] = m_ndFence.J_DDecrypt(m_hKey, null, nFinal, nFlags, temp,nRetDataLen);
				
				pbDataOut = new byte[nRetDataLen[0]];
				System.arraycopy(temp, 0,pbDataOut, 0, nRetDataLen[0]);	
				
				if (isAsymmetricKey(m_nAlgId))
					RenewPrivateEncBufferBytes();
				if (0 != pnRet[0]) 
				{
					Log.LogErrorMessage("   J_DDecrypt: "+pnRet[0],"BaseCipher.SymmetricOperation");
					if ((1013==pnRet[0]) || (1015==pnRet[0]))
					{
						Log.LogErrorMessage("   Exception: Invalid padding.","BaseCipher.SymmetricOperation");
						throw new BadPaddingException("Invalid padding.");
					}
					else
					{
						throw new ProviderException("Failed to do HSM operation. Error: ("+pnRet[0]+") "+TacNDJavaLib.J_DGetErrorString_Static(pnRet[0]));
					}
				}	

			}
			break;

			// Any other operation returns null without a native call and leaves pnRet unchanged.
			default:
				Log.LogWarningMessage("   Invalid cipher operation mode: "+m_nOperation,"BaseCipher.SymmetricOperation");
				return null;
		}
		
		Log.LogDebugMessage("return(size): "+(pbDataOut==null?-1:pbDataOut.length),"BaseCipher.SymmetricOperation");
		return pbDataOut;
	 }

	 
	/**
	 * Built with the block size current at first use, so it must come after engineInit has set the
	 * alg id; padding is off only when m_nPadding is 0.
	 */
	private CipherBuffer getCipherBuffer()
	{
		if (m_cipherBuffer == null)
		{
			boolean padding = true;
			if (0 == m_nPadding)
				padding = false;
			m_cipherBuffer = new CipherBuffer(engineGetBlockSize(), padding);
		}
		return m_cipherBuffer;
	}

	
	/**
	 * Serves both encryption and decryption. Non-final calls feed update, while the final call
	 * feeds finalPart and then drops the buffer so the next operation starts empty.
	 */
	private byte[] getCipherBuffer2Encrypt(byte[] bytes, int nOffset, int nLength, boolean finalBuffer)
	{
		CipherBuffer cipherBuffer = getCipherBuffer();
		byte[] bytes2Encrypt = null;
		if (!finalBuffer)
		{
			bytes2Encrypt = cipherBuffer.update(bytes, nOffset, nLength);
		}
		else
		{
			bytes2Encrypt = cipherBuffer.finalPart(bytes, nOffset, nLength);
			clearCipherBuffer();
		}
		return bytes2Encrypt;
	}
	

	private void clearCipherBuffer()
	{
		m_cipherBuffer = null;
	}

	
	/**
	 * Same flow as the array-returning overload, but it copies the result into pbOut at
	 * nDataOutOffset and returns the byte count. The count is 0 when nothing was produced or the
	 * operation matches no case.
	 */
	int SymmetricOperation (byte[] pbData,int nOffset,int nDataLen,byte[] pbOut,int nDataOutOffset,boolean finalBuffer,int pnRet[]) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException
	{		
		int[] nRetDataLen = new int[1];
		byte[] pbDataOut = null;
		byte[] temp;
		int nFlags= 0;
		int nFinal = 0;
		int nRet = 0;
		
		Log.LogDebugMessage("pbData(size): "+(pbData==null?-1:pbData.length)+" nOffset: "+nOffset+" nDataLen: "+nDataLen+" pbOut(size): "+pbOut.length+" nDataOutOffset: "+nDataOutOffset+" finalBuffer: "+finalBuffer+" pnRet[0]: "+pnRet[0],"BaseCipher.SymmetricOperation");
			
		if (finalBuffer)
		{
			nFinal = 1;
		}		

		switch (m_nOperation)
		{
			case Cipher.ENCRYPT_MODE:
			{
				if (isAsymmetricKey(m_nAlgId))
				{
					Log.LogDebugMessage("   Asymmetric encryption mode.","BaseCipher.SymmetricOperation");
					if (0 < nDataLen)
						AddPrivateEncBuffBytes(pbData,nOffset,nDataLen);
					if(finalBuffer)
					{
						pbData = GetPrivateEncBufferBytes();
						nDataLen = pbData.length;
						nOffset = 0;
						nFlags = TacNDJavaLib.D_FORCE_ACTUAL_RSA;
					}
					else
					{
						break;
					}					
				}
				else
				{
					Log.LogDebugMessage("   Symmetric encryption mode.","BaseCipher.SymmetricOperation");
					pbData = getCipherBuffer2Encrypt(pbData, nOffset, nDataLen, finalBuffer);
					if(null == pbData)
					{
						if (finalBuffer)
						{
							FinalizePendingSymEnc();
						}
						break;
					}
					nOffset = 0;
					nDataLen = pbData.length;
				}	

				if ((0 != (nDataLen % engineGetBlockSize())) && finalBuffer && (0 == m_nPadding))
				{
					Log.LogErrorMessage("   Exception: Invalid block size.","BaseCipher.SymmetricOperation");
					throw new IllegalBlockSizeException("Invalid block size.");
				}

				pbDataOut = m_ndFence.J_DEncrypt(m_hKey, null, nFinal,nFlags, pbData, nOffset, nDataLen, pnRet);
				
				if (isAsymmetricKey(m_nAlgId))
					RenewPrivateEncBufferBytes();
				if (0 != pnRet[0]) 
				{
					Log.LogErrorMessage("   J_DEncrypt: "+pnRet[0],"BaseCipher.SymmetricOperation");
					if ((1013==pnRet[0]) || (1015==pnRet[0]))
					{
						Log.LogErrorMessage("   Exception: Invalid padding.","BaseCipher.SymmetricOperation");
						throw new BadPaddingException("Invalid padding.");
					}
					else
					{
						throw new ProviderException("Failed to do HSM operation. Error: ("+pnRet[0]+") "+TacNDJavaLib.J_DGetErrorString_Static(pnRet[0]));
					}
				}	
				
				// Room is compared after the native call: 32 output bytes with pbOut of length 40
				// and offset 16 leave 24 bytes, so this throws.
				if(pbDataOut.length>pbOut.length-nDataOutOffset)
				{	
					Log.LogErrorMessage("   Exception: Output buffer too short. Should be at least : "+pbDataOut.length+" bytes ","BaseCipher.SymmetricOperation");
					throw new ShortBufferException("Output buffer too short. Should be at least : "+pbDataOut.length+" bytes ");
				}
				System.arraycopy(pbDataOut, 0,pbOut, nDataOutOffset, pbDataOut.length);
				nRet = pbDataOut.length;
			}
			break;

			case Cipher.DECRYPT_MODE:
			case Cipher.UNWRAP_MODE:
			{
				if (isAsymmetricKey(m_nAlgId))
				{
					Log.LogDebugMessage("   Asymmetric decryption mode.","BaseCipher.SymmetricOperation");
					if (0 < nDataLen)
						AddPrivateEncBuffBytes(pbData,nOffset,nDataLen);
					if(finalBuffer)
					{
						pbData = GetPrivateEncBufferBytes();
						nDataLen = pbData.length;
						nOffset = 0;
						nFlags = TacNDJavaLib.D_FORCE_ACTUAL_RSA;
					}
					else
					{
						break;
					}						
				}
				else
				{
					Log.LogDebugMessage("   Symmetric decryption mode.","BaseCipher.SymmetricOperation");
					pbData = getCipherBuffer2Encrypt(pbData, nOffset, nDataLen, finalBuffer);
					if (null == pbData)
					{
						if (finalBuffer)
						{
							FinalizePendingSymDec();
						}
						break;
					}
					nOffset = 0;
					nDataLen = pbData.length;
				}

				temp = new byte[nDataLen];
				System.arraycopy(pbData,nOffset, temp, 0,nDataLen);

				nRetDataLen[0] = nDataLen;
				pnRet[0] = m_ndFence.J_DDecrypt(m_hKey, null, nFinal, nFlags, temp,nRetDataLen);

				if (isAsymmetricKey(m_nAlgId))
					RenewPrivateEncBufferBytes();
				// Padding codes become BadPaddingException, and one other code or a reported
				// length above the whole of pbOut becomes ShortBufferException; anything else
				// becomes ProviderException.
				if (0 != pnRet[0]) 
				{
					Log.LogErrorMessage("   J_DDecrypt: "+pnRet[0],"BaseCipher.SymmetricOperation");
					if ((1013==pnRet[0]) || (1015==pnRet[0]))
					{
						Log.LogErrorMessage("   Exception: Invalid padding.","BaseCipher.SymmetricOperation");
						throw new BadPaddingException("Invalid padding.");
					}
					else if((1005==pnRet[0])||(nRetDataLen[0] > pbOut.length))
					{
						Log.LogErrorMessage("   Exception: Output buffer too short. Should be at least : "+nRetDataLen[0]+" bytes ","BaseCipher.SymmetricOperation");
						throw new ShortBufferException("Output buffer too short. Should be at least : "+nRetDataLen[0]+" bytes ");
					}
					else
					{
						throw new ProviderException("Failed to do HSM operation. Error: ("+pnRet[0]+") "+TacNDJavaLib.J_DGetErrorString_Static(pnRet[0]));
					}
				}
				// Room after the offset is checked before copying: with pbOut of 32, offset 20 and
				// 16 plaintext bytes, 16 exceeds 12 and this throws.
				if (nRetDataLen[0] > pbOut.length - nDataOutOffset)
				{
					Log.LogErrorMessage("   Exception: Output buffer too short. Should be at least : "+nRetDataLen[0]+" bytes ","BaseCipher.SymmetricOperation");
					throw new ShortBufferException("Output buffer too short. Should be at least : "+nRetDataLen[0]+" bytes ");
				}
				System.arraycopy(temp,0,pbOut, nDataOutOffset, nRetDataLen[0]);		
				nRet = nRetDataLen[0];
			}
			break;

		}
		
		Log.LogDebugMessage("return: "+nRet,"BaseCipher.SymmetricOperation");
		return nRet;
	}
 
	
	@Override
	protected byte[] engineUpdate(byte[] pbData,int nOffset,int nDataLen)
	{
		int[] pnRet = new int[1];
		byte[] pbDataOut = null;
				
		Log.LogDebugMessage("pbData(size): "+(pbData==null?-1:pbData.length)+" nOffset: "+nOffset+" nDataLen: "+nDataLen,"BaseCipher.engineUpdate");
		
		// The first update opens the operation; the state then stays READY, because update never
		// calls FinalizeCipher.
		InitializeCipher();
		
		try
		{
			if (null == m_ForeingCipher)
			{
				pbDataOut = SymmetricOperation(pbData,nOffset,nDataLen,false,pnRet);
			}
			else
			{
				Log.LogDebugMessage("   Foreing update(arg0, arg1, arg2).","BaseCipher.engineUpdate");
				pbDataOut = m_ForeingCipher.update(pbData, nOffset, nDataLen);			
			}
		}
		catch (Exception e)
		{
			Log.LogErrorMessage("   Exception: "+e.getMessage()+" Stack: "+e.getStackTrace(),"BaseCipher.engineUpdate");
		}
			
		// Exceptions in the try above are only logged and the result stays null; a nonzero code
		// left in pnRet still raises ProviderException.
		if (0 != pnRet[0]) 
		{
			Log.LogErrorMessage("Exception: Error in HSM operation ("+pnRet[0]+"): "+TacNDJavaLib.J_DGetErrorString_Static(pnRet[0]),"BaseCipher.engineUpdate");
			throw new ProviderException("Failed to do HSM operation. Error: ("+pnRet[0]+") "+TacNDJavaLib.J_DGetErrorString_Static(pnRet[0]));
		}
		
		Log.LogDebugMessage("return(len): "+(pbDataOut==null?-1:pbDataOut.length),"BaseCipher.engineUpdate");
		return pbDataOut;
	}

	@Override
	protected int engineUpdate(byte[] pbData,int nOffset,int nDataLen, byte[] pbOut,int nDataOutOffset) throws ShortBufferException
	{
		int nRet = 0;
		int[] pnRet = new int[1];
		
		Log.LogDebugMessage("pbData(size): "+pbData.length+" nOffset: "+nOffset+" nDataLen: "+nDataLen+" pbOut(size): "+pbOut.length+" nDataOutOffset: "+nDataOutOffset,"BaseCipher.engineUpdate");
			
		// As in the array-returning update, the key handle opened here stays open until doFinal or
		// the next init.
		InitializeCipher();
				
		try
		{
			if (null == m_ForeingCipher)
			{
				nRet = SymmetricOperation(pbData,nOffset,nDataLen,pbOut,nDataOutOffset,false,pnRet);
			}
			else
			{
				Log.LogDebugMessage("   Foreing update(arg0, arg1, arg2, arg3, arg4).","BaseCipher.engineUpdate");
				nRet = m_ForeingCipher.update(pbData, nOffset, nDataLen, pbOut, nDataOutOffset);	
			}
		}
		catch (ShortBufferException e)
		{
			Log.LogErrorMessage("   Exception: "+e.getMessage(),"BaseCipher.engineUpdate");
			throw e;
		}
		catch (Exception e2)
		{
			// Exceptions other than ShortBufferException are only logged, so the call then reports
			// 0 bytes written.
			Log.LogErrorMessage("   Exception(not expected): "+e2.getMessage(),"BaseCipher.engineUpdate");
		}

		if (0 != pnRet[0]) 
		{
			Log.LogErrorMessage("Exception: Error in HSM operation ("+pnRet[0]+"): "+TacNDJavaLib.J_DGetErrorString_Static(pnRet[0]),"BaseCipher.engineUpdate");
			throw new ProviderException("Failed to do HSM operation. Error: ("+pnRet[0]+") "+TacNDJavaLib.J_DGetErrorString_Static(pnRet[0]));
		}
		
		Log.LogDebugMessage("return: "+nRet,"BaseCipher.engineUpdate");
		return nRet;
	}


	@Override
	protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType) throws InvalidKeyException, NoSuchAlgorithmException
	{
		Key k = null;
		byte[] pbDataOut = null;
		int pnRet[] = new int[1];
		String sType = "Unknown";
	
		// The type name is used only in the log line; the native path ignores both the wrapped
		// key's algorithm and its type.
		switch(wrappedKeyType)
		{
		case Cipher.PUBLIC_KEY:
			sType = "PUBLIC_KEY";
			break;
		case Cipher.PRIVATE_KEY:
			sType = "PRIVATE_KEY";
			break;
		case Cipher.SECRET_KEY:
			sType = "SECRET_KEY";
			break;	
		}		
		Log.LogDebugMessage("wrappedKey(size): "+wrappedKey.length+" wrappedKeyAlgorithm: "+wrappedKeyAlgorithm+" wrappedKeyType: ("+wrappedKeyType+") "+sType,"BaseCipher.engineUnwrap");
			
		if (null != m_ForeingCipher)
		{
			Log.LogDebugMessage("   Foreing unwrap.","BaseCipher.engineUnwrap");
			k = m_ForeingCipher.unwrap(wrappedKey, wrappedKeyAlgorithm, wrappedKeyType);
		}
		else
		{	
			Log.LogErrorMessage("   Native unwrap.","BaseCipher.engineUnwrap");
			
			// The native path decrypts the whole wrapped key as one final RSA chunk.
			InitializeCipher();
			
			// Every outcome that returns yields a 48-byte secret: a failed padding or block check,
			// or output that is too short, gives random bytes instead of an exception.
			byte[] pbDataOut2 = new byte[RSA_PRE_MASTER_SECRET_LEN];
			boolean bDecrypted = false;
					
			try
			{
				pbDataOut = SymmetricOperation(wrappedKey, 0, wrappedKey.length,true,pnRet);
				if (0 != pnRet[0]) 
				{
					//FINALIZE cipher
					FinalizeCipher();
					Log.LogErrorMessage("Exception: Error in HSM operation ("+pnRet[0]+"): "+TacNDJavaLib.J_DGetErrorString_Static(pnRet[0]),"BaseCipher.engineUnwrap");
					throw new ProviderException("Failed to do HSM operation. Error: ("+pnRet[0]+") "+TacNDJavaLib.J_DGetErrorString_Static(pnRet[0]));
				}
				// At least 48 bytes counts as success, and only the first 48 are kept; 50
				// decrypted bytes keep bytes 0 to 47.
				bDecrypted = (null != pbDataOut) && (pbDataOut.length >= RSA_PRE_MASTER_SECRET_LEN);
			}
			catch (IllegalBlockSizeException e)
			{
				Log.LogDebugMessage("Exception : "+e.getMessage()+" Stack trace: "+e.getStackTrace(),"BaseCipher.engineUnwrap");
			}
			catch (BadPaddingException e)
			{
				Log.LogDebugMessage("Exception : "+e.getMessage()+" Stack trace: "+e.getStackTrace(),"BaseCipher.engineUnwrap");
			}
			
			if (bDecrypted)
			{
				System.arraycopy(pbDataOut, 0, pbDataOut2, 0, pbDataOut2.length);
			}
			else
			{
				new SecureRandom().nextBytes(pbDataOut2);
			}
			// The secret is wrapped as a premaster secret key, and FinalizeCipher then releases
			// the handle opened above.
			k = new ND_TlsRsaPremasterSecret(pbDataOut2);
			
			//FINALIZE cipher
			FinalizeCipher();
		}
	
		Log.LogDebugMessage("return: "+" Alg: "+k.getAlgorithm()+" Format: "+k.getFormat()+" Encoded len: "+k.getEncoded().length,"BaseCipher.engineUnwrap");
		return k;
	}

	@Override
	protected byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException
	{
		byte[] pbDataOut = null;
		
		Log.LogDebugMessage("key: "+key+" keyalg: "+key.getAlgorithm()+" keytype: "+key.getFormat()+" keytype: "+key.getEncoded(),"BaseCipher.engineWrap");
		
		// Only the SunJCE path wraps a key; on the HSM path null is returned.
		if (null != m_ForeingCipher)
		{
			Log.LogDebugMessage("   Foreing wrap.","BaseCipher.engineWrap");
			pbDataOut = m_ForeingCipher.wrap(key);
		}
		else
		{
			Log.LogErrorMessage("   Native method not implemented.","BaseCipher.engineWrap");
		}
		
		Log.LogDebugMessage("return: byte[null]","BaseCipher.engineWrap");
		
		return pbDataOut;
	}
	
	/**
	 * Builds "alg", "alg/mode" or "alg/mode/padding", adding padding only after a mode: AES with
	 * CBC and PKCS5Padding gives AES/CBC/PKCS5Padding. It returns null when no key algorithm is
	 * known.
	 */
	private String getTransformation()
	{
		if (null == m_szKey)
			return null;
		
		String szTransform = new String(m_szKey);
		if (null == m_szMode)
			return szTransform;
		szTransform = szTransform.concat("/"+m_szMode);
		if (null == m_szPadding)
			return szTransform;
		szTransform = szTransform.concat("/"+m_szPadding);
		return szTransform;
	}

	/**
	 * True for the sixteen RSA ids, public and private; these take the collect-then-process route
	 * in both SymmetricOperation overloads.
	 */
	private boolean isAsymmetricKey(int nAlgId)
	{
		switch(nAlgId)
		{
		case TacNDJavaLib.ALG_RSA_512_PUB:
		case TacNDJavaLib.ALG_RSA_1024_PUB:
		case TacNDJavaLib.ALG_RSA_2048_PUB:
		case TacNDJavaLib.ALG_RSA_4096_PUB:
		case TacNDJavaLib.ALG_RSA_8192_PUB:
		case TacNDJavaLib.ALG_RSA_1152_PUB:
		case TacNDJavaLib.ALG_RSA_1408_PUB:
		case TacNDJavaLib.ALG_RSA_1984_PUB:
		case TacNDJavaLib.ALG_RSA_512:
		case TacNDJavaLib.ALG_RSA_1024:
		case TacNDJavaLib.ALG_RSA_2048:
		case TacNDJavaLib.ALG_RSA_4096:
		case TacNDJavaLib.ALG_RSA_8192:
		case TacNDJavaLib.ALG_RSA_1152:
		case TacNDJavaLib.ALG_RSA_1408:
		case TacNDJavaLib.ALG_RSA_1984:
			return true;
		default:
			return false;
		}
	}	
}
