/*
 * Sets the inherited algorithm identifier to the ALG_3DES_112 constant; key generation itself
 * comes from the base class.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class ND_DESEDEKeyGenerator extends BaseKeyGenerator {
	
	public ND_DESEDEKeyGenerator()
	{
		Log.LogDebugMessage("[void]", "ND_DESEDEKeyGenerator.ND_DESEDEKeyGenerator");
        m_AlgId = TacNDJavaLib.ALG_3DES_112;
        Log.LogDebugMessage("return[void]", "ND_DESEDEKeyGenerator.ND_DESEDEKeyGenerator");
	}

    
}
