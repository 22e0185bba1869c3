/*
 * Holds a transaction id, token and session id set through setters; only the token can be read
 * back, and unset fields stay null.
 */
package co.belrabex.hypersnapsdk;

public class ClientInfo {

    private String transactionId;
    private String token;
    private String sessionId;

    public void setTransactionId(String id) {
        this.transactionId = id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setSessionId(String id) {
        this.sessionId = id;
    }


}
