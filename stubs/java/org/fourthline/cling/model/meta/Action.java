// Stand-in for Cling's action: an action's name on the service that offers it.
package org.fourthline.cling.model.meta;

public class Action {
    private final String mName;
    private final Service mService;

    Action(String name, Service service) {
        mName = name;
        mService = service;
    }

    public String getName() {
        return mName;
    }

    public Service getService() {
        return mService;
    }
}
