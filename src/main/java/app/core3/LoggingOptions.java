/*
 * Value object keyed on a library name alone; toString and hashCode also fold in fixed values for
 * the other options, which never vary.
 */
package app.core3;

public final class LoggingOptions {
    public final String libraryName;

    public LoggingOptions(String str) {
        this.libraryName = str;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LoggingOptions)) {
            return false;
        }
        // A null libraryName throws NullPointerException here and in hashCode.
        return this.libraryName.equals(((LoggingOptions) obj).libraryName);
    }

    @Override
    public final int hashCode() {
        // 1231 is Boolean.hashCode(true), matching the fixed true that toString prints.
        return ((((this.libraryName.hashCode() ^ 1000003) * 1000003) ^ 1231) * 1000003) ^ 1;
    }

    @Override
    public final String toString() {
        String str = this.libraryName;
        // Capacity of name length plus 33 is only a starting size; the builder grows when needed.
        StringBuilder sb = new StringBuilder(str.length() + 33);
        sb.append("MLKitLoggingOptions{libraryName=");
        sb.append(str);
        sb.append(", enableFirelog=");
        sb.append(true);
        sb.append(", firelogEventType=");
        sb.append(1);
        sb.append("}");
        return sb.toString();
    }
}
