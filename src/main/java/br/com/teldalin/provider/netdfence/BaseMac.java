/*
 * Computes a MAC inside the HSM through the native library, keeping one hash object and one key
 * object per initialisation. engineInit turns the caller's key into an ND_SymKey, importing raw
 * SecretKeySpec bytes when needed, checks it against m_macAlg and calls resetMac. resetMac
 * releases any earlier HSM objects through finMac, and initMac then opens a session, loads the key
 * and creates the hash. engineUpdate feeds data to that hash, and engineDoFinal reads the value
 * and resets so the next message uses the same key. m_nState enforces the order: updates and
 * finals are refused unless a successful initMac left the state ready.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.ProviderException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;
import javax.crypto.spec.SecretKeySpec;

public class BaseMac extends MacSpi{
	/**
	 * m_nState starts as finalized, so an update or final before engineInit throws
	 * IllegalStateException.
	 */
	private static final int MAC_READY     = 1;
	private static final int MAC_FINALIZED = 2;
	
	private int m_nState = MAC_FINALIZED;
	private ND_SymKey m_SymKey = null;
	protected String m_szAlg = null;
	/**
	 * 8-byte buffers filled by the native calls in initKey and initMac, then passed back when
	 * hashing and destroying.
	 */
	byte []		 m_hKey = new byte[8];
	byte[]		 m_hashHandle = new byte[8];
	protected int m_nMaclength = 0;
	TacNDJavaLib m_ndFence = new TacNDJavaLib();
	NDSession m_ndSession = null;
	/**
	 * HSM MAC algorithm id that drives key conversion, key checks and hash creation; this class
	 * never assigns it.
	 */
	int m_macAlg = 0;
	
	private void initKey(){
		Log.LogDebugMessage("[void]", "BaseMac.initKey");
		
		int ret = 0;
	
		// Looks up the stored key by its key id in the current session and writes the result into
		// m_hKey. On failure, the session opened by initMac is disposed before the exception is
		// thrown.
		ret = m_ndFence.J_DGetUserKey( m_ndSession.getSession(), m_SymKey.m_szKeyId, 0, m_hKey );
		if ( ret != 0 ){
			Log.LogErrorMessage("   J_DGetUserKey: " + ret, "BaseMac.initKey");
			m_ndSession.Dispose();
			throw new ProviderException("Failed to do HSM operation. Error: (" + ret + ") " + TacNDJavaLib.J_DGetErrorString_Static(ret));
		}
		
		Log.LogDebugMessage("return void", "BaseMac.initKey");
	}

	@Override
	protected byte[] engineDoFinal() {
		Log.LogDebugMessage("[void]", "BaseMac.engineDoFinal");
		
		CheckInitialized();

		int[] status = new int[1];
		byte[] doFinal = null;		
		
		// parameter 2 requests the hash value
		doFinal = m_ndFence.J_DGetHashParam( m_hashHandle, TacNDJavaLib.DHP_HASH_VALUE, 0, status);
		// On a nonzero status the exception is thrown before resetMac runs, so m_nState stays
		// ready and the HSM objects stay open.
		if ( status[0] != 0 ){
			Log.LogErrorMessage("J_DGetHashParam: " + status[0], "BaseMac.engineDoFinal");
			throw new ProviderException("Failed to do HSM operation. J_DGetHashParam Error: (" + status[0] + ") " + TacNDJavaLib.J_DGetErrorString_Static(status[0]));
		}
		
		// Resetting after reading the value releases this hash and creates a fresh one with the
		// same key, so the instance can compute the next MAC without another engineInit.
		resetMac();
		
		Log.LogDebugMessage("return (len): " + doFinal.length, "BaseMac.engineDoFinal");
		return doFinal;
	}

	@Override
	protected int engineGetMacLength() {
		Log.LogDebugMessage("[void]", "BaseMac.engineGetMacLength");
		Log.LogDebugMessage("return: " + m_nMaclength, "BaseMac.engineGetMacLength");
		
		return m_nMaclength;
	}

	/**
	 * Checks whether a key's algorithm id may be used with m_macAlg. CMAC_DES takes DES and both
	 * 3DES ids, CMAC_AES takes the three AES ids, and each HMAC id takes only a key of the same
	 * id; anything else yields false.
	 */
	private boolean isSupportedMACAlg(int nAlgId) {
		boolean ret = false;
		Log.LogDebugMessage("algId: " + nAlgId, "BaseMac.isSupportedMACAlg");
		
		switch (m_macAlg) {
		case TacNDJavaLib.ALG_CMAC_DES:
			//des/3des alg
			switch(nAlgId) {
			case TacNDJavaLib.ALG_DES:
			case TacNDJavaLib.ALG_3DES_112:
			case TacNDJavaLib.ALG_3DES_168:
				ret = true;
				break;
			}
			break;
		case TacNDJavaLib.ALG_CMAC_AES:
			// aes alg
			switch(nAlgId) {
			case TacNDJavaLib.ALG_AES_128:
			case TacNDJavaLib.ALG_AES_192:
			case TacNDJavaLib.ALG_AES_256:			
				ret = true;
				break;
			}			
			break;
		case TacNDJavaLib.ALG_HMAC_MD5:
		case TacNDJavaLib.ALG_HMAC_SHA1:
		case TacNDJavaLib.ALG_HMAC_SHA2_256:
		case TacNDJavaLib.ALG_HMAC_SHA2_384:
		case TacNDJavaLib.ALG_HMAC_SHA2_512:
			//hmac alg: key algorithm must match the mac algorithm
			if (nAlgId == m_macAlg) {
				ret = true;
			}
			break;
		}
		Log.LogDebugMessage("return: " + ret, "BaseMac.isSupportedMACAlg");
		return ret;
		
	}

	@Override
	protected void engineInit(Key key, AlgorithmParameterSpec params)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		Log.LogDebugMessage("key (alg): " + key.getAlgorithm() + " key (format): " + key.getFormat() + " AlgorithmParameterSpec : " + params, "BaseMac.engineInit");
		
		ND_SymKey keyRet = null;
		//if local key, need import to HSM
		if(key instanceof ND_SymKey == false){
			byte[] encodedKey = keySpec2EncodedKey(key);
			if(null == encodedKey){
				Log.LogErrorMessage("   Exception: Invalid key. (not a supported HSM MAC key).", "BaseMac.engineInit");
				throw new InvalidKeyException("Invalid key. (not a supported HSM MAC key).");
			}
		
			// Zero means the byte length did not match m_macAlg. For example, under ALG_CMAC_AES a
			// key of length ALG_AES_192_LEN maps to ALG_AES_192, which the later check accepts.
			int algId = getAlgIdByKeySize(encodedKey.length);
			if(0 == algId){
				Log.LogErrorMessage("   Exception: Invalid key(size). (not a supported HSM MAC key).", "BaseMac.engineInit");
				throw new InvalidKeyException("Invalid key(size). (not a supported HSM MAC key).");
			}
			
			StringUtil strutil = new StringUtil();
			keyRet = new ND_SymKey(strutil.GenRandKeyNameString("NDJCA SYMKEY MAC"), algId, TacNDJavaLib.EXPORTABLE_KEY, null, 
					encodedKey, ND_SymKey.IMPORT_NEW_KEY, null);
			keyRet.m_Remove = TacNDJavaLib.REMOVE_FROM_HSM;
		}else{
			keyRet = (ND_SymKey)(key);
		}

		// This check applies to both paths, so an HSM key of the wrong algorithm is refused here
		// even though it skipped the size mapping.
		if(!isSupportedMACAlg(keyRet.m_nAlgId)){
			Log.LogErrorMessage("   Exception: Invalid key. Invalid algorithm. Alg: " + key.getAlgorithm(), "BaseMac.engineInit");
			throw new InvalidKeyException("Invalid key. Invalid algorithm. Alg: " + key.getAlgorithm());
		}
		
		// The key is stored before resetMac because initKey reads its key id.
		m_SymKey = keyRet;
		resetMac();
		
		Log.LogDebugMessage("return:[void]", "BaseMac.engineInit");
	}

	@Override
	protected void engineReset() {
		Log.LogDebugMessage("[void]", "BaseMac.engineReset");
		// Without a key there is nothing to reload, so a reset before the first init does nothing.
		if (null != m_SymKey)
			resetMac();
		Log.LogDebugMessage("return:[void]", "BaseMac.engineReset");
	}

	@Override
	protected void engineUpdate(byte input) {
		Log.LogDebugMessage("byte: " + input, "BaseMac.engineUpdate");
		// Single bytes go through the array overload, so both share the state check and the error
		// handling.
		engineUpdate(new byte[] {input}, 0, 1);
		Log.LogDebugMessage("return:[void]", "BaseMac.engineUpdate");
	}

	@Override
	protected void engineUpdate(byte[] input, int offset, int len) {
		Log.LogDebugMessage("byte[](len): " + input.length + " offset: " + offset + " inputlen: " + len, "BaseMac.engineUpdate");
		
		CheckInitialized();
		
		int status = m_ndFence.J_DHashData(m_hashHandle, input, offset, len, 0);

		if ( status != 0 ){
			Log.LogErrorMessage("J_DHashData: " + status, "BaseMac.engineUpdate");
			// A failed hash call releases the HSM objects and marks the state finalized. Further
			// updates then throw IllegalStateException until engineInit or engineReset runs again.
			finMac();
			throw new ProviderException("Failed to do HSM operation. J_DHashData Error: (" + status + ") " + TacNDJavaLib.J_DGetErrorString_Static(status));
		}
		Log.LogDebugMessage("return:[void]", "BaseMac.engineUpdate");
	}
	
	private void CheckInitialized() throws IllegalStateException {
		
		if ( MAC_READY != m_nState){
			Log.LogErrorMessage("   Exception: This mac instance is not initialized.", "BaseMac.CheckInitialized");
			throw new IllegalStateException("This mac instance is not initialized.");
		}
	}
	
    /**
     * finMac must run first so the old hash, key and session are released before initMac replaces
     * the buffers and the session.
     */
    protected void resetMac() {
    	Log.LogDebugMessage("[void]", "BaseMac.resetMac");
		finMac();
		initMac();
		Log.LogDebugMessage("return:[void]", "BaseMac.resetMac");
    }
	
	protected void initMac() {
		int ret = 0;
		Log.LogDebugMessage("[void]", "BaseMac.InitMac");
		// Each init opens a new session; finMac disposes of it only when the state is ready, so a
		// failed initKey or J_DCreateHash disposes of it before throwing.
		m_ndSession = new NDSession();
		
		initKey();
		
		ret = m_ndFence.J_DCreateHash( m_ndSession.getSession(), m_macAlg, m_hKey, 0, m_hashHandle );
		
		if ( ret ==  0 ){
			m_nState = MAC_READY;
		}else{
			Log.LogErrorMessage("J_DCreateHash: " + ret, "BaseMac.InitMac");
			m_ndSession.Dispose();
			throw new ProviderException("Failed to do HSM operation. J_DCreateHash Error: (" + ret + ") " + TacNDJavaLib.J_DGetErrorString_Static(ret));
		}
		
		Log.LogDebugMessage("return:[void]", "BaseMac.InitMac");
	}
	
	public void finMac() {
		Log.LogDebugMessage("[void]", "BaseMac.FinMac");
		// Objects are released only when the state is ready, since after a failure or before the
		// first init nothing live is held. The state is set to finalized either way, so a repeated
		// call does nothing further.
		if ( m_nState == MAC_READY ){
			m_ndFence.J_DDestroyHash( m_hashHandle );
			m_ndFence.J_DDestroyKey( m_hKey, 0 );
			m_ndSession.Dispose();    
		}
		m_nState = MAC_FINALIZED;
		Log.LogDebugMessage("return:[void]", "BaseMac.FinMac");
	}

	/**
	 * Returns the raw bytes of a SecretKeySpec when m_macAlg is one of the listed ids, and null
	 * otherwise, which engineInit reports as InvalidKeyException. Other SecretKey implementations
	 * also yield null.
	 */
	byte[] keySpec2EncodedKey(Key keySpec) {
		byte[] encodedKey = null;

		switch(m_macAlg){
		case TacNDJavaLib.ALG_3DES_112:
		case TacNDJavaLib.ALG_3DES_168:
		case TacNDJavaLib.ALG_AES_128:
		case TacNDJavaLib.ALG_AES_192:
		case TacNDJavaLib.ALG_AES_256:
		case TacNDJavaLib.ALG_HMAC_MD5:
		case TacNDJavaLib.ALG_HMAC_SHA1:
		case TacNDJavaLib.ALG_HMAC_SHA2_256:
		case TacNDJavaLib.ALG_HMAC_SHA2_384:
		case TacNDJavaLib.ALG_HMAC_SHA2_512:
		case TacNDJavaLib.ALG_CMAC_AES:
		case TacNDJavaLib.ALG_CMAC_DES:
			if(!(keySpec instanceof SecretKeySpec)){
				Log.LogErrorMessage("Exception: Unsupported key spec for DES/AES/HMAC algorithm. Should be SecretKeySpec.", "BaseSecretkeyFactory.engineGenerateSecret");
				break;
			}
			encodedKey = ((SecretKeySpec)keySpec).getEncoded();
			break;
			
		default:
			Log.LogErrorMessage("Exception: Unsupported KeySpec for this algorithm. hsmAlg(" + m_macAlg + ").", "BaseSecretkeyFactory.engineGenerateSecret");
			break;
		}
		
		Log.LogDebugMessage("return: encodedKey", "BaseMac.FinMac");
		return encodedKey;
	}
	
	/**
	 * Maps a key length in bytes to the key algorithm id to import under. 3DES and AES lengths
	 * pick the variant, and each HMAC id needs exactly its digest length constant. Returns 0 when
	 * nothing matches.
	 */
	protected int getAlgIdByKeySize(int keySize){
		int algId = 0;
		
		Log.LogDebugMessage("KeySize: " + keySize + "   m_AlgId: " + m_macAlg, "BaseMac.getAlgIdByKeySize");
		
		switch (m_macAlg) {
		case TacNDJavaLib.ALG_3DES_112:
		case TacNDJavaLib.ALG_3DES_168:
		case TacNDJavaLib.ALG_CMAC_DES:
			switch(keySize){
			case TacNDJavaLib.ALG_DES3_112_LEN:
				algId = TacNDJavaLib.ALG_3DES_112;
				break;
			case TacNDJavaLib.ALG_DES3_168_LEN:
				algId = TacNDJavaLib.ALG_3DES_168;
				break;
			}
			break;
		case TacNDJavaLib.ALG_AES_128:
		case TacNDJavaLib.ALG_AES_192:
		case TacNDJavaLib.ALG_AES_256:
		case TacNDJavaLib.ALG_CMAC_AES:
			switch(keySize){
			case TacNDJavaLib.ALG_AES_128_LEN:
				algId = TacNDJavaLib.ALG_AES_128;
				break;
			case TacNDJavaLib.ALG_AES_192_LEN:
				algId = TacNDJavaLib.ALG_AES_192;
				break;
			case TacNDJavaLib.ALG_AES_256_LEN:
				algId = TacNDJavaLib.ALG_AES_256;
				break;
			}
			break;
		case TacNDJavaLib.ALG_HMAC_MD5:
			if (keySize == TacNDJavaLib.MD5_LEN) {
				algId = TacNDJavaLib.ALG_HMAC_MD5;
			}
			break;
		case TacNDJavaLib.ALG_HMAC_SHA1:
			if (keySize == TacNDJavaLib.SHA1_LEN) {
				algId = TacNDJavaLib.ALG_HMAC_SHA1;
			}
			break;
		case TacNDJavaLib.ALG_HMAC_SHA2_256:
			if (keySize == TacNDJavaLib.SHA2_256_LEN) {
				algId = TacNDJavaLib.ALG_HMAC_SHA2_256;
			}
			break;
		case TacNDJavaLib.ALG_HMAC_SHA2_384:
			if (keySize == TacNDJavaLib.SHA2_384_LEN) {
				algId = TacNDJavaLib.ALG_HMAC_SHA2_384;
			}
			break;
		case TacNDJavaLib.ALG_HMAC_SHA2_512:
			if (keySize == TacNDJavaLib.SHA2_512_LEN) {
				algId = TacNDJavaLib.ALG_HMAC_SHA2_512;
			}
			break;
		}
		
		Log.LogDebugMessage("return: " + algId, "BaseMac.getAlgIdByKeySize");
		
		return algId;
	}
}
