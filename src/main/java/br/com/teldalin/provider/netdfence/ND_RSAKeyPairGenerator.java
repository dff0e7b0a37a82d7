package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.ProviderException;
import java.security.SecureRandom;

/**
 * Gera o par de chaves RSA em componentes distintos
 */
public class ND_RSAKeyPairGenerator extends KeyPairGeneratorSpi {
	
	/**
	 * Stays at 5 unless initialize() is called with one of the listed sizes, so a new generator
	 * makes the key that id 5 selects.
	 */
	int m_nAlgId = TacNDJavaLib.ALG_RSA_1024;			 //Id do algoritmo que sera utilizado (RSA 1024 como base)
	
	public ND_RSAKeyPairGenerator()
	{
		Log.LogDebugMessage("[void]","ND_RSAKeyPairGenerator.ND_RSAKeyPairGenerator");
		
		Log.LogDebugMessage("return[void]","ND_RSAKeyPairGenerator.ND_RSAKeyPairGenerator");
	}
	
	/*Gera o par de chaves publicas e privadas. A chave privada eh criada no HSM e a
	* chave publica eh montada a partir do valor publico retornado por ela.
	*/
	public KeyPair generateKeyPair(){
		Log.LogDebugMessage("[void]","ND_RSAKeyPairGenerator.generateKeyPair");
				
		KeyPair KeyPair = null;
		ND_RSAPrivateKey Privatekey;
		ND_RSAPublicKey PublicKey;
		
		try{
			// The private key is generated on the HSM, and its public value is what builds the
			// public key below, so it has to exist first.
			Privatekey = new ND_RSAPrivateKey(new StringUtil().GenRandKeyNameString("NDJCA RSA PrivateKey"),m_nAlgId,TacNDJavaLib.NONEXPORTABLE_KEY,null);
			PublicKey = new ND_RSAPublicKey(Privatekey.getM_Pubkey(),Privatekey.getM_nAlgId());
			// Set only after both keys are built, so a failure part way through never marks a
			// private key for removal.
			Privatekey.m_Remove = TacNDJavaLib.REMOVE_FROM_HSM;
			KeyPair = new KeyPair(PublicKey,Privatekey);	
			Log.LogDebugMessage("return: " + KeyPair.toString(),"ND_RSAKeyPairGenerator.generateKeyPair");	
		}
		
		catch(Exception ex){
			// Every exception is logged and thrown on as a ProviderException, so callers never get
			// a null key pair.
			Log.LogErrorMessage("   Exception: " + ex.getMessage() + " class: " + ex.toString(),"ND_RSAKeyPairGenerator.generateKeyPair");
			throw new ProviderException("Failed to generate RSA key pair. " + ex.getMessage(), ex);
		}
		return KeyPair;
	}
	
	/*Seta o algoritmo que sera utilizado na geracao do par de chaves RSA*/
	public void initialize(int keysize, SecureRandom random){
		// random is only used in this log line, and a null random throws NullPointerException here
		// before any id is set.
		Log.LogDebugMessage("keysize: " + keysize + "random: " + random.toString(),"ND_RSAKeyPairGenerator.initialize");
		
		// Sizes not listed are refused; for example, 3072 throws and leaves m_nAlgId unchanged.
		switch(keysize)
		{
		case 512:
			m_nAlgId = TacNDJavaLib.ALG_RSA_512;
			break;
		case 1024:
			m_nAlgId = TacNDJavaLib.ALG_RSA_1024;
			break;
		case 2048:
			m_nAlgId = TacNDJavaLib.ALG_RSA_2048;
			break;
		case 4096:
			m_nAlgId = TacNDJavaLib.ALG_RSA_4096;
			break;
		case 1152:
			m_nAlgId = TacNDJavaLib.ALG_RSA_1152;
			break;
		case 1408:
			m_nAlgId = TacNDJavaLib.ALG_RSA_1408;
			break;
		case 1984:
			m_nAlgId = TacNDJavaLib.ALG_RSA_1984;
			break;
		case 8192:
			m_nAlgId = TacNDJavaLib.ALG_RSA_8192;
			break;
		default:
			throw new InvalidParameterException("Unsupported RSA key size: " + keysize);
			
		}
		
		
		Log.LogDebugMessage("return[void]: ","ND_RSAKeyPairGenerator.initialize");
	}	

}
