// Stand-in for Cling's control point: searches the in-process network and runs actions on the devices it knows.
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.registry.Registry;

public class ControlPoint {
    private final Registry mRegistry;

    public ControlPoint(Registry registry) {
        mRegistry = registry;
    }

    public void search() {
        mRegistry.discover();
    }

    /** Runs at once on the calling thread, then calls success or failure. */
    public void execute(ActionCallback callback) {
        ActionInvocation invocation = callback.getActionInvocation();
        Device device = invocation.getService().getDevice();
        if (device == null || mRegistry.getDevice(device.getIdentity().getUdn()) != device) {
            invocation.setFailure("Device not reachable");
        } else {
            invocation.getService().invoke(invocation);
        }
        if (invocation.getFailure() == null) {
            callback.success(invocation);
        } else {
            callback.failure(invocation, invocation.getFailure());
        }
    }
}
