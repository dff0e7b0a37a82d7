/*
 * Points the secret key factory base at the AES 128 algorithm id, logging constructor entry and
 * exit at debug level.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class ND_AESSecretKeyFactory extends BaseSecretkeyFactory {
    public ND_AESSecretKeyFactory() 
    {
        Log.LogDebugMessage("[void]", "ND_AESSecretKeyFactory.ND_AESKeyFactory");
        m_AlgId = TacNDJavaLib.ALG_AES_128;
        Log.LogDebugMessage("return[void]", "ND_AESSecretKeyFactory.ND_AESKeyFactory");
    }
}
