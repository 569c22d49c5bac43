// Stand-in for Cling's service; the device side of AVTransport and RenderingControl runs here and keeps its state.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.types.ServiceType;

import java.util.HashMap;
import java.util.Map;

public class Service {
    private final ServiceType mServiceType;
    private final Map<String, String> mState = new HashMap<>();
    private Device mDevice;

    public Service(ServiceType serviceType) {
        mServiceType = serviceType;
        if ("AVTransport".equals(serviceType.getType())) {
            mState.put("TransportState", "NO_MEDIA_PRESENT");
            mState.put("AVTransportURI", "");
            mState.put("AVTransportURIMetaData", "");
        } else if ("RenderingControl".equals(serviceType.getType())) {
            mState.put("Volume", "50");
        }
    }

    void setDevice(Device device) {
        mDevice = device;
    }

    public Device getDevice() {
        return mDevice;
    }

    /**
     * Gives an action for any name in this stub, unlike Cling, which returns null for a name the
     * service does not declare; an unknown name fails later in invoke.
     */
    public Action getAction(String name) {
        return new Action(name, this);
    }

    public ServiceType getServiceType() {
        return mServiceType;
    }

    public synchronized String getStateValue(String name) {
        return mState.get(name);
    }

    /** Runs the action on this device: outputs and state change, or a failure set on the invocation. */
    public synchronized void invoke(ActionInvocation invocation) {
        String state = mState.get("TransportState");
        boolean hasMedia = state != null && !"NO_MEDIA_PRESENT".equals(state);
        switch (mServiceType.getType() + "#" + invocation.getAction().getName()) {
            case "AVTransport#SetAVTransportURI":
                Object uri = invocation.getInput("CurrentURI");
                if (uri == null || uri.toString().isEmpty()) {
                    invocation.setFailure("Illegal MIME-type: empty URI");
                    return;
                }
                Object metaData = invocation.getInput("CurrentURIMetaData");
                mState.put("AVTransportURI", uri.toString());
                mState.put("AVTransportURIMetaData", metaData == null ? "" : metaData.toString());
                mState.put("TransportState", "STOPPED");
                return;
            case "AVTransport#Play":
                transition(invocation, hasMedia, "PLAYING");
                return;
            case "AVTransport#Pause":
                transition(invocation, "PLAYING".equals(state), "PAUSED_PLAYBACK");
                return;
            case "AVTransport#Stop":
                transition(invocation, hasMedia, "STOPPED");
                return;
            case "AVTransport#GetTransportInfo":
                // Only the state is returned in this stub, while UPnP's GetTransportInfo also
                // returns CurrentTransportStatus and CurrentSpeed.
                invocation.setOutput("CurrentTransportState", state);
                return;
            case "RenderingControl#SetVolume":
                try {
                    int volume = Integer.parseInt(String.valueOf(invocation.getInput("DesiredVolume")));
                    mState.put("Volume", String.valueOf(Math.max(0, Math.min(100, volume))));
                } catch (NumberFormatException e) {
                    invocation.setFailure("Argument value invalid: DesiredVolume");
                }
                return;
            case "RenderingControl#GetVolume":
                invocation.setOutput("CurrentVolume", Integer.parseInt(mState.get("Volume")));
                return;
            default:
                invocation.setFailure("Invalid Action: " + invocation.getAction().getName());
        }
    }

    private void transition(ActionInvocation invocation, boolean allowed, String next) {
        if (allowed) {
            mState.put("TransportState", next);
        } else {
            invocation.setFailure("Transition not available: " + mState.get("TransportState") + " -> " + next);
        }
    }
}
