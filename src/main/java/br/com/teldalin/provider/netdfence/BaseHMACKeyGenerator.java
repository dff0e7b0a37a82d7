/*
 * A KeyFactorySpi whose four engine methods each return null without looking at their arguments,
 * so asking this factory to generate a private or public key, extract a key spec or translate a
 * key yields null rather than a key, spec or exception.
 */
package br.com.teldalin.provider.netdfence;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public class BaseHMACKeyGenerator extends KeyFactorySpi
{

@Override
protected PrivateKey engineGeneratePrivate(KeySpec keyspec)
		throws InvalidKeySpecException {
	return null;
};

@Override
protected PublicKey engineGeneratePublic(KeySpec keyspec)
		throws InvalidKeySpecException {
	return null;
};

@Override
protected KeySpec engineGetKeySpec(Key key, Class class1)
		throws InvalidKeySpecException {
	return null;
};

@Override
protected Key engineTranslateKey(Key key) throws InvalidKeyException {
	return null;
};
}
