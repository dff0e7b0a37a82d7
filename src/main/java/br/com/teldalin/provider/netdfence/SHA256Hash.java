package br.com.teldalin.provider.netdfence;

public class SHA256Hash extends BaseHash
{
	public SHA256Hash()
	{
		Log.LogDebugMessage("[void]","SHA256Hash.SHA256Hash");
		
		m_HASH_ALG = 4;
		// A SHA-256 digest is 32 bytes, and the fields are set before InitForeingHash.
		m_nDigestLength = 32;
		m_szHashAlgName = "SHA-256";
		
		InitForeingHash();
		
		Log.LogDebugMessage("return:[void]","SHA256Hash.SHA256Hash"); 
		
	}
}
