/*
 * Generates EC key pairs behind the standard KeyPairGeneratorSpi interface. One curve identifier,
 * m_nAlgId, starts as ALG_ECC_SECP256K1. Either initialize overload can replace it, one by bit
 * size and the other by ECGenParameterSpec curve name. Calling initialize is optional; without it,
 * the default curve is used. generateKeyPair creates an ND_ECPrivateKey under a random name with
 * the current identifier, builds an ND_ECPublicKey from that key's public bytes and identifier,
 * and returns both as a KeyPair. The identifier stays set between calls, so each later pair uses
 * the curve chosen last.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.util.HashMap;

public class ND_ECKeyPairGenerator extends KeyPairGeneratorSpi
{

	/**
	 * Curve identifier handed to every new private key. A failed initialize leaves it unchanged,
	 * because both overloads assign it only after validation succeeds.
	 */
	int m_nAlgId = TacNDJavaLib.ALG_ECC_SECP256K1;
	
    /**
     * Only logs; the default curve comes from the field initializer above.
     */
    public ND_ECKeyPairGenerator()
    {
    	Log.LogDebugMessage("[void]", "ND_ECKeyPairGenerator.ND_ECKeyPairGenerator");
	Log.LogDebugMessage("return[void]", "ND_ECKeyPairGenerator.ND_ECKeyPairGenerator");
    }

    /**
     * Builds the public key from the private key's own public bytes and algorithm identifier, so
     * both halves always share one curve.
     */
    @Override
    public KeyPair generateKeyPair()
    {
    	Log.LogDebugMessage("[void]","ND_ECKeyPairGenerator.generateKeyPair");
    	KeyPair ecKeyPair;
        // The four-argument private key constructor passes 1 as its generate argument. With flags
        // 0 and a null connection, it leaves the inherited connection untouched.
        try
        {
     // Create private key
            ND_ECPrivateKey privatekey = new ND_ECPrivateKey( 
            			            new StringUtil().GenRandKeyNameString("NDJCA EC PrivateKey"),
                                     this.m_nAlgId,
                                     0,null);

     // Create public key based on above private key
            ND_ECPublicKey pubKey= new ND_ECPublicKey(privatekey.getM_Pubkey(), privatekey.getM_nAlgId( ));
            // Only the private half carries this flag, because the public key constructor sets the
            // same field to 0.
            privatekey.m_Remove = TacNDJavaLib.REMOVE_FROM_HSM;
            
     // Create KeyPair
            ecKeyPair = new KeyPair( pubKey, privatekey );
            
     // Logging
            Log.LogDebugMessage("return: "+ ecKeyPair.toString(), 
            		             "ND_ECKeyPairGenerator.generateKeyPair");
            
        }
        catch ( Exception e )
        {
            // Any failure is logged and thrown on as a ProviderException, so callers never get null.
            Log.LogErrorMessage("   Exception: " + e.getMessage( ) + 
            				     " class: " + e.toString( ),"ND_ECKeyPairGenerator.generateKeyPair");
            // The caught exception is chained as the cause, so the original failure stays in the
            // stack trace.
            throw new ProviderException("Failed to generate EC key pair. " + e.getMessage( ), e);
            
        }

        // Reached only when the try block completes, so ecKeyPair is always assigned here.
        return ecKeyPair;
    
    }

    /**
     * Maps a bit size to one fixed curve. For example, 384 selects ALG_ECC_SECP384R1 and 239
     * selects X9.62 prime239v1. Sizes 160, 192, 224 and 256 pick k1 curves, so 256 yields
     * secp256k1, not secp256r1; use the spec overload to reach secp256r1 or prime256v1.
     */
    @Override
    public void initialize(int keySize, SecureRandom random)
    {
    	Log.LogDebugMessage("keysize: " + keySize + "random: " + random.toString( ),
    			"ND_ECKeyPairGenerator.initialize");
        
        // Sizes not listed are refused and leave the earlier identifier; random is only logged
        // and must not be null.
        switch ( keySize )
        {
            case 112:
                m_nAlgId = TacNDJavaLib.ALG_ECC_SECP112R1;
                break;
            case 128:
                m_nAlgId = TacNDJavaLib.ALG_ECC_SECP128R1;
                break;
            case 160:                                         
                m_nAlgId = TacNDJavaLib.ALG_ECC_SECP160K1;
                break;
            case 192:
                m_nAlgId = TacNDJavaLib.ALG_ECC_SECP192K1;
                break;
            case 224:
                m_nAlgId = TacNDJavaLib.ALG_ECC_SECP224K1; 
                break;
            case 239:
                m_nAlgId = TacNDJavaLib.ALG_ECC_X9_62_PRIME239V1;
                break;
            case 256:
                m_nAlgId = TacNDJavaLib.ALG_ECC_SECP256K1;
                break;
            case 384:
                m_nAlgId = TacNDJavaLib.ALG_ECC_SECP384R1;
                break;
            case 521:
                m_nAlgId = TacNDJavaLib.ALG_ECC_SECP521R1;
                break;
            default:
                // InvalidParameterException is unchecked, which fits a signature that declares no
                // exceptions. For example, 255 ends here and the previous identifier is kept.
                throw new InvalidParameterException("Unsupported EC key size: " + keySize);
        }

        Log.LogDebugMessage("return[void]: ","ND_ECKeyPairGenerator.initialize");
            
    }

    /**
     * Accepts only ECGenParameterSpec and looks up its curve name in a table of SEC, X9.62 and
     * Brainpool names. Matching ignores case, and an unknown name throws without changing the
     * current curve.
     */
    @Override
    public void initialize(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException
    {
    	// The table is rebuilt on every call. All its keys are lowercase to match the lowercased
    	// lookup.
    	HashMap<String, Integer> curveHash = new HashMap<String, Integer>( );
        
        curveHash.put( "secp112r1", new Integer( TacNDJavaLib.ALG_ECC_SECP112R1 ) );
        curveHash.put( "secp112r2", new Integer( TacNDJavaLib.ALG_ECC_SECP112R2 ) );
        curveHash.put( "secp128r1", new Integer( TacNDJavaLib.ALG_ECC_SECP128R1 ) );
        curveHash.put( "secp128r2", new Integer( TacNDJavaLib.ALG_ECC_SECP128R2 ) );
        curveHash.put( "secp160k1", new Integer( TacNDJavaLib.ALG_ECC_SECP160K1 ) );
        curveHash.put( "secp160r1", new Integer( TacNDJavaLib.ALG_ECC_SECP160R1 ) );
        curveHash.put( "secp160r2", new Integer( TacNDJavaLib.ALG_ECC_SECP160R2 ) );
        curveHash.put( "secp192k1", new Integer( TacNDJavaLib.ALG_ECC_SECP192K1 ) );
        curveHash.put( "secp192r1", new Integer( TacNDJavaLib.ALG_ECC_SECP192R1 ) );
        curveHash.put( "secp224k1", new Integer( TacNDJavaLib.ALG_ECC_SECP224K1 ) );
        curveHash.put( "secp224r1", new Integer( TacNDJavaLib.ALG_ECC_SECP224R1 ) );
        curveHash.put( "secp256k1", new Integer( TacNDJavaLib.ALG_ECC_SECP256K1 ) );
        curveHash.put( "secp256r1", new Integer( TacNDJavaLib.ALG_ECC_SECP256R1 ) );
        curveHash.put( "secp384r1", new Integer( TacNDJavaLib.ALG_ECC_SECP384R1 ) );
        curveHash.put( "secp521r1", new Integer( TacNDJavaLib.ALG_ECC_SECP521R1 ) );
        
        // X9.62 names map to their own constants, so "prime256v1" selects ALG_ECC_X9_62_PRIME256V1
        // rather than the secp256r1 constant.
        curveHash.put( "prime192v1", new Integer( TacNDJavaLib.ALG_ECC_X9_62_PRIME192V1 ) );
        curveHash.put( "prime192v2", new Integer( TacNDJavaLib.ALG_ECC_X9_62_PRIME192V2 ) );
        curveHash.put( "prime192v3", new Integer( TacNDJavaLib.ALG_ECC_X9_62_PRIME192V3 ) );
        curveHash.put( "prime239v1", new Integer( TacNDJavaLib.ALG_ECC_X9_62_PRIME239V1 ) );
        curveHash.put( "prime239v2", new Integer( TacNDJavaLib.ALG_ECC_X9_62_PRIME239V2 ) );
        curveHash.put( "prime239v3", new Integer( TacNDJavaLib.ALG_ECC_X9_62_PRIME239V3 ) );
        curveHash.put( "prime256v1", new Integer( TacNDJavaLib.ALG_ECC_X9_62_PRIME256V1 ) );

        // Stored in lowercase, so a request for "brainpoolP256r1" matches this table after
        // lowercasing.
        curveHash.put( "brainpoolp160r1", new Integer( TacNDJavaLib.ALG_ECC_BRAINPOOL_P160R1 ) );
        curveHash.put( "brainpoolp160t1", new Integer( TacNDJavaLib.ALG_ECC_BRAINPOOL_P160T1 ) );
        curveHash.put( "brainpoolp192r1", new Integer( TacNDJavaLib.ALG_ECC_BRAINPOOL_P192R1 ) );
        curveHash.put( "brainpoolp192t1", new Integer( TacNDJavaLib.ALG_ECC_BRAINPOOL_P192T1 ) );
        curveHash.put( "brainpoolp224r1", new Integer( TacNDJavaLib.ALG_ECC_BRAINPOOL_P224R1 ) );
        curveHash.put( "brainpoolp224t1", new Integer( TacNDJavaLib.ALG_ECC_BRAINPOOL_P224T1 ) );
        curveHash.put( "brainpoolp256r1", new Integer( TacNDJavaLib.ALG_ECC_BRAINPOOL_P256R1 ) );
        curveHash.put( "brainpoolp256t1", new Integer( TacNDJavaLib.ALG_ECC_BRAINPOOL_P256T1 ) );
        curveHash.put( "brainpoolp320r1", new Integer( TacNDJavaLib.ALG_ECC_BRAINPOOL_P320R1 ) );
        curveHash.put( "brainpoolp320t1", new Integer( TacNDJavaLib.ALG_ECC_BRAINPOOL_P320T1 ) );
        curveHash.put( "brainpoolp384r1", new Integer( TacNDJavaLib.ALG_ECC_BRAINPOOL_P384R1 ) );
        curveHash.put( "brainpoolp384t1", new Integer( TacNDJavaLib.ALG_ECC_BRAINPOOL_P384T1 ) );
        curveHash.put( "brainpoolp512r1", new Integer( TacNDJavaLib.ALG_ECC_BRAINPOOL_P512R1 ) );
        curveHash.put( "brainpoolp512t1", new Integer( TacNDJavaLib.ALG_ECC_BRAINPOOL_P512T1 ) );
    
        // params.toString() and random.toString() run before the type check, so a null params or
        // random throws NullPointerException instead of InvalidAlgorithmParameterException.
        Log.LogDebugMessage( "AlgorithmParameterSpec: " + params.toString( ) +
        	 		     "random: " + random.toString( ),
        	 		     "ND_ECKeyPairGenerator.initialize(AlgorithmParameterSpec)");

        
        // Any other spec type is refused, including an explicit ECParameterSpec.
        if ( !( params instanceof ECGenParameterSpec ) )
        {
            Log.LogErrorMessage("   Failed to initialize! Invalid AlgorithmParameterSpec. Must be ECGenParameterSpec",
            					"ND_ECKeyPairGenerator.initialize");
            throw new InvalidAlgorithmParameterException( "Invalid algorithm! Only accept ECGenParameterSpec parameters." );
        }

        ECGenParameterSpec ecParams = (ECGenParameterSpec)params;
        // For example, "SECP384R1" becomes "secp384r1" and is found. "P-256" has no entry, so
        // curveId is null and the next check throws.
        Integer curveId = curveHash.get( ecParams.getName( ).toLowerCase( ) );
        if ( null == curveId )
        {
            Log.LogErrorMessage("   Failed to initialize! Invalid Algorithm: " + ecParams.getName(),
            		"ND_ECKeyPairGenerator.initialize");
            throw new InvalidAlgorithmParameterException( "Invalid algorithm!" );
        }
        
        // Auto-unboxing is safe here because the null case has already thrown.
        m_nAlgId = curveId;

        Log.LogDebugMessage( "return[void]: ",
        		  			 "ND_ECKeyPairGenerator.initialize(AlgorithmParameterSpec)" );
    }
	
}
