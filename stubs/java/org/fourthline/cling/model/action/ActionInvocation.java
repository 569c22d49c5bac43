// Stand-in for Cling's action invocation: the service, the action's name, its inputs, outputs and failure.
package org.fourthline.cling.model.action;

import org.fourthline.cling.model.meta.Service;

import java.util.HashMap;
import java.util.Map;

public class ActionInvocation {
    private final Service mService;
    private final String mActionName;
    private final Map<String, Object> mInput = new HashMap<>();
    private final Map<String, Object> mOutput = new HashMap<>();
    private String mFailure;

    public ActionInvocation(Service service, String actionName) {
        mService = service;
        mActionName = actionName;
    }

    public Service getService() {
        return mService;
    }

    public String getActionName() {
        return mActionName;
    }

    public void setInput(String name, Object value) {
        mInput.put(name, value);
    }

    public Object getInput(String name) {
        return mInput.get(name);
    }

    public void setOutput(String name, Object value) {
        mOutput.put(name, value);
    }

    public Object getOutput(String name) {
        return mOutput.get(name);
    }

    public void setFailure(String message) {
        mFailure = message;
    }

    public String getFailure() {
        return mFailure;
    }
}
