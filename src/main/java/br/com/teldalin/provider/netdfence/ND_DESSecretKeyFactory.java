/*
 * Sets the inherited algorithm identifier to the DES constant; all secret key factory behaviour
 * comes from the base class.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class ND_DESSecretKeyFactory extends BaseSecretkeyFactory {
	
    public ND_DESSecretKeyFactory()
    {
        Log.LogDebugMessage("[void]", "ND_DESSecretKeyFactory.ND_DESKeyFactory");
        m_AlgId = TacNDJavaLib.ALG_DES;
        Log.LogDebugMessage("return[void]", "ND_DESSecretKeyFactory.ND_DESKeyFactory");
    }	
}
