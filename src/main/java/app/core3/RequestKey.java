/*
 * Immutable composite key copied from a builder, holding an identity, a flag, a PayloadKey and two
 * listener keys, with equals and hashCode over all five plus two fixed null slots.
 */
package app.core3;

import app.common.EqualityUtil;
import app.support.RequestKeyBuilder;

import java.util.Arrays;

public final class RequestKey {

    public final ErrorCode identity;

    public final Boolean flag;

    public final PayloadKey payloadKey;

    public final CloseClickListener primaryKey;

    public final CloseClickListener secondaryKey;

    public RequestKey(RequestKeyBuilder builder) {
        // Each builder value is cast, so one of the wrong type throws ClassCastException here.
        this.identity = (ErrorCode) builder.identity;
        this.flag = (Boolean) builder.flag;
        this.payloadKey = (PayloadKey) builder.payloadKey;
        this.primaryKey = (CloseClickListener) builder.primaryKey;
        this.secondaryKey = (CloseClickListener) builder.secondaryKey;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof RequestKey)) {
            return false;
        }
        RequestKey other = (RequestKey) object;
        // Fields are compared in declaration order and the chain stops at the first mismatch; the
        // two equal(null, null) terms take no field.
        return EqualityUtil.equal(identity, other.identity) && EqualityUtil.equal(null, null)
                && EqualityUtil.equal(flag, other.flag) && EqualityUtil.equal(null, null)
                && EqualityUtil.equal(payloadKey, other.payloadKey)
                && EqualityUtil.equal(primaryKey, other.primaryKey)
                && EqualityUtil.equal(secondaryKey, other.secondaryKey);
    }

    @Override
    public final int hashCode() {
        // The null slots keep every field at a fixed array position, so the order here must stay
        // aligned with equals; swapping primaryKey and secondaryKey would change the hash.
        return Arrays.hashCode(
                new Object[] { identity, null, flag, null, payloadKey, primaryKey, secondaryKey });
    }
}
