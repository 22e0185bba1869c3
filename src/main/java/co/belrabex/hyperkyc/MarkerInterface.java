/*
 * Empty interface with no methods; implementing it only tags a type.
 */
package co.belrabex.hyperkyc;

public interface MarkerInterface {
}
