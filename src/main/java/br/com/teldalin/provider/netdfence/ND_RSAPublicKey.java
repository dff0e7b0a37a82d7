package br.com.teldalin.provider.netdfence;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

/**
 * Representa a chave publica da criptografia assimetrica.
 */
public class ND_RSAPublicKey extends ND_HSMObject implements RSAPublicKey, Serializable{
	
	/*Armazena o valor da chave em binario*/
	private byte[] m_pbPublicKey;
	
	public static final long serialVersionUID = 7229514095497784L;
		
	/*Seta o valor da chave publica e o algoritmo que sera empregado*/
	public ND_RSAPublicKey(byte[] pbPublicKey, int AlgName){

		Log.LogDebugMessage("pbPublicKey(size): " + pbPublicKey.length + "nAlgId: " + AlgName,"ND_RSAPublicKey.ND_RSAPublicKey");
			
		m_nAlgId = AlgName;
	
		m_pbPublicKey = pbPublicKey;
		
		m_szKeyId = "PublicKey";
		
		m_nKeyFlags = 0x00;
		
		// A value of 0 means this object is never marked for removal, unlike the private key,
		// which is set to 32.
		m_Remove = 0;
		
		Log.LogDebugMessage("return[void]","ND_RSAPublicKey.ND_RSAPublicKey");
			
		
	}
	/**
	 * Always returns zero.
	 */
	public BigInteger getPublicExponent() {
		byte[] iret= new byte[1];
		iret[0] = 0x00;
		
		Log.LogDebugMessage("[void]","ND_RSAPublicKey.getPublicExponent");
		
		Log.LogDebugMessage("   Not implemented!!","ND_RSAPublicKey.getPublicExponent");
		
		Log.LogDebugMessage("return: "+ new BigInteger(iret),"ND_RSAPublicKey.getPublicExponent");
		
		return new BigInteger(iret);
	}
	/*Retorna o nome do algoritmo na chave publica RSA*/
	public String getAlgorithm() {
		
		Log.LogDebugMessage("[void]","ND_RSAPublicKey.getAlgorithm");
		
		Log.LogDebugMessage("return: RSA","ND_RSAPublicKey.getAlgorithm");
			
		return "RSA";
	}
	/*Retorna o valor da chave em binario*/
	public byte[] getEncoded(){
		
		Log.LogDebugMessage("[void]","ND_RSAPublicKey.getEncoded");
		
		Log.LogDebugMessage("return(len): "+ m_pbPublicKey.length,"ND_RSAPublicKey.getEncoded");
		
		return m_pbPublicKey;
	}
	
	/**
	 * Reports X.509 for whatever bytes were passed to the constructor.
	 */
	public String getFormat() {
		
		Log.LogDebugMessage("[void]","ND_RSAPublicKey.getFormat");
		Log.LogDebugMessage("return: X.509","ND_RSAPublicKey.getFormat");
		
		return "X.509";
	}
	
	/*Retorna a forma modulo da chave. Nao e aplicavel as chaves de HSM*/
	public BigInteger getModulus() {
		Log.LogDebugMessage("[void]","ND_RSAPublicKey.getModulus");
		byte[] iret = new byte[1];
		iret[0] = 0x00;
		
		Log.LogDebugMessage("   Not implemented!!","ND_RSAPublicKey.getModulus");
		
		Log.LogDebugMessage("return: "+ new BigInteger(iret),"ND_RSAPublicKey.getModulus");
		
		return new BigInteger(iret);
	}
	
}
