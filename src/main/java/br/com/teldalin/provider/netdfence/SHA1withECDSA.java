/*
 * Signature engine that differs from BaseSignature only by setting the inherited m_HASH_ALG to
 * ALG_SHA1 in its constructor.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class SHA1withECDSA extends BaseSignature {
	
	public SHA1withECDSA(){
		
		Log.LogDebugMessage("[void]","SHA1withECDSA.SHA1withECDSA");
	
		m_HASH_ALG = TacNDJavaLib.ALG_SHA1;
		
		Log.LogDebugMessage("return[void]","SHA1withECDSA.SHA1withECDSA");
	
	}
}
