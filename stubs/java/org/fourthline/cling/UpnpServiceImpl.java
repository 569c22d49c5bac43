// Stand-in for Cling's UPnP stack: a registry and a control point on the in-process network (see Registry).
package org.fourthline.cling;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;

public class UpnpServiceImpl {
    private final Registry mRegistry = new Registry();
    private final ControlPoint mControlPoint = new ControlPoint(mRegistry);

    public Registry getRegistry() {
        return mRegistry;
    }

    public ControlPoint getControlPoint() {
        return mControlPoint;
    }

    public void shutdown() {
        mRegistry.shutdown();
    }
}
