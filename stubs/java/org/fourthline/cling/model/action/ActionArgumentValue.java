// Stand-in for Cling's argument value: one output of an action invocation.
package org.fourthline.cling.model.action;

public class ActionArgumentValue {
    private final Object mValue;

    ActionArgumentValue(Object value) {
        mValue = value;
    }

    public Object getValue() {
        return mValue;
    }
}
