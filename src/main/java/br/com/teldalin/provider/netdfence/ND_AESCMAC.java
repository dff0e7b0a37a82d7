package br.com.teldalin.provider.netdfence;

public class ND_AESCMAC extends BaseMac {

    public ND_AESCMAC ()
    {
        Log.LogDebugMessage ("[void]", "ND_AESCMAC.ND_AESCMAC");
        m_szAlg = "AESCMAC";
        m_macAlg = 250;
        m_nMaclength = 16;
        Log.LogDebugMessage ("return[void]", "ND_AESCMAC.ND_AESCMAC");
    }

}
