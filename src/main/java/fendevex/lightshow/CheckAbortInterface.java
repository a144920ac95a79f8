/*
 * Declares one boolean query, isLightShowChange, for implementers.
 */
package fendevex.lightshow;

public interface CheckAbortInterface {
    boolean isLightShowChange();
}
