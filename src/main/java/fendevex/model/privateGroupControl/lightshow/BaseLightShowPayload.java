/*
 * Shared base for light show commands, holding the lightShowId that each subclass here writes into
 * two bytes of its payload.
 */
package fendevex.model.privateGroupControl.lightshow;

import fendevex.model.privateGroupControl.SingleEPPrivateGroupControlPayload;

public abstract class BaseLightShowPayload extends SingleEPPrivateGroupControlPayload {
    public int lightShowId;

    public BaseLightShowPayload(int lightShowId) {
        this.lightShowId = lightShowId;
    }
}
