/*
 * Configures the MAC base for AES CMAC, with the MAC length set to the AES 128 block size
 * constant.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

public class ND_AESCMAC extends BaseMac {

    public ND_AESCMAC ()
    {
        Log.LogDebugMessage ("[void]", "ND_AESCMAC.ND_AESCMAC");
        m_szAlg = "AESCMAC";
        m_macAlg = TacNDJavaLib.ALG_CMAC_AES;
        m_nMaclength = TacNDJavaLib.AES_128_BLOCK;
        Log.LogDebugMessage ("return[void]", "ND_AESCMAC.ND_AESCMAC");
    }

}
