/*
 * Key store variant that fixes its store type code to 2.
 */
package br.com.teldalin.provider.netdfence;

public class TACCON_KeyStore extends KeyStore
{
	public TACCON_KeyStore()
	{
		m_nStoreType = 2;
	}
}
