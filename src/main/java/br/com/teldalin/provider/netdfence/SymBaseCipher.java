/*
 * Cipher base that marks its key type as symmetric when constructed.
 */
package br.com.teldalin.provider.netdfence;

public class SymBaseCipher extends BaseCipher {

	public SymBaseCipher() {
		m_nKeyType = CIPHER_SYMMETRIC;
	}
}
