/*
 * Immutable key wrapping one payload copied from a builder, compared with EqualityUtil and hashed
 * with Arrays.hashCode.
 */
package app.core3;

import app.builders.PayloadKeyBuilder;
import app.common.EqualityUtil;

import java.util.Arrays;

public final class PayloadKey {

    public final CloseClickListener payload;

    public PayloadKey(PayloadKeyBuilder builder) {
        // The builder's payload is cast, so a value of another type throws ClassCastException.
        this.payload = (CloseClickListener) builder.payload;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof PayloadKey)) {
            return false;
        }
        PayloadKey other = (PayloadKey) object;
        return EqualityUtil.equal(payload, other.payload);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[] {payload});
    }
}
