/*
 * Base for payloads that address no individual endpoint: getEndpoints returns an empty immutable
 * list, and subclasses supply the payload and command id.
 */
package fendevex.model.privateGroupControl;

import java.util.Collections;
import java.util.List;

import fendevex.ctrl.EndPointAttributeValue;

public abstract class SingleEPPrivateGroupControlPayload implements BasePrivateGroupControlPayload {
    @Override
    public List<EndPointAttributeValue> getEndpoints() {
        return Collections.emptyList();
    }
}
