/*
 * Holds the fields of one address lookup. Nothing here sets ip, the place names or the
 * coordinates, so an instance made with new keeps them null. Only createdAt has a setter, and the
 * place names are visible only through toString.
 */
package co.belrabex.hypersnapsdk.objects;

import java.util.Date;

/** The device's public address and where it places the device, as the IP-to-geo service answers. */
public class IPAddress {
    private String ip;
    private String city;
    private String region;
    private String country;
    /**
     * Boxed, so null stands for a position the lookup did not give.
     */
    private Double latitude;
    private Double longitude;
    private Date createdAt;

    public String getIp() {
        return ip;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public String toString() {
        return "IPAddress{ip='" + ip + "', city='" + city + "', region='" + region + "', country='" + country
                + "', latitude=" + latitude + ", longitude=" + longitude + ", createdAt=" + createdAt + '}';
    }
}
