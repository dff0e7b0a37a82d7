/*
 * Signature engine whose constructor only sets the inherited m_HASH_ALG to ALG_SHA1; everything
 * else comes from BaseSignature.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class SHA1withRSA extends BaseSignature
{
	public SHA1withRSA()
	{
		Log.LogDebugMessage("[void]","SHA1withRSA.SHA1withRSA");
		
		m_HASH_ALG = TacNDJavaLib.ALG_SHA1;
		
		Log.LogDebugMessage("return[void]","SHA1withRSA.SHA1withRSA");
		
	}
}
