/*
 * Points the key factory base at the AES 128 algorithm id, logging constructor entry and exit.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class ND_AESKeyFactory extends BaseKeyFactory {
    public ND_AESKeyFactory()
    {
        Log.LogDebugMessage("[void]", "ND_AESKeyFactory.ND_AESKeyFactory");
        m_AlgId = TacNDJavaLib.ALG_AES_128;
        Log.LogDebugMessage("return[void]", "ND_AESKeyFactory.ND_AESKeyFactory");

    }
}
