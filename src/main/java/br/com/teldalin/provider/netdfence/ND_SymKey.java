/*
 * Wraps a symmetric key held in the HSM and exposes it as a SecretKey. Initialize, run from both
 * constructors, opens a session, then generates, fetches or imports the key by name according to
 * nGenerate, records its read-lock state, loads the IV from the key when none was passed, and
 * finally destroys the handle and disposes the session. Only the name, algorithm, flags and IV are
 * kept, so getEncoded and finalize each open a new session and look the key up by name again.
 * Native failures in Initialize or getEncoded are logged and thrown as ProviderException after the
 * session is disposed, and after the handle is destroyed once one was obtained.
 */
package br.com.teldalin.provider.netdfence;

import br.com.teldalin.TacNDJavaLib;

import java.io.Serializable;
import java.security.ProviderException;

import javax.crypto.SecretKey;

/**
 * Implementacao de objetos de Criptografia Simetrica do modo NetFence.
 * Quando nao informado, o IV eh obtido da chave no HSM.
 */
public class ND_SymKey extends ND_HSMObject implements SecretKey,Serializable {

	public static final long serialVersionUID = 10325737839596090L;

	/**
	 * Values for nGenerate that choose the branch in Initialize; any other value is only logged,
	 * and the constructor still completes.
	 */
	public static final int GENERATE_NEW_KEY = 1;
	public static final int GET_EXISTING_KEY = 2;
	public static final int IMPORT_NEW_KEY = 3;
	/**
	 * Upper bound on J_DGenerateKey attempts, so at most six calls are made for one key.
	 */
	public static final int MAX_GEN_KEY_RETRIES = 6;
	
	/*Variavel que armazena a instancia gerada pela biblioteca dinamica externa*/
	TacNDJavaLib m_ndFence = new TacNDJavaLib();
	
	/*Array de bytes de IV*/
	byte[] m_pbIV = null;	
		
	/*Construtores padroes. Geram ou carregam a chave no HSM*/
	public ND_SymKey(String szKeyName, int nAlgId, int nKeyFlags, byte[] pbIV, int nGenerate, ND_ConnectionParams clSpecificConn)
	{
		Log.LogDebugMessage("szKeyName: " + szKeyName + " nAlgId: " + nAlgId + " nKeyFlags: " + nKeyFlags +" pbIV(size): " + ((null != pbIV) ? pbIV.length : 0) + " nGenerate: " + nGenerate,"ND_SymKey.ND_SymKey");
		
		// Set before Initialize because Initialize reads the IV from the HSM key only when this is
		// still null; a caller-supplied IV is kept as given.
		m_pbIV = pbIV;
		
		Initialize(szKeyName, nAlgId, nKeyFlags,nGenerate, null,clSpecificConn);
		
		Log.LogDebugMessage("return[void]","ND_SymKey.ND_SymKey");
		
		
	}
	/**
	 * Same as the other constructor but forwards pbKeyMaterial, which Initialize uses only for
	 * IMPORT_NEW_KEY.
	 */
	public ND_SymKey(String szKeyName, int nAlgId, int nKeyFlags, byte[] pbIV,byte[] pbKeyMaterial, int nGenerate,ND_ConnectionParams clSpecificConn)
	{
		Log.LogDebugMessage("szKeyName: " + szKeyName + " nAlgId: " + nAlgId + " nKeyFlags: " + nKeyFlags +" pbIV(size): " + ((null != pbIV) ? pbIV.length : 0)+" pbKeyMaterial(size): " + ((null != pbKeyMaterial) ? pbKeyMaterial.length : 0) + " nGenerate: " + nGenerate,"ND_SymKey.ND_SymKey");
		
		m_pbIV = pbIV;
		
		Initialize(szKeyName, nAlgId, nKeyFlags, nGenerate, pbKeyMaterial,clSpecificConn);
		
		Log.LogDebugMessage("return[void]","ND_SymKey.ND_SymKey");
		
	}
	
