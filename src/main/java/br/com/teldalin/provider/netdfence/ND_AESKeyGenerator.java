/*
 * Points the key generator base at the AES 128 algorithm id, logging constructor entry and exit at
 * debug level.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class ND_AESKeyGenerator extends BaseKeyGenerator
{
    public ND_AESKeyGenerator() 
    {
        Log.LogDebugMessage("[void]", "ND_AESKeyGenerator.ND_AESKeyGenerator");
        m_AlgId = TacNDJavaLib.ALG_AES_128;
        Log.LogDebugMessage("return[void]", "ND_AESKeyGenerator.ND_AESKeyGenerator");
   }
}
