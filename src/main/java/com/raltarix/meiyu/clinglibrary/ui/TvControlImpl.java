/*
 * Drives DLNA casting through ClingManager's shared UPnP service. search attaches a registry
 * listener and starts a search, and each device add or remove republishes the MediaRenderer list.
 * play, resume, pause, stop and adjustVolume look up the needed service on the selected device on
 * the caller's thread. They then run UPnP actions one at a time on a single worker thread,
 * blocking on each result. Every callback goes through notify, which posts to the main looper and
 * drops it while no callback is set, so nothing is delivered before setTvControlCallback or after
 * destroy.
 */
package com.raltarix.meiyu.clinglibrary.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.raltarix.meiyu.clinglibrary.entity.ClingDevice;
import com.raltarix.meiyu.clinglibrary.service.manager.ClingManager;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.ServiceType;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.registry.RegistryListener;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 投屏控制：搜索电视、在选中的电视上播放/暂停/继续/停止/调音量。
 * 设备操作在后台线程执行，结果在主线程回调 TvControlCallback。
 */
public class TvControlImpl {
    /**
     * 投屏播放失败（设置地址或播放失败、没有选中设备）
     */
    public static final int ERROR_PLAY = -1;
    /**
     * 暂停、停止、调音量失败
     */
    public static final int ERROR_CONTROL = -2;
    /**
     * The amount one adjustVolume call changes the volume, on the 0 to 100 scale enforced by the
     * clamp in adjustVolume.
     */
    private static final int VOLUME_STEP = 10;

    /**
     * Bound to the main looper, so every TvControlCallback method runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker runs queued actions in call order, so a pause issued right after play is
     * sent only once play has finished.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private TvControlCallback mCallback;
    /**
     * True while the registry listener is attached; postDeviceList also checks it at delivery
     * time, so lists produced after cancelSearch are dropped.
     */
    private boolean mSearching;

    /**
     * Registry events arrive on Cling's threads; postDeviceList reads the registry there and hands
     * only the posting to the main thread.
     */
    private final RegistryListener mRegistryListener = new DefaultRegistryListener() {
        @Override
        public void deviceAdded(Registry registry, Device device) {
            postDeviceList();
        }

        @Override
        public void deviceRemoved(Registry registry, Device device) {
            postDeviceList();
        }
    };

    public TvControlImpl(Context context) {
    }

    public void setTvControlCallback(TvControlCallback callback) {
        mCallback = callback;
    }

    public void search() {
        // searching is reported on every call, even when a search is already running.
        notify(() -> mCallback.searching());
        // The guard keeps repeated search calls from adding the same listener twice.
        if (!mSearching) {
            mSearching = true;
            ClingManager.getInstance().getUpnpService().getRegistry().addListener(mRegistryListener);
        }
        // The search runs on the worker thread. The postDeviceList right after it reports devices
        // the registry already knows, before new replies arrive.
        mExecutor.execute(() -> {
            ClingManager.getInstance().getUpnpService().getControlPoint().search();
            postDeviceList();
        });
    }

    /**
     * cancelSearch only detaches the listener and clears the flag; a list already posted is then
     * discarded by the mSearching check on the main thread.
     */
    public void cancelSearch() {
        if (mSearching) {
            mSearching = false;
            ClingManager.getInstance().getUpnpService().getRegistry().removeListener(mRegistryListener);
        }
    }

    private void postDeviceList() {
        // The list is built on the calling thread, which is a listener thread or the worker, and
        // mSearching is checked only when the posted task runs.
        final List<ClingDevice> devices = ClingManager.getInstance().getDmrDevices();
        notify(() -> {
            if (mSearching) {
                mCallback.onDeviceList(devices);
            }
        });
    }

    /**
     * 在选中的设备上播放
     */
    public void play(final String url, final String title) {
        // With no selected device, or a device without AVTransport, play reports ERROR_PLAY at
        // once and queues nothing.
        final Service service = findService(ClingManager.AV_TRANSPORT_SERVICE);
        if (service == null) {
            notify(() -> mCallback.error(ERROR_PLAY));
            return;
        }
        // transporting is posted before the actions are queued, so the UI sees it ahead of playing
        // or error.
        notify(() -> mCallback.transporting());
        mExecutor.execute(() -> {
            ActionInvocation setUri = avTransport(service, "SetAVTransportURI");
            setUri.setInput("CurrentURI", url);
            setUri.setInput("CurrentURIMetaData", metadata(url, title));
            // The && short-circuits: Play is sent only after SetAVTransportURI succeeds, and a
            // failure of either one yields a single ERROR_PLAY.
            if (execute(setUri) && execute(avTransport(service, "Play"))) {
                notify(() -> mCallback.playing());
            } else {
                notify(() -> mCallback.error(ERROR_PLAY));
            }
        });
    }

    public void resume() {
        // Sends Play with Speed "1" via avTransport; a failure is reported as ERROR_PLAY, whereas
        // pause and stop report ERROR_CONTROL.
        transport("Play", ERROR_PLAY, () -> mCallback.playing());
    }

    public void pause() {
        transport("Pause", ERROR_CONTROL, () -> mCallback.pause());
    }

    public void stop() {
        transport("Stop", ERROR_CONTROL, () -> mCallback.stop());
    }