	/*Metodo de inicializacao do objeto de chave simetrica. Configura o algoritmo e gera, carrega ou importa
	 * a chave no HSM.
	 */
	private void Initialize(String szKeyId, int nAlgId, int nKeyFlags, int dwFlags, byte[] pbKeyMaterial,ND_ConnectionParams clSpecificConn)
	{
		Log.LogDebugMessage("szKeyName: " + szKeyId + " nAlgId: " + nAlgId + " nKeyFlags: " + nKeyFlags+ " nGenerate: " + dwFlags+" pbKeymaterial len; " + ((null != pbKeyMaterial) ? pbKeyMaterial.length : 0) , "ND_SymKey.Initialize");
		
		// Applied before the session is opened below; a null argument leaves the inherited
		// connection setting untouched.
		if(null!=clSpecificConn)
		{
			setM_clSpecificConn(clSpecificConn);
		}
		
		NDSession ndSess = getSession();
		// Eight-byte buffer that the native calls fill with the key handle; it is passed to every
		// later J_DGetKeyParam and J_DDestroyKey call.
		byte[] hKey = new byte[64 / 8];
		// One-element array so J_DGetKeyParam can report its result code through it; the other
		// calls' return codes are stored in the same slot.
		int[] pwRc = new int[1];
		
		m_szKeyId = szKeyId;
		m_nAlgId = nAlgId;
		m_nKeyFlags = nKeyFlags;
		
		switch (dwFlags)
		{
		case GENERATE_NEW_KEY:
		{
			Log.LogDebugMessage("   GENERATE_NEW_KEY.", "ND_SymKey.Initialize");
			// Without a name, a random one with the prefix NDJCA SYMKEY is generated and kept in
			// m_szKeyId for later lookups.
			if(m_szKeyId == null)
			{
				m_szKeyId = new StringUtil().GenRandKeyNameString("NDJCA SYMKEY");
			}
			// Generate the key on Net Descriptor - retry while it returns 5022
			for(int ii = 0; ii < MAX_GEN_KEY_RETRIES; ii++)
			{
				Log.LogDebugMessage("   generate new key retry("+ ii + ")", "ND_SymKey.Initialize");
				
				pwRc[0] = m_ndFence.J_DGenerateKey(ndSess.getSession(), m_szKeyId, m_nAlgId, m_nKeyFlags, hKey);
				// Any code other than already-exists ends the loop at once; if all six attempts
				// return already-exists, that code stays in pwRc[0] and is reported by the check
				// below.
				if(TacNDJavaLib.D_ERR_OBJ_ALREADY_EXISTS != pwRc[0])
					break;
			}
			// Zero means success; on failure the handle and session are released before throwing,
			// so the constructor fails and no object is returned.
			if(0 != pwRc[0])
			{
				Log.LogErrorMessage("   Failed to generate key. Obj: " + m_szKeyId + " J_DGenerateKey: " + pwRc[0], "ND_SymKey.Initialize");
				m_ndFence.J_DDestroyKey(hKey,0x00000000);
				ndSess.Dispose();
				throw new ProviderException("Failed to generate key. Obj: " + m_szKeyId + "Error: (" + (pwRc[0] ) + ") "+  TacNDJavaLib.J_DGetErrorString_Static(pwRc[0]));
				         
			}
			// The lowest bit of the flags decides the lock state: flags 0 gives m_IsReadLocked
			// true, flags 1 gives false.
			m_IsReadLocked = (((m_nKeyFlags & 1) == 1) ? false : true);
			
			break;
		}
		case GET_EXISTING_KEY:
		{
			Log.LogDebugMessage("   GET_EXISTING_KEY", "ND_SymKey.Initialize");
			
			// Looks up a key that must already exist under m_szKeyId; no handle has been obtained
			// on failure, so only the session is disposed.
			pwRc[0] = m_ndFence.J_DGetUserKey(ndSess.getSession(), m_szKeyId, 0x0000000, hKey);
			if(0 != pwRc[0])
			{
				Log.LogErrorMessage("   Failed to get existing HSM key. Obj: " + m_szKeyId + " J_DGetUserKey: " + pwRc[0], "ND_SymKey.Initialize");
				ndSess.Dispose();
				throw new ProviderException("Failed to get existing HSM key. Obj: " + m_szKeyId + " J_DGetUserKey: Error: (" + pwRc[0] + ") "+  TacNDJavaLib.J_DGetErrorString_Static(pwRc[0]));
			}
	
			boolean [] pfReadLock = new boolean[1]; //pfReadLock eh aparentemente usado como output..
			m_ndFence.J_DGetKeyParam(hKey, TacNDJavaLib.DKP_READ_LOCK, null, null, null, pfReadLock, 0, pwRc);
			if(0 != pwRc[0])
			{
				Log.LogErrorMessage("   Failed to get key param. (read lock). J_DGetKeyParam: " + pwRc[0], "ND_SymKey.Initialize");
				m_ndFence.J_DDestroyKey(hKey,0x00000000);
				ndSess.Dispose();
				throw new ProviderException("Failed to get key param. (read lock). J_DGetKeyParam: Error: (" + pwRc[0] + ") "+  TacNDJavaLib.J_DGetErrorString_Static(pwRc[0]));
			}
			// Unlike generation, the lock state here is read back from the HSM rather than derived
			// from nKeyFlags.
			m_IsReadLocked = pfReadLock[0];
			
			break;
		}
		case IMPORT_NEW_KEY:
			Log.LogDebugMessage("   IMPORT_NEW_KEY", "ND_SymKey.Initialize");
			
			// pbKeyMaterial must be non-null here because its length is read; this branch leaves
			// m_IsReadLocked unchanged.
			pwRc[0] = m_ndFence.J_DImportKey(ndSess.getSession(), m_szKeyId, null, TacNDJavaLib.PLAINTEXTKEY_BLOB,
								  m_nAlgId, m_nKeyFlags, pbKeyMaterial, pbKeyMaterial.length, hKey);
			if(0 != pwRc[0])
			{
				Log.LogErrorMessage("   Failed to import new key. Obj: " + m_szKeyId + " J_DImportKey: " + pwRc[0], "ND_SymKey.Initialize");
				m_ndFence.J_DDestroyKey(hKey,0x00000000);
				ndSess.Dispose();
				throw new ProviderException("Failed to import new key. Obj: " + m_szKeyId + " Error: (" + (pwRc[0] ) + ") "+  TacNDJavaLib.J_DGetErrorString_Static(pwRc[0]));
			}
			break;
		// An unrecognized option does not throw; execution continues to the IV step below.
		default:
		   Log.LogDebugMessage("   Error invalid option!", "ND_SymKey.Initialize");
			break;
		}
		/*Carrega IV: se nao foi informado, usa o IV da chave no Net Descriptor*/
		if (null == m_pbIV)
		{
			/*Obtem o tamanho do IV*/
			int [] nLength = new int[1];
			// Two-step read: the first call passes no buffer and only receives the IV length in
			// nLength.
			nLength[0] = 0;
			m_ndFence.J_DGetKeyParam(hKey, TacNDJavaLib.DKP_IV, null, nLength, null, null, 0, pwRc);
			
			if(0 != pwRc[0])
			{
				Log.LogErrorMessage("   Failed to get key param(IV). J_DGetKeyParam: " + pwRc[0], "ND_SymKey.Initialize");
				m_ndFence.J_DDestroyKey(hKey,0x00000000);
				ndSess.Dispose();
				throw new ProviderException("Failed to get key param(IV). J_DGetKeyParam: Error: (" + pwRc[0] + ") "+  TacNDJavaLib.J_DGetErrorString_Static(pwRc[0]));
			}
	
			// The buffer is sized from the reported length; for example, a reported 8 gives an
			// 8-byte array that the second call fills.
			byte[] pbParam = new byte[nLength[0]];
			
			m_ndFence.J_DGetKeyParam(hKey, TacNDJavaLib.DKP_IV, pbParam, nLength, null, null, 0, pwRc);
			if(0 != pwRc[0])
			{
				Log.LogErrorMessage("   Failed to get key param(IV). J_DGetKeyParam(value): " + pwRc[0], "ND_SymKey.Initialize");
				m_ndFence.J_DDestroyKey(hKey,0x00000000);
				ndSess.Dispose();
				throw new ProviderException("Failed to get key param(IV). J_DGetKeyParam(value): Error: (" + pwRc[0] + ") "+  TacNDJavaLib.J_DGetErrorString_Static(pwRc[0]));
			}
			m_pbIV = pbParam;
			
		}
		/*Destroi o handle da chave usado nesta sessao.*/
		m_ndFence.J_DDestroyKey(hKey,0x00000000);
		// The session is released here while the key itself stays in the HSM under m_szKeyId.
		ndSess.Dispose();
		
		Log.LogDebugMessage("return[void]","ND_SymKey.Initialize");
		
		return;
	}

	
	/*Remove a chave do HSM se ela estiver marcada para remocao*/
	  public void finalize(){

		  int pwRc;
		    
		  Log.LogDebugMessage("[void]","ND_SymKey.finalize");
		  // Only keys marked with REMOVE_FROM_HSM are deleted; others remain in the HSM after this
		  // object is collected.
		  if(m_Remove == TacNDJavaLib.REMOVE_FROM_HSM){
			  NDSession ndSess = getSession();
			  pwRc = m_ndFence.J_DRemoveObj(ndSess.getSession(), m_szKeyId);
			  Log.LogDebugMessage("   J_DRemoveObj: " + pwRc + " Obj: " + m_szKeyId, "ND_SymKey.finalize");
			  ndSess.Dispose();
			  // Failure is only logged, because an exception thrown from finalize is ignored by
			  // the JVM.
			  if(0 != pwRc)
			  {
				  Log.LogErrorMessage("   Failed to remove HSM key. J_DRemoveObj: " + pwRc + " Obj: " + m_szKeyId, "ND_SymKey.finalize");
			  }
		  }
		  Log.LogDebugMessage("return[void]","ND_SymKey.finalize");
			  
	  }  
	  /*Retorna o nome para utilizacao no HSM*/
	  public String getAlgorithm(){
		
		  Log.LogDebugMessage("[void]","ND_SymKey.getAlgorithm");
		  
		  Log.LogDebugMessage("return: " + getAlgorithmName(),"ND_SymKey.getAlgorithm");
			 
		  return getAlgorithmName();
	    		
	  }
	  
