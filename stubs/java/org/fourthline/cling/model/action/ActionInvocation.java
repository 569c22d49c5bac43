// Stand-in for Cling's action invocation: the action, its inputs, outputs and failure.
package org.fourthline.cling.model.action;

import org.fourthline.cling.model.meta.Action;

import java.util.HashMap;
import java.util.Map;

public class ActionInvocation {
    private final Action mAction;
    private final Map<String, Object> mInput = new HashMap<>();
    private final Map<String, Object> mOutput = new HashMap<>();
    private String mFailure;

    public ActionInvocation(Action action) {
        mAction = action;
    }

    public Action getAction() {
        return mAction;
    }

    /**
     * Any name and value are stored without a check in this stub, unlike Cling, which rejects a
     * name that is not one of the action's input arguments.
     */
    public void setInput(String name, Object value) {
        mInput.put(name, value);
    }

    public Object getInput(String name) {
        return mInput.get(name);
    }

    public void setOutput(String name, Object value) {
        mOutput.put(name, value);
    }

    public ActionArgumentValue getOutput(String name) {
        return mOutput.containsKey(name) ? new ActionArgumentValue(mOutput.get(name)) : null;
    }

    public void setFailure(String message) {
        mFailure = message;
    }

    public String getFailure() {
        return mFailure;
    }
}
