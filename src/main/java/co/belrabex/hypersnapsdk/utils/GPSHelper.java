/*
 * Formats a coordinate as a degrees/minutes/seconds rational string and picks its hemisphere
 * letter from the sign. For example, 12.5 gives 12 degrees, then 750 − 720 = 30 minutes, then 0
 * seconds, so the result is "12/1,30/1,0/1000".
 */
package co.belrabex.hypersnapsdk.utils;

public class GPSHelper {
    /**
     * This builder is shared across all calls, which is why convert is synchronized.
     */
    private static StringBuilder stringBuilder = new StringBuilder(20);

    public static final synchronized String convert(double d) {
        d = Math.abs(d);
        int i = (int) d;
        double d2 = (d * 60.0d) - (((double) i) * 60.0d);
        int i2 = (int) d2;
        d2 = (d2 * 60.0d) - (((double) i2) * 60.0d);
        stringBuilder.setLength(0);
        stringBuilder.append(i);
        stringBuilder.append("/1,");
        stringBuilder.append(i2);
        stringBuilder.append("/1,");
        // Seconds keep three decimals as thousandths and the rest is truncated.
        stringBuilder.append((int) (d2 * 1000.0d));
        stringBuilder.append("/1000");
        return stringBuilder.toString();
    }

    public static String latitudeRef(double d) {
        // Zero counts as north, and zero longitude likewise counts as east.
        return d < 0.0d ? "S" : "N";
    }

    public static String longitudeRef(double d) {
        return d < 0.0d ? "W" : "E";
    }
}
