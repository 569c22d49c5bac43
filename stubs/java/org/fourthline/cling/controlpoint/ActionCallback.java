// Stand-in for Cling's action callback: told the outcome of an action a ControlPoint executes.
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;

public abstract class ActionCallback {
    private final ActionInvocation mInvocation;

    protected ActionCallback(ActionInvocation invocation) {
        mInvocation = invocation;
    }

    public ActionInvocation getActionInvocation() {
        return mInvocation;
    }

    public abstract void success(ActionInvocation invocation);

    public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);
}
