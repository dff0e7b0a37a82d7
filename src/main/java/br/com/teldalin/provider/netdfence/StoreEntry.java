/*
 * Serializable record for one key store entry, holding either a key with its certificate chain and
 * password or a single trusted certificate, plus the time it was created.
 */
package br.com.teldalin.provider.netdfence;

import java.io.Serializable;
import java.security.Key;
import java.security.cert.Certificate;
import java.util.Date;

public class StoreEntry implements Serializable {
  public static final long serialVersionUID = 1806448570564569L;
  /**
   * Values for m_nType; the type decides which of the key fields or m_TrustCertificate is meant to
   * be filled.
   */
  public static final int KEY_ENTRY=1;
  public static final int TRUSTED_CERTIFICATE_ENTRY=3;
  
  public int m_nType;
  public Key m_Key=null;
  public Certificate[] m_Certificates=null;
  public char[] m_Password=null;
  public Date m_Date=null;
  public Certificate m_TrustCertificate=null;
  
  StoreEntry(){
  	Log.LogDebugMessage("[void]", "StoreEntry.StoreEntry");
  	
  	m_Date = new Date();
  }
  
  /**
   * Returns true when no password is stored; otherwise both lengths and every char must match.
   */
  public boolean VerifyPwd(char[] pwd){    
  	Log.LogDebugMessage("Password: ********", "StoreEntry.VerifyPwd");
  	
    boolean bPWDOk = true;
        
    if (m_Password != null){
        
        if (pwd.length == m_Password.length){
    		int nDiff = 0;
    		// Every position is XORed and ORed into nDiff with no early exit, so 'ab' against 'ac'
    		// still scans both chars before nDiff ends up nonzero.
    		for (int n = 0; n<pwd.length; n++){
    			nDiff |= pwd[n] ^ m_Password[n];
    		}
    		bPWDOk = (nDiff == 0);
        }else bPWDOk=false;
    
    }
    
    Log.LogDebugMessage("return: "+bPWDOk, "StoreEntry.VerifyPwd");    
    return bPWDOk;
  }
  
  
  
  
}
