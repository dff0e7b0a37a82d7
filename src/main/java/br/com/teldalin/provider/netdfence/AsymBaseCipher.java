package br.com.teldalin.provider.netdfence;

//
// Defines Asymmetric Cipher Class
//
public class AsymBaseCipher extends BaseCipher 
{
      
	public AsymBaseCipher() {
		super();
		m_nKeyType = CIPHER_ASYMMETRIC;
	}
}
