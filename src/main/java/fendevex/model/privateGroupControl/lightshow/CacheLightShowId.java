/*
 * Plain holder pairing a light show id with a set of device indexes, with no behaviour of its own.
 */
package fendevex.model.privateGroupControl.lightshow;

import java.util.Set;

public class CacheLightShowId {
    public int lightShowId;
    public Set<Integer> deviceIndexs;
}
