// Stand-in for Bambuser's Broadcaster SDK broadcaster (com.bambuser.broadcaster.Broadcaster), which is not
// served here: the members the artist's broadcast screen and its bandwidth test call. It uses no camera or
// microphone and sends nothing anywhere. Started, it reports STARTING, then CAPTURING with a new broadcast id,
// and 0 viewers; stopped, FINISHING then IDLE. A BroadcastPlayer in this process that loads the broadcast
// id as its resource counts as a viewer while it plays. The uplink test reports, after the time a test
// takes, the result set with setUplinkTestResult (a good uplink unless a test sets another). Callbacks
// come on the main thread.
package com.bambuser.broadcaster;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Broadcaster {

    public interface Observer {
        void onConnectionStatusChange(BroadcastStatus status);

        void onStreamHealthUpdate(int health);

        void onConnectionError(ConnectionError error, String message);

        void onCameraError(CameraError error);

        void onChatMessage(String message);

        void onResolutionsScanned();

        void onCameraPreviewStateChanged();

        void onBroadcastInfoAvailable(String videoId, String url);

        void onBroadcastIdAvailable(String broadcastId);
    }

    public interface ViewerCountObserver {
        void onCurrentViewersUpdated(long viewers);

        void onTotalViewersUpdated(long viewers);
    }

    public interface UplinkSpeedObserver {
        void onUplinkTestComplete(long speed, boolean canStream);
    }

    /** How long an uplink test takes. */
    public static final long UPLINK_TEST_MILLIS = 2000;

    private static final Map<String, Broadcaster> LIVE = new HashMap<>();
    private static long uplinkSpeed = 2000;
    private static boolean uplinkCanStream = true;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String applicationId;
    private final Observer observer;
    private ViewerCountObserver viewerCountObserver;
    private UplinkSpeedObserver uplinkSpeedObserver;
    private SurfaceView cameraSurface;
    private BroadcastStatus status = BroadcastStatus.IDLE;
    private String broadcastId;
    private int camera;
    private long viewers;
    private long totalViewers;

    public Broadcaster(Context context, String applicationId, Observer observer) {
        this.context = context;
        this.applicationId = applicationId;
        this.observer = observer;
    }

    /** The speed (kbit/s) and advice the next uplink tests report. */
    public static synchronized void setUplinkTestResult(long speed, boolean canStream) {
        uplinkSpeed = speed;
        uplinkCanStream = canStream;
    }

    public void setCameraSurface(SurfaceView surface) {
        cameraSurface = surface;
    }

    public void setViewerCountObserver(ViewerCountObserver observer) {
        viewerCountObserver = observer;
    }

    public void setUplinkSpeedObserver(UplinkSpeedObserver observer) {
        uplinkSpeedObserver = observer;
    }

    /**
     * Empty here, unlike the SDK, which restarts the camera preview on resume.
     */
    public void onActivityResume() {
    }

    public void onActivityPause() {
        cameraSurface = null;
    }

    public void onActivityDestroy() {
        stopBroadcast();
    }

    public void switchCamera() {
        camera = (camera + 1) % 2;
    }

    public BroadcastStatus getBroadcastStatus() {
        return status;
    }

    public void startBroadcast() {
        if (status != BroadcastStatus.IDLE) {
            return;
        }
        changeStatus(BroadcastStatus.STARTING);
        broadcastId = UUID.randomUUID().toString();
        synchronized (LIVE) {
            LIVE.put(broadcastId, this);
        }
        // Of the observer's callbacks, this stub only ever makes onConnectionStatusChange and
        // onBroadcastIdAvailable, unlike the SDK, which also reports stream health while
        // capturing, plus errors, chat messages, resolution scans, preview changes and broadcast
        // info.
        main.post(() -> {
            changeStatus(BroadcastStatus.CAPTURING);
            observer.onBroadcastIdAvailable(broadcastId);
            reportViewers();
        });
    }

    public void stopBroadcast() {
        if (status == BroadcastStatus.IDLE) {
            return;
        }
        synchronized (LIVE) {
            LIVE.remove(broadcastId);
        }
        changeStatus(BroadcastStatus.FINISHING);
        changeStatus(BroadcastStatus.IDLE);
        viewers = 0;
    }

    public void startUplinkTest() {
        main.postDelayed(() -> {
            long speed;
            boolean canStream;
            synchronized (Broadcaster.class) {
                speed = uplinkSpeed;
                canStream = uplinkCanStream;
            }
            if (uplinkSpeedObserver != null) {
                uplinkSpeedObserver.onUplinkTestComplete(speed, canStream);
            }
        }, UPLINK_TEST_MILLIS);
    }

    /** A player of this process starts ({@code joined}) or stops watching the broadcast {@code resource}; false when it is not live. */
    static boolean watch(String resource, boolean joined) {
        Broadcaster broadcaster;
        synchronized (LIVE) {
            broadcaster = resource == null ? null : LIVE.get(resource);
        }
        if (broadcaster == null) {
            return false;
        }
        broadcaster.main.post(() -> {
            broadcaster.viewers = Math.max(0, broadcaster.viewers + (joined ? 1 : -1));
            if (joined) {
                broadcaster.totalViewers++;
            }
            broadcaster.reportViewers();
        });
        return true;
    }

    private void reportViewers() {
        if (viewerCountObserver != null && status == BroadcastStatus.CAPTURING) {
            viewerCountObserver.onCurrentViewersUpdated(viewers);
            viewerCountObserver.onTotalViewersUpdated(totalViewers);
        }
    }

    private void changeStatus(BroadcastStatus newStatus) {
        status = newStatus;
        observer.onConnectionStatusChange(newStatus);
    }
}
