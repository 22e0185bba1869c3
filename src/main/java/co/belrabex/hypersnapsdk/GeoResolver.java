package co.belrabex.hypersnapsdk;

/** Places the device by its public IP address. */
public interface GeoResolver {
    void resolve(ResolveCallback callback);
}
