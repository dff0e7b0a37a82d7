package br.com.teldalin.provider.netdfence;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.interfaces.RSAPrivateKey;

/**
 * Representa a chave privada de criptografia assimetrica
 * Implementa a interface {@link Key} do modo netdfence. Inclui metodos para recuperar informacoes sobre a chave privada
 */
public class ND_RSAPrivateKey extends ND_PrivateKey implements RSAPrivateKey, Serializable{
	
	public static final long serialVersionUID = 20740312876552760L;

	
	/**
	 * The final argument 1 passed to InitializePrivateKey is the same value the other constructor
	 * takes as dwFlags.
	 */
	public ND_RSAPrivateKey(String sKeyName, int AlgName, int nKeyFlags, ND_ConnectionParams clSpecificConn){
		Log.LogDebugMessage("szKeyName: " + sKeyName +" nAlgId: " + AlgName + " nKeyFlags: " + nKeyFlags + " clSpecificConn: " + clSpecificConn,"ND_RSAPrivateKey.ND_RSAPrivateKey");
			
		// A null connection keeps whatever connection the base object already has.
		if(null!=clSpecificConn)
		{
			setM_clSpecificConn(clSpecificConn);
		}
		InitializePrivateKey(sKeyName, AlgName, nKeyFlags, 1);	
		
		Log.LogDebugMessage("return[void]: ","ND_RSAPrivateKey.ND_RSAPrivateKey");
		
	}
	public ND_RSAPrivateKey(String sKeyName, int AlgName, int nKeyFlags, int dwFlags,ND_ConnectionParams clSpecificConn){
		Log.LogDebugMessage("szKeyName: " + sKeyName +"nAlgId: " + AlgName + "nKeyFlags: " + nKeyFlags + "nGenerate: " + dwFlags +" clSpecificConn: " + clSpecificConn,"ND_RSAPrivateKey.ND_RSAPrivateKey");
			
		if(null!=clSpecificConn)
		{
			setM_clSpecificConn(clSpecificConn);
		}
		InitializePrivateKey(sKeyName, AlgName, nKeyFlags, dwFlags);
		
		Log.LogDebugMessage("return[void]","ND_RSAPrivateKey.ND_RSAPrivateKey");
			
	}
	/*Adquire o tamanho da chave*/
	public int getKeySize() {
		
		Log.LogDebugMessage("[void]","ND_RSAPrivateKey.getKeySize");

		// getKeySize(m_nAlgId) is called twice, once for the log and once for the return value.
		Log.LogDebugMessage("return: "+ getKeySize(m_nAlgId),"ND_RSAPrivateKey.getKeySize");
			
		return getKeySize(m_nAlgId);
		
	}
	
	/**
	 * Returns the internal array itself and not a copy, so callers must not modify it.
	 */
	protected final byte[] getM_Pubkey() {
		
		Log.LogDebugMessage("[void]","ND_RSAPrivateKey.getM_Pubkey");
			
		Log.LogDebugMessage("return(size): "+ m_Pubkey.length,"ND_RSAPrivateKey.getM_Pubkey");
			
		return m_Pubkey;
	}
	
	/*Adquire o expoente privado da chave privada - Nao implementado*/
	public BigInteger getPrivateExponent() {
		
		Log.LogDebugMessage("[void]","ND_RSAPrivateKey.getPrivateExponent");
			
		byte[] iret = new byte[1];
		iret[0] = 0x00;
		
		Log.LogDebugMessage("   Not implemented!!","ND_RSAPrivateKey.getPrivateExponent");
		
		return new BigInteger(iret);
	}
	/*Adquire o nome do algoritmo de criptografia ("RSA")*/
	public String getAlgorithm() {
		
		Log.LogDebugMessage("[void]","ND_RSAPrivateKey.getAlgorithm");
		
		Log.LogDebugMessage("return: RSA","ND_RSAPrivateKey.getAlgorithm");
		
		return "RSA";
	}
	/*Retorna a forma codificada da chave. Nao e a mesma que sera gerada pelo HSM.
	 * Uma chave privada de HSM eh completamente Oparca*/
	public byte[] getEncoded(){
		Log.LogDebugMessage("[void]","ND_RSAPrivateKey.getEncoded");
		byte[] iret = new byte[1];
		
		Log.LogDebugMessage("   Not implemented!!","ND_RSAPrivateKey.getEncoded");
		
		Log.LogDebugMessage("return(size): "+ iret.length,"ND_RSAPrivateKey.getEncoded");
		
		return iret;
	}
	/**
	 * The format string is returned fixed, although getEncoded() returns no PKCS#1 data.
	 */
	public String getFormat() {
		Log.LogDebugMessage("[void]","ND_RSAPrivateKey.getFormat");
		
		String strformat = "PKCS#1";
		
		Log.LogDebugMessage("return: "+ strformat,"ND_RSAPrivateKey.getFormat");
		
		return strformat;
	}
	/*Adquire o numero modulo*/	
	public BigInteger getModulus() {
		
		Log.LogDebugMessage("[void]","ND_RSAPrivateKey.getModulus");
		
		byte[] iret = new byte[1];
		iret[0] = 0x00;
		
		Log.LogDebugMessage("   Not implemented!!","ND_RSAPrivateKey.getModulus");
		
		return new BigInteger(iret);
	}
	
	
}
