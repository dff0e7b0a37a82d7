/*
 * Sets the inherited algorithm identifier to ALG_ECC_SECP112R1; all key factory behaviour comes
 * from the base class.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class ND_ECCKeyFactory extends BaseKeyFactory{
	
	public ND_ECCKeyFactory()
	{
		Log.LogDebugMessage("[void]", "ND_ECCKeyFactory.ND_ECCKeyFactory");
	    m_AlgId = TacNDJavaLib.ALG_ECC_SECP112R1;
	    Log.LogDebugMessage("return[void]", "ND_ECCKeyFactory.ND_ECCKeyFactory");
    }
}
