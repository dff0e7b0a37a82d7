/*
 * Builds provider key objects for the HSM library. engineGeneratePublic checks that a DER-encoded
 * public key parses to an algorithm id, then wraps it in an ND_ECPublicKey. engineTranslateKey
 * imports raw symmetric key bytes into the HSM as an ND_SymKey. Before that import,
 * UpdateAlgIdByKeySize checks the byte length against the family held in m_AlgId and may narrow
 * m_AlgId to the matching variant, so the import uses the id that check leaves behind. Because
 * m_AlgId stays changed, later translations on the same instance start from the last chosen
 * variant.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public class BaseKeyFactory extends KeyFactorySpi {

	// 3DES with a 24-byte key
	protected int m_AlgId = TacNDJavaLib.ALG_3DES_168;
	/**
	 * Key flags given to the HSM import in engineTranslateKey.
	 */
	protected int m_KeyFlags = TacNDJavaLib.EXPORTABLE_KEY;
	/**
	 * Never assigned in this class, so imports pass a null IV.
	 */
	private byte[] m_IV = null;

	@Override
	protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
		Log.LogDebugMessage("Not implemented!!", "BaseKeyFactory.engineGeneratePrivate");
		Log.LogDebugMessage("return[null]", "BaseKeyGenerator.engineGeneratePrivate");
		return null;
	}

	@Override
	protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
		Log.LogDebugMessage("keyspec: " + keySpec, "BaseKeyFactory.engineGeneratePublic");
		// Only encoded specs are accepted, because the native parser needs the raw DER bytes.
		if(!(keySpec instanceof EncodedKeySpec)){
			Log.LogErrorMessage("Exception: Invalid keyspec class.", "BaseKeyFactory.engineGeneratePublic");	
			throw new InvalidKeySpecException("Invalid keyspec class.");
		}
		EncodedKeySpec keyspec = (EncodedKeySpec)keySpec;
		
		TacNDJavaLib ndFence = new TacNDJavaLib();
		// One-element array used as an out parameter: the native call writes the parsed algorithm
		// id into index 0.
		int[] nKeyAlgId = new int[1];
		
		int ret = ndFence.J_DECPubKeyDER2AlgId(keyspec.getEncoded(), keyspec.getEncoded().length, nKeyAlgId, 0);
		// Any nonzero status from the parser means the bytes are not a recognised public key, and
		// it is reported as InvalidKeySpecException.
		if(0 != ret){
			Log.LogErrorMessage("Exception: Invalid key encoded bytes. Error: " + ret, "BaseKeyFactory.engineGeneratePublic");	
			throw new InvalidKeySpecException("Invalid keyspec class.");
		}
		
		ND_ECPublicKey pubRet = new ND_ECPublicKey(keyspec.getEncoded(), nKeyAlgId[0]);		
		Log.LogDebugMessage("return[pubRet]", "BaseKeyGenerator.engineGeneratePublic");	
		
		return pubRet;
	}

	@Override
	protected KeySpec engineGetKeySpec(Key key, Class keySpecClass) throws InvalidKeySpecException {
		Log.LogDebugMessage("Not implemented!!", "BaseKeyFactory.engineGetKeySpec");
		
		// Key details are logged only when a key is present; a null key still gets null back.
		if(null!=key){
			Log.LogDebugMessage("Key algorithm: " + key.getAlgorithm(), "BaseKeyFactory.engineGetKeySpec");
			Log.LogDebugMessage("Key format: " + key.getFormat(), "BaseKeyFactory.engineGetKeySpec");
		}
		
		Log.LogDebugMessage("return[null]", "BaseKeyGenerator.engineGetKeySpec");
		return null;
	}

	@Override
	protected Key engineTranslateKey(Key key) throws InvalidKeyException {
		Log.LogDebugMessage("Importing key " + key.getAlgorithm() + "to HSM format.", "BaseKeyFactory.engineTranslateKey");
	 	
	 	// The length is measured in bytes of the encoded key, and a failed check stops here before
	 	// anything reaches the HSM.
	 	if(!UpdateAlgIdByKeySize(key.getEncoded().length) ){
	 		Log.LogErrorMessage("Exception: Invalid key lenght. Key Alg: " + key.getAlgorithm() + "Key lenght: " + key.getEncoded().length, "BaseKeyFactory.engineTranslateKey");	
	 		throw new InvalidKeyException("Invalid key lenght. Key Alg: " + key.getAlgorithm() + "Key lenght: " + key.getEncoded().length);
	 	}
	 	
	 	StringUtil strutil = new StringUtil();
	 	// Imports under a random name built from the given prefix, using m_AlgId as just narrowed
	 	// by UpdateAlgIdByKeySize.
	 	ND_SymKey keyRet = new ND_SymKey(strutil.GenRandKeyNameString("NDJCA SYMKEY"), m_AlgId, m_KeyFlags, m_IV, key.getEncoded(), ND_SymKey.IMPORT_NEW_KEY, null);
	 	keyRet.m_Remove = TacNDJavaLib.REMOVE_FROM_HSM;
	 	
	 	Log.LogDebugMessage("return HSM key(HSM key alg id):" + keyRet.m_nAlgId, "BaseKeyFactory.engineTranslateKey");	
	 	
	 	return keyRet;

	}
	
	protected boolean UpdateAlgIdByKeySize(int keySize){
		
		Log.LogDebugMessage("arg0: " + keySize, "BaseKeyFactory.UpdateAlgIdByKeySize");
		Log.LogDebugMessage("   m_AlgId: " + m_AlgId, "BaseKeyFactory.UpdateAlgIdByKeySize");
		
		// Switches on the family in m_AlgId, then on the length. 3DES and AES lengths rewrite
		// m_AlgId to the exact variant, while DES, ARC4 and DESX each accept one length and leave
		// the id unchanged. Example: with m_AlgId at ALG_3DES_168 and a key of length
		// ALG_DES3_112_LEN, m_AlgId becomes ALG_3DES_112 and true is returned.
		switch (m_AlgId) {
		// 3DES
		case TacNDJavaLib.ALG_3DES_168:
		case TacNDJavaLib.ALG_3DES_112:
			// Every branch of this inner switch returns, so control never falls through into the
			// DES case.
			switch (keySize) {
			case TacNDJavaLib.ALG_DES3_112_LEN:
				m_AlgId = TacNDJavaLib.ALG_3DES_112;
				return true;
			case TacNDJavaLib.ALG_DES3_168_LEN:
				m_AlgId = TacNDJavaLib.ALG_3DES_168;
				return true;
			default:
				Log.LogDebugMessage("Invalid key size.", "BaseKeyFactory.UpdateAlgIdByKeySize");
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
				Log.LogDebugMessage("Invalid key size.", "BaseKeyFactory.UpdateAlgIdByKeySize");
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
		Log.LogDebugMessage("Invalid key size.", "BaseKeyFactory.UpdateAlgIdByKeySize");
		return false;
	}
}
