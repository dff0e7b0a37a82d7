package br.com.teldalin.provider.netdfence;

public class SHA1withECDSA extends BaseSignature {
	
	public SHA1withECDSA(){
		
		Log.LogDebugMessage("[void]","SHA1withECDSA.SHA1withECDSA");
	
		// Only the hash id is set; its value 2 matches SHA1Hash.
		m_HASH_ALG = 2;
		
		Log.LogDebugMessage("return[void]","SHA1withECDSA.SHA1withECDSA");
	
	}
}
