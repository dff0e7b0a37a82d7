package br.com.teldalin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 *
 * Classe que concentra os métodos de acesso e modificação do access token
 */
public class TacAccessToken {
	
	/**
	 * Layout is user name 16, key 32, signature 32, expiration 8: 16+32+32+8 = 88 bytes.
	 */
	byte[] fullAccessToken = new byte[TacNDJavaLib.J_DN_A_TOKEN_FULL_LEN];
	byte[] pbUserName = new byte[TacNDJavaLib.MAX_USR_LEN];
	byte[] key = new byte[TacNDJavaLib.DN_USR_A_TOKEN_KLEN];
	byte[] signature = new byte[32];
	long expiration;
	
	
	public TacAccessToken(){}	
	
	/**
	 * Rejects any length other than 80 or 88 before any field is set.
	 */
	public TacAccessToken(byte[] btToken) throws TacException{
		setRawAccessToken(btToken);
	}
	
    /**
     * Permite a atribuição do Access Token, onde se usa uma instância apenas recebendo-o sob demanda. Operação não necessária caso o array no contrutor do objeto seja inicializado. 
     * @param btToken Array do Access Token. 
     * @throws TacException
     * @category Construct/Destruct
     */
    public void setRawAccessToken(byte[] btToken) throws TacException{
		// An 80-byte token fills only the first 80 bytes; the last 8 stay at their previous
		// content, zero on a fresh object.
		switch(btToken.length){
		case TacNDJavaLib.J_DN_A_TOKEN_LEN: 
			System.arraycopy(btToken, 0, this.fullAccessToken, 0, btToken.length);
			break;
		case TacNDJavaLib.J_DN_A_TOKEN_FULL_LEN: 
			System.arraycopy(btToken, 0, this.fullAccessToken, 0, btToken.length);
			break;
		default:	throw new TacException("Invalid Access Token size.", 1);
		}
		
		// Fields are always re-read from the raw array, so both sizes parse the same 88-byte
		// layout.
		load();
	}
	
    /**
     * Recupera os valores dos membros da classe a partir do raw access token
     * @throws TacException
     * @category Private
     */
	private void load() throws TacException{
		try{
			// Read order must match the write order in save(); reordering either side corrupts
			// every field.
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(fullAccessToken));
			dis.readFully(pbUserName);
			dis.readFully(key);
			dis.readFully(signature);
			// readLong is big-endian, so bytes 80 to 87 form the expiration.
			expiration = dis.readLong();
			dis.close();
		} catch(IOException e){
			throw new TacException("Failed to read access token members.", 1);
		}
	}
	
	/**
	 * Salva os valores do access token criando o raw access token completo. Deve ser sempre chamado em cada setter para garantir que todas as atribuições serão refletidas no byte array final.
     * @throws TacException
     * @category Private		
	 */
	private void save() throws TacException{
		try{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.write(pbUserName);
			dos.write(key);
			dos.write(signature);
			dos.writeLong(expiration);
			dos.close();
			
			// Replaces the array rather than filling it, so arrays returned earlier by
			// getFullAToken stop tracking later changes.
			fullAccessToken = baos.toByteArray();
		} catch( IOException e){
			throw new TacException("Failed to write access token members. Write operation failed.", 1);
		}
		// setKey and setSignature take only 32 bytes, so the output is always 88 bytes here.
		if(TacNDJavaLib.J_DN_A_TOKEN_FULL_LEN != fullAccessToken.length){
			throw new TacException("Failed to write access token members. Size doesn't match.", 1);
		}
	}
	
    /**
     * Obtém o Access Token completo (88 bytes).
     * @return array do Access Token em binário.
	 * @category Getters/Setters
     */
	public byte[] getFullAToken(){
		// Returns the internal array itself; writes through it are not reflected in the parsed
		// fields.
		return fullAccessToken;
	}
	
    /**
     * Obtém o Access Token de 80 bytes, ou seja, se o token no objeto for de 88 bytes, retorna os primeiros 80 bytes.
     * @return array do Access Token em binário.
	 * @category Getters/Setters
     */	
	public byte[] getAToken(){
		// Bytes 0 to 79 leave out the 8-byte expiration.
		byte[] token = new byte[TacNDJavaLib.J_DN_A_TOKEN_LEN]; 
		System.arraycopy(fullAccessToken, 0, token, 0, TacNDJavaLib.J_DN_A_TOKEN_LEN);
		return token;
	}

    /**
     * Obtém o nome de acesso do Access Token.
     * @return String do campo Username (do campo pbUserName).
	 * @category Getters/Setters
     */	
	public String getStrUserName(){
		// Uses the platform charset; trim removes the zero padding left by setStrUserName.
		return new String(pbUserName).trim();
	}

    /**
     * Altera o nome de acesso do Access Token. 
     * @param strUserName Nome para acesso do Access Token.
     * @throws TacException
     * @category Getters/Setters
     */	
	public void setStrUserName(String strUserName) throws TacException{
		// The limit is in encoded bytes, not characters, so a multibyte name can fail below 16
		// characters.
		if(pbUserName.length < strUserName.getBytes().length){
			throw new TacException("Invalid user length. Max: "+ pbUserName.length, 1);
		}
		// limpa o nome anterior para não deixar bytes remanescentes
		Arrays.fill(pbUserName, (byte) 0);
		System.arraycopy(strUserName.getBytes(), 0, pbUserName, 0, strUserName.getBytes().length);
		
		save();
	}

    /**
     * Obtém a chave simétrica do Access Token.
     * @return Chave simétrica do Access Token (32 bytes).
     * @category Getters/Setters	
     */
	public byte[] getKey(){
		return key;
	}

    /**
     * Atribui uma chave simétrica no Access Token.
     * @param key Array de 32 bytes.
     * @throws TacException
     * @category Getters/Setters
     */
	public void setKey(byte[] key) throws TacException{
		if(TacNDJavaLib.DN_USR_A_TOKEN_KLEN != key.length){
			throw new TacException("Invalid Key length. Must be: 32", 1);
		}	
		// Stores the caller's array as given, with no copy, so later changes by the caller alter
		// this token.
		this.key = key;
		save();
	}

    /**
     * Obtém a assinatura do Access Token.
     * @return Assinatura do Access Token (32 bytes).
     * @category Getters/Setters
     */
	public byte[] getSignature(){
		return signature;
	}

    /**
     * Atribui uma assinatura no Access Token.
     * @param signature Array de 32 bytes.
     * @throws TacException
     * @category Getters/Setters
     */
	public void setSignature(byte[] signature) throws TacException{
		if(32 != signature.length){
			throw new TacException("Invalid Signature length. Must be: 32", 1);
		}	
		// Same sharing as setKey: the caller's array becomes the field.
		this.signature = signature;
		save();
	}
	
    /**
     * Obtém o tempo de expiração do Access Token.
     * @return Tempo de expiração em long.
     * @category Getters/Setters
     */	
	public long getExpiration(){
		return expiration;
	}
	
    /**
     * Atribui o tempo de expiração do Access Token.
     * @param expiration Tempo de expiração em long.
     * @throws TacException
     * @category Getters/Setters
     */
	public void setExpiration(long expiration) throws TacException {
		// Any long is accepted; there is no range check.
		this.expiration = expiration;
		save();
	}
}
