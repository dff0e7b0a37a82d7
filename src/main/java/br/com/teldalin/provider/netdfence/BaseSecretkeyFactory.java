/*
 * Imports raw secret key bytes into the HSM. engineTranslateKey checks the key's encoded length
 * with UpdateAlgIdByKeySize, which may narrow m_AlgId to the matching 3DES or AES variant, and
 * then creates an ND_SymKey with that id. Because the narrowed m_AlgId is kept, each translation
 * on the same instance starts from the variant chosen last, though it can still move within the
 * family.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;

public class BaseSecretkeyFactory extends SecretKeyFactorySpi{
	
	// 3DES with a 24-byte key
	protected int m_AlgId = TacNDJavaLib.ALG_3DES_168;
	protected int m_KeyFlags = TacNDJavaLib.EXPORTABLE_KEY;
	/**
	 * Never assigned here, so the import passes a null IV.
	 */
	private byte[] m_IV = null;
	
	@Override
	protected SecretKey engineGenerateSecret(KeySpec keyspec)
			throws InvalidKeySpecException {
		
		Log.LogDebugMessage("Not implemented!!", "BaseSecretkeyFactory.engineGenerateSecret");
		
		Log.LogDebugMessage("return [null]", "BaseSecretkeyFactory.engineGenerateSecret");
		return null;

	}

	@Override
	protected KeySpec engineGetKeySpec(SecretKey key, Class keySpecClass)
			throws InvalidKeySpecException {
		Log.LogDebugMessage("Not implemented!!", "BaseSecretkeyFactory.engineGetKeySpec");
		
		// Details are logged only for a non-null key.
		if(null!=key){
			Log.LogDebugMessage("Key algorithm: " + key.getAlgorithm(), "BaseSecretkeyFactory.engineGetKeySpec");
			Log.LogDebugMessage("Key format: " + key.getFormat(), "BaseSecretkeyFactory.engineGetKeySpec");
		}
		
		Log.LogDebugMessage("return[null]", "BaseSecretkeyFactory.engineGetKeySpec");
		return null;
	}

	@Override
	protected SecretKey engineTranslateKey(SecretKey key)
			throws InvalidKeyException {
	 	Log.LogDebugMessage("Importing key " + key.getAlgorithm() + "to HSM format.", "BaseSecretkeyFactory.engineTranslateKey");
	 	
	 	// The check runs before the import, so a key of the wrong length never reaches the HSM.
	 	if(!UpdateAlgIdByKeySize(key.getEncoded().length) ){
	 		Log.LogErrorMessage("Exception: Invalid key lenght. Key Alg: " + key.getAlgorithm() + "Key lenght: " + key.getEncoded().length, "BaseSecretkeyFactory.engineTranslateKey");	
	 		throw new InvalidKeyException("Invalid key lenght. Key Alg: " + key.getAlgorithm() + "Key lenght: " + key.getEncoded().length);
	 	}
	 	
	 	StringUtil strutil = new StringUtil();
	 	// The random name uses the given prefix, and m_AlgId here is the value just set by the
	 	// length check.
	 	ND_SymKey keyRet = new ND_SymKey(strutil.GenRandKeyNameString("NDJCA SYMKEY"), m_AlgId, m_KeyFlags, m_IV, key.getEncoded(), ND_SymKey.IMPORT_NEW_KEY, null);
	 	keyRet.m_Remove = TacNDJavaLib.REMOVE_FROM_HSM;
	 	
	 	Log.LogDebugMessage("return HSM key(HSM key alg id):" + keyRet.m_nAlgId, "BaseSecretkeyFactory.engineTranslateKey");	
	 	
	 	return keyRet;
	}

	protected boolean UpdateAlgIdByKeySize(int keySize){
		
		Log.LogDebugMessage("arg0: " + keySize, "BaseSecretkeyFactory.UpdateAlgIdByKeySize");
		Log.LogDebugMessage("   m_AlgId: " + m_AlgId, "BaseSecretkeyFactory.UpdateAlgIdByKeySize");
		
		// Example: starting from ALG_AES_128, a key of length ALG_AES_256_LEN sets m_AlgId to
		// ALG_AES_256 and returns true. A length matching no AES constant returns false and leaves
		// m_AlgId unchanged. DES, ARC4 and DESX each accept a single length without changing the
		// id.
		switch (m_AlgId) {
		// 3DES
		case TacNDJavaLib.ALG_3DES_168:
		case TacNDJavaLib.ALG_3DES_112:
			// Each inner branch returns, so this case never falls into the DES case.
			switch (keySize) {
			case TacNDJavaLib.ALG_DES3_112_LEN:
				m_AlgId = TacNDJavaLib.ALG_3DES_112;
				return true;
			case TacNDJavaLib.ALG_DES3_168_LEN:
				m_AlgId = TacNDJavaLib.ALG_3DES_168;
				return true;
			default:
				Log.LogDebugMessage("Invalid key size.", "BaseSecretkeyFactory.UpdateAlgIdByKeySize");
				return false;
			}
		// DES
		case TacNDJavaLib.ALG_DES:
			if (keySize == TacNDJavaLib.ALG_DES_LEN) {
				return true;
			}
			break;
		// AES
		case TacNDJavaLib.ALG_AES_128:
		case TacNDJavaLib.ALG_AES_192:
		case TacNDJavaLib.ALG_AES_256:
			switch (keySize) {
			case TacNDJavaLib.ALG_AES_128_LEN:
				m_AlgId = TacNDJavaLib.ALG_AES_128;
				return true;
			case TacNDJavaLib.ALG_AES_192_LEN:
				m_AlgId = TacNDJavaLib.ALG_AES_192;
				return true;
			case TacNDJavaLib.ALG_AES_256_LEN:
				m_AlgId = TacNDJavaLib.ALG_AES_256;
				return true;
			default:
				Log.LogDebugMessage("Invalid key size.", "BaseSecretkeyFactory.UpdateAlgIdByKeySize");
				return false;
			}
		case TacNDJavaLib.ALG_ARC4:
			if (keySize == TacNDJavaLib.ALG_ARC4_LEN) {
				return true;
			}
			break;
			
		// DESX
		case TacNDJavaLib.ALG_DESX:
			if (keySize == TacNDJavaLib.ALG_DESX_LEN) {
				return true;
			}
			break;
		default:
			break;
		}
		// Reached for a wrong DES, ARC4 or DESX length, or for an id outside the listed families.
		Log.LogDebugMessage("Invalid key size.", "BaseSecretkeyFactory.UpdateAlgIdByKeySize");
		return false;
	}	
}
