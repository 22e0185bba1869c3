/*
 * Hostname verifier that passes each check to PicassoManager.verifyHostname and returns its
 * verdict unchanged.
 */
package co.belrabex.hypersnapsdk.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public final class DelegatingHostnameVerifier implements HostnameVerifier {
    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return PicassoManager.verifyHostname(hostname, session);
    }
}
