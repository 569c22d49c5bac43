// Stand-in for Cling's control point: searches the in-process network and runs actions on the devices it knows.
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.registry.Registry;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class ControlPoint {
    private final Registry mRegistry;

    public ControlPoint(Registry registry) {
        mRegistry = registry;
    }

    public void search() {
        mRegistry.discover();
    }

    /** Runs at once on the calling thread, calls success or failure, and returns the finished run. */
    public Future<?> execute(ActionCallback callback) {
        FutureTask<Void> task = new FutureTask<>(() -> run(callback), null);
        task.run();
        return task;
    }

    private void run(ActionCallback callback) {
        ActionInvocation invocation = callback.getActionInvocation();
        Device device = invocation.getAction().getService().getDevice();
        if (device == null || mRegistry.getDevice(device.getIdentity().getUdn()) != device) {
            invocation.setFailure("Device not reachable");
        } else {
            invocation.getAction().getService().invoke(invocation);
        }
        if (invocation.getFailure() == null) {
            callback.success(invocation);
        } else {
            callback.failure(invocation, null, invocation.getFailure());
        }
    }
}
