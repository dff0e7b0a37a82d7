/*
 * Points the secret key factory base at the ARC4 algorithm id, logging constructor entry and exit
 * at debug level.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class ND_ARC4SecretKeyFactory extends BaseSecretkeyFactory
{
    public ND_ARC4SecretKeyFactory() 
    {
        Log.LogDebugMessage("[void]", "ND_ARC4SecretKeyFactory.ND_ARC4SecretKeyFactory");
        m_AlgId = TacNDJavaLib.ALG_ARC4;
        Log.LogDebugMessage("return[void]", "ND_ARC4SecretKeyFactory.ND_ARC4SecretKeyFactory");
    }
}
