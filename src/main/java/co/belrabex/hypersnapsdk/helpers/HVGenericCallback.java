package co.belrabex.hypersnapsdk.helpers;

/** A callback handed one value; what it returns is ignored. */
public interface HVGenericCallback<T> {
    Object accept(T value);
}
