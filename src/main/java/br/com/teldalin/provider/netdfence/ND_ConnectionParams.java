/*
 * Per-connection overrides for NDSession: an optional IP plus either user and password or an
 * access token. The setters keep the two credential kinds exclusive, so call order decides which
 * survives: setting a token after a user drops the user, and the reverse drops the token.
 */
package br.com.teldalin.provider.netdfence;

public class ND_ConnectionParams {

    private String strUser = null;
    private String strPassword = null;
    private String strIP = null;
    private byte [] accessToken = null;

    public String getStrUser() {
        return strUser;
    }

    public void setStrUser(String strUser) {
        this.strUser = strUser;
        cleanAccessToken();
    }

    public String getStrPassword() {
        return strPassword;
    }

    public void setStrPassword(String strPassword) {
        this.strPassword = strPassword;
        cleanAccessToken();
    }
 
    public String getStrIP() {
        return strIP;
    }

    public void setStrIP(String strIP) {
        this.strIP = strIP;
    }

    public byte [] getAccessToken() {
        return accessToken;
    }


    public void setAccessToken(byte [] accessToken) {
        this.accessToken = accessToken;
        cleanUserPwd();
    }

    /**
     * NDSession uses this to choose token login over user and password.
     */
    public boolean isAccessToken() {
        return (null != accessToken);
    }

    private void cleanAccessToken () {
        this.accessToken = null;
    }

    private void cleanUserPwd () {
        this.strUser = this.strPassword = null;

    }


}
