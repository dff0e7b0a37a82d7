/*
 * SHA-1 digest: sets the inherited algorithm id, digest length and name, then calls
 * InitForeingHash once they are in place; the rest comes from BaseHash.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class SHA1Hash extends BaseHash
{
	public SHA1Hash()
	{
		Log.LogDebugMessage("[void]","SHA1Hash.SHA1Hash");  
		
		m_HASH_ALG = TacNDJavaLib.ALG_SHA1;
		m_nDigestLength = TacNDJavaLib.SHA1_LEN;
		m_szHashAlgName = "SHA-1";
		
		InitForeingHash();
		
		Log.LogDebugMessage("return:[void]","SHA1Hash.SHA1Hash"); 
		
	}
}
