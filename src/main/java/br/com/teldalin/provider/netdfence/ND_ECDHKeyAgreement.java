/*
 * The constructor only logs and sets no fields, so all key agreement behaviour comes from the base
 * class.
 */
package br.com.teldalin.provider.netdfence;

public class ND_ECDHKeyAgreement extends BaseKeyAgreement
{
	public ND_ECDHKeyAgreement()
	{
		Log.LogDebugMessage("[void]", "ND_ECDHKeyAgreement.ND_ECDHKeyAgreement");
		Log.LogDebugMessage("return[void]", "ND_ECDHKeyAgreement.ND_ECDHKeyAgreement");
	}
}
