/*
 * Key store variant that fixes its store type code to 0.
 */
package br.com.teldalin.provider.netdfence;

public class TAC_KeyStore extends KeyStore
{
	public TAC_KeyStore()
	{
		m_nStoreType = 0;
	}
}
