/*
 * Generates symmetric keys inside the HSM. The engineInit overloads choose the exact algorithm
 * variant and an optional IV, and engineGenerateKey then asks ND_SymKey to create a new key with
 * those settings. The family comes from m_AlgId, which the size-based engineInit only narrows
 * within that family. An init must therefore run before generation for any variant other than the
 * current m_AlgId to take effect.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class BaseKeyGenerator extends KeyGeneratorSpi{
	
	// 3DES with a 168-bit key
	protected int m_AlgId = TacNDJavaLib.ALG_3DES_168;
	protected int m_KeyFlags = TacNDJavaLib.EXPORTABLE_KEY;
	private byte[] m_IV = null;
    /**
     * Effective key lengths in bits without parity bits. engineInit accepts either these or the
     * nominal length, so 56 and 64 both select single DES, and 184 and 192 both select DESX.
     */
    private static final int DES_REAL_LEN      =  56;
    private static final int DES3_112_REAL_LEN  =  112;
    private static final int DES3_168_REAL_LEN  =  168;
    private static final int ALG_DESX_REAL_LEN 		=       184;

    
	@Override
	protected SecretKey engineGenerateKey() {
		Log.LogDebugMessage("[void]", "BaseKeyGenerator.engineGenerateKey");
		Log.LogDebugMessage("return: SecretKey", "BaseKeyGenerator.engineGenerateKey");

		// A null name with GENERATE_NEW_KEY asks ND_SymKey to create the key rather than import
		// bytes. m_IV stays null unless an IvParameterSpec was given to engineInit.
		ND_SymKey retKey = new ND_SymKey(null, m_AlgId, m_KeyFlags, m_IV, ND_SymKey.GENERATE_NEW_KEY, null);		
		retKey.m_Remove = TacNDJavaLib.REMOVE_FROM_HSM;
		
		return retKey;
	}

	@Override
	protected void engineInit(SecureRandom random) {
		Log.LogDebugMessage("arg0(SecureRandom): " + random.toString(), "BaseKeyGenerator.engineInit");
		
		Log.LogDebugMessage("Not implemented!!", "BaseKeyGenerator.engineInit");
		
		Log.LogDebugMessage("return[void]", "BaseKeyGenerator.engineInit");
	}

	@Override
	protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidAlgorithmParameterException {
		Log.LogDebugMessage("arg0: " + params.toString() + " arg1: " + random.toString(), "BaseKeyGenerator.engineInit");
		
		// Parameter specs of any other type are accepted without effect.
		if(params instanceof IvParameterSpec){
			Log.LogDebugMessage("   arg0: IvParameterSpec", "BaseKeyGenerator.engineInit");
			this.m_IV = ((IvParameterSpec)params).getIV();
		}
		
		Log.LogDebugMessage("return:[void]", "BaseKeyGenerator.engineInit");
		return;
	}

	@Override
	protected void engineInit(int keySize, SecureRandom random)
			throws InvalidParameterException {
		Log.LogDebugMessage("arg0: " + keySize + " arg1: " + random.toString(), "BaseKeyGenerator.engineInit");
		
		Log.LogDebugMessage("   m_AlgId: " + m_AlgId, "BaseKeyGenerator.engineInit");
		
		// Example: with the default ALG_3DES_168, engineInit(128) or engineInit(112) switches
		// m_AlgId to ALG_3DES_112, while 192 or 168 keeps ALG_3DES_168.
		switch (m_AlgId)
		{
		// 3DES
		case TacNDJavaLib.ALG_3DES_112:
		case TacNDJavaLib.ALG_3DES_168:			
			if ( keySize == 128 || keySize == DES3_112_REAL_LEN ){
			    this.m_AlgId = TacNDJavaLib.ALG_3DES_112;
				return;
			}
			if ( keySize == 192 || keySize == DES3_168_REAL_LEN ){
				this.m_AlgId = TacNDJavaLib.ALG_3DES_168;
				return;
			}
			break;
		// DES
		case TacNDJavaLib.ALG_DES:
			if ( keySize == 64 || keySize == DES_REAL_LEN ){
				return;
			}
			break;
		// AES
		case TacNDJavaLib.ALG_AES_128:
		case TacNDJavaLib.ALG_AES_192:
		case TacNDJavaLib.ALG_AES_256:
			// Sizes are in bits here, so 128, 192 and 256 pick the AES variant directly.
			switch (keySize) {
			case 128:
				this.m_AlgId = TacNDJavaLib.ALG_AES_128;
				return;
			case 192:
				this.m_AlgId = TacNDJavaLib.ALG_AES_192;
				return;
			case 256:
				this.m_AlgId = TacNDJavaLib.ALG_AES_256;
				return;
			default:
				break;
			}
			break;
		// ARC4 and each HMAC id accept exactly one size and never change m_AlgId.
		case TacNDJavaLib.ALG_ARC4:
			if ( keySize == 128 ){
				return;
			}
			break;
		case TacNDJavaLib.ALG_HMAC_MD5:
			if ( keySize == 128 ){
				return;
			}
			break;
		case TacNDJavaLib.ALG_HMAC_SHA1:
			if ( keySize == 160 ){
				return;
			}
			break;					
		case TacNDJavaLib.ALG_HMAC_SHA2_256:
			if ( keySize == 256 ){
				return;
			}
			break;
		case TacNDJavaLib.ALG_HMAC_SHA2_384:
			if ( keySize == 384 ){
				return;
			}
			break;
		case TacNDJavaLib.ALG_HMAC_SHA2_512:
			if ( keySize == 512 ){
				return;
			}				
			break;			
		// DESX
		case TacNDJavaLib.ALG_DESX:
			if ( keySize == 192 || keySize == ALG_DESX_REAL_LEN ){
				return;
			}
			break;			
		default:
			break;
		}
		// Reached for a size that matched nothing in its family, or for an id outside the listed
		// ones; m_AlgId is left as it was.
		Log.LogDebugMessage("exception: Invalid key size.", "BaseKeyGenerator.engineInit");
		throw new InvalidParameterException("Invalid key size.");
	}
}
