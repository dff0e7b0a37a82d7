/*
 * Configures AsymBaseCipher for RSA, setting ALG_RSA_1024 as the initial algorithm id in m_nAlgId.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class ND_RSACipher extends AsymBaseCipher {

	public ND_RSACipher() {
		Log.LogDebugMessage("[void]", "ND_RSACipher.ND_RSACipher");
		
		m_nAlgId = TacNDJavaLib.ALG_RSA_1024;

		Log.LogDebugMessage("return[void]", "ND_RSACipher.ND_RSACipher");
	}
}
