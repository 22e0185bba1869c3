package app.handlers;

import app.pool.Poolable;
import app.pool.StateVerifier;

import java.security.MessageDigest;

/** Holds a {@link MessageDigest} together with the verifier required by {@link Poolable}. */
public final class DigestHolder implements Poolable {
    /**
     * MessageDigest keeps state between updates, so one holder serves one hashing job at a time.
     */
    public final MessageDigest digest;
    /**
     * Created per holder and returned by getVerifier, as Poolable requires.
     */
    public final StateVerifier keyPool = new StateVerifier();

    @Override
    public final StateVerifier getVerifier() {
        return keyPool;
    }

    public DigestHolder(MessageDigest digest) {
        this.digest = digest;
    }
}
