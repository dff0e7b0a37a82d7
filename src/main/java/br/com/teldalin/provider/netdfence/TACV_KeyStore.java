/*
 * Key store variant that fixes its store type code to 1.
 */
package br.com.teldalin.provider.netdfence;

public class TACV_KeyStore extends KeyStore
{
	public TACV_KeyStore()
	{
		m_nStoreType = 1;
	}
}