	  /*Retorna o valor da chave em array de bytes, exportado do HSM em claro.*/
	  public byte[] getEncoded(){
		  
		  Log.LogDebugMessage("[void]","ND_SymKey.getEncoded");
		  
		    // Each call opens its own session and fetches the key by name, so it works after
		    // Initialize has released its handle.
		    NDSession ndSess = getSession();
		    int pwRc[] = new int[1];
		    byte[] hKey = new byte[8];
		    pwRc[0] = m_ndFence.J_DGetUserKey(ndSess.getSession(), m_szKeyId, 0x00000000, hKey);
		    
		    if(0 != pwRc[0])
			{
				Log.LogErrorMessage("   Failed to get HSM user key. Obj: " + m_szKeyId + " J_DGetUserKey: " + pwRc[0] + " Key: "+ m_szKeyId, "ND_SymKey.getEncoded");
				ndSess.Dispose();
				throw new ProviderException("Failed to get HSM user key. Obj: " + m_szKeyId + " J_DGetUserKey: Error: (" + (pwRc[0]) + ") "+  TacNDJavaLib.J_DGetErrorString_Static(pwRc[0]));
			}

		    // Exports the key as a plaintext blob; a nonzero code from the export is turned into a
		    // ProviderException below.
		    byte[] pbData = m_ndFence.J_DExportKey(hKey, null, TacNDJavaLib.PLAINTEXTKEY_BLOB, 0x00000000, pwRc);
		    if(0 != pwRc[0])
			{
				Log.LogErrorMessage("   Failed to export HSM key. J_DExportKey: " + pwRc[0] + " Obj: " + m_szKeyId, "ND_SymKey.getEncoded");
				m_ndFence.J_DDestroyKey(hKey,0x00000000);
				ndSess.Dispose();
				throw new ProviderException("Failed to export HSM key. Obj: " + m_szKeyId + " J_DExportKey: Error: (" + (pwRc[0]) + ") "+  TacNDJavaLib.J_DGetErrorString_Static(pwRc[0]));
			}
		    
		    // The handle and session are released on success as on failure, so repeated calls
		    // leave nothing open.
		    m_ndFence.J_DDestroyKey(hKey,0x00000000);
		    ndSess.Dispose();
		    
		    Log.LogDebugMessage("return(size): "+ pbData.length,"ND_SymKey.getEncoded");
			
		    return pbData;
	     
	  }
	  /*Retorna o formato da chave ("PLAINTEXT KEY BLOB").*/
	  public String getFormat(){
		  
		  Log.LogDebugMessage("[void]","ND_SymKey.getFormat");
		  
		  // Fixed label matching the PLAINTEXTKEY_BLOB export used in getEncoded.
		  String strformat = "PLAINTEXT KEY BLOB";  
		  
		  Log.LogDebugMessage("return: "+ strformat,"ND_SymKey.getFormat");
			
	    return strformat;
		  
	  }

}