    /**
     * @param isUp true：音量加一档，false：减一档
     */
    public void adjustVolume(final boolean isUp) {
        // Without a RenderingControl service the call returns quietly, with no error callback.
        final Service service = findService(ClingManager.RENDERING_CONTROL_SERVICE);
        if (service == null) {
            return;
        }
        mExecutor.execute(() -> {
            ActionInvocation get = new ActionInvocation(service.getAction("GetVolume"));
            get.setInput("InstanceID", 0);
            get.setInput("Channel", "Master");
            boolean ok = execute(get);
            if (ok) {
                // CurrentVolume is parsed from the string form of its value. For example, 95 with
                // isUp gives min(100, 105) = 100, and 5 going down gives max(0, -5) = 0.
                int current = Integer.parseInt(get.getOutput("CurrentVolume").getValue().toString());
                int volume = Math.max(0, Math.min(100, current + (isUp ? VOLUME_STEP : -VOLUME_STEP)));
                ActionInvocation set = new ActionInvocation(service.getAction("SetVolume"));
                set.setInput("InstanceID", 0);
                set.setInput("Channel", "Master");
                set.setInput("DesiredVolume", volume);
                ok = execute(set);
            }
            // This one check covers a failed GetVolume as well as a failed SetVolume.
            if (!ok) {
                notify(() -> mCallback.error(ERROR_CONTROL));
            }
        });
    }

    /**
     * 释放：不再搜索、不再回调
     */
    public void destroy(Context context) {
        // cancelSearch runs first so no more device lists are produced. Nulling mCallback makes
        // already posted results drop. After shutdown, the executor rejects new tasks, so no
        // method that queues work may be called after destroy.
        cancelSearch();
        mCallback = null;
        mExecutor.shutdown();
    }

    /**
     * Shared by resume, pause and stop. It returns quietly when no AVTransport service is found;
     * otherwise it runs the action on the worker and posts either onSuccess or error(errorCode).
     */
    private void transport(final String action, final int errorCode, final Runnable onSuccess) {
        final Service service = findService(ClingManager.AV_TRANSPORT_SERVICE);
        if (service == null) {
            return;
        }
        mExecutor.execute(() -> {
            if (execute(avTransport(service, action))) {
                notify(onSuccess);
            } else {
                notify(() -> mCallback.error(errorCode));
            }
        });
    }

    /**
     * The selection is read at call time; an action already queued keeps the Service it was given,
     * even if the selection changes afterwards.
     */
    private static Service findService(ServiceType type) {
        ClingDevice selected = ClingManager.getInstance().getSelectedDevice();
        if (selected == null || selected.getDevice() == null) {
            return null;
        }
        return selected.getDevice().findService(type);
    }

    private static ActionInvocation avTransport(Service service, String action) {
        ActionInvocation invocation = new ActionInvocation(service.getAction(action));
        invocation.setInput("InstanceID", 0);
        // The UPnP AVTransport Play action takes a Speed argument; "1" is normal speed.
        if ("Play".equals(action)) {
            invocation.setInput("Speed", "1");
        }
        return invocation;
    }

    /**
     * Blocks the calling worker thread until the control point finishes the action. The
     * one-element array lets the anonymous callback hand its result back, since a local variable
     * it captures cannot be reassigned.
     */
    private static boolean execute(ActionInvocation invocation) {
        final boolean[] result = new boolean[1];
        Future<?> future = ClingManager.getInstance().getUpnpService().getControlPoint().execute(new ActionCallback(invocation) {
            @Override
            public void success(ActionInvocation invocation) {
                result[0] = true;
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                result[0] = false;
            }
        });
        // future.get returns only after the callback's success or failure has run, so result[0] is
        // set by the time it is read.
        try {
            future.get();
        } catch (InterruptedException e) {
            // The interrupt flag is restored for the executor, and the action counts as failed.
            Thread.currentThread().interrupt();
            return false;
        } catch (ExecutionException e) {
            return false;
        }
        return result[0];
    }

    /**
     * Builds DIDL-Lite metadata that describes the URL as one video item with an mp4 resource.
     * title and url are escaped because they are placed inside XML text.
     */
    private static String metadata(String url, String title) {
        return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
                + "<item id=\"1\" parentID=\"0\" restricted=\"1\"><dc:title>" + escape(title) + "</dc:title>"
                + "<upnp:class>object.item.videoItem</upnp:class>"
                + "<res protocolInfo=\"http-get:*:video/mp4:*\">" + escape(url) + "</res></item></DIDL-Lite>";
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        // & is replaced first so the entities added afterwards are not escaped again. For example,
        // "a<b" becomes "a&lt;b", not "a&amp;lt;b".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * 在主线程回调，已释放则丢弃
     */
    private void notify(final Runnable action) {
        // mCallback is checked when the posted task runs, so work queued before destroy still
        // finishes but its result is dropped.
        mHandler.post(() -> {
            if (mCallback != null) {
                action.run();
            }
        });
    }

    public interface TvControlCallback {
        void searching();

        void onDeviceList(List<ClingDevice> clingDevices);

        void playing();

        void pause();

        void stop();

        void transporting();

        void error(int code);
    }
}
