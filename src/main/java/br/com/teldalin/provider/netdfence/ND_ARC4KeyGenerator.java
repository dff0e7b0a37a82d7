/*
 * Points the key generator base at the ARC4 algorithm id, logging constructor entry and exit at
 * debug level.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class ND_ARC4KeyGenerator extends BaseKeyGenerator
{
    public ND_ARC4KeyGenerator() 
    {
        Log.LogDebugMessage("[void]", "ND_ARC4KeyGenerator.ND_ARC4KeyGenerator");
        m_AlgId = TacNDJavaLib.ALG_ARC4;
        Log.LogDebugMessage("return[void]", "ND_ARC4KeyGenerator.ND_ARC4KeyGenerator");
   }
}
