/*
 * SHA-256 digest: sets the inherited algorithm id, digest length and name to the SHA-256 values,
 * then calls InitForeingHash; everything else comes from BaseHash.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class SHA256Hash extends BaseHash
{
	public SHA256Hash()
	{
		Log.LogDebugMessage("[void]","SHA256Hash.SHA256Hash");
		
		m_HASH_ALG = TacNDJavaLib.ALG_SHA2_256;
		m_nDigestLength = TacNDJavaLib.SHA2_256_LEN;
		m_szHashAlgName = "SHA-256";
		
		InitForeingHash();
		
		Log.LogDebugMessage("return:[void]","SHA256Hash.SHA256Hash"); 
		
	}
}
