/*
 * Sets the symmetric cipher base's algorithm id to AES 128, logging constructor entry and exit.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class ND_AESCipher extends SymBaseCipher {
    public ND_AESCipher()
    {
        Log.LogDebugMessage("[void]", "ND_AESCipher.ND_AESCipher");
        m_nAlgId = TacNDJavaLib.ALG_AES_128;
        Log.LogDebugMessage("return[void]", "ND_AESCipher.ND_AESCipher");
    }
}
