// Stand-in for Bambuser's Broadcaster SDK player (com.bambuser.broadcaster.BroadcastPlayer), which is
// not served here: the members the app calls. It reaches no Bambuser server, so a loaded broadcast
// only reports LOADING until it is closed, unless it is one a Broadcaster of this process is sending:
// then it plays it (PLAYING) and counts as one of its viewers until it is closed.
package com.bambuser.broadcaster;

import android.content.Context;

public class BroadcastPlayer {

    public interface Observer {
        void onStateChange(PlayerState state);

        void onBroadcastLoaded(boolean live, int width, int height);
    }

    private final Context context;
    private final String resourceUri;
    private final String applicationId;
    private final Observer observer;
    private PlayerState state = PlayerState.CONSTRUCTION;
    private SurfaceViewWithAutoAR surfaceView;

    public BroadcastPlayer(Context context, String resourceUri, String applicationId, Observer observer) {
        this.context = context;
        this.resourceUri = resourceUri;
        this.applicationId = applicationId;
        this.observer = observer;
    }

    public PlayerState getState() {
        return state;
    }

    public void load() {
        changeState(PlayerState.LOADING);
        if (Broadcaster.watch(resourceUri, true)) {
            changeState(PlayerState.PLAYING);
        }
    }

    /**
     * In this stub the surface is only stored and nothing is drawn on it, and onBroadcastLoaded is
     * never called, unlike the SDK, which renders the video there and reports the loaded
     * broadcast's size.
     */
    public void setSurfaceView(SurfaceViewWithAutoAR surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void close() {
        if (state == PlayerState.PLAYING) {
            Broadcaster.watch(resourceUri, false);
        }
        surfaceView = null;
        changeState(PlayerState.CLOSED);
    }

    private void changeState(PlayerState newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        if (observer != null) {
            observer.onStateChange(newState);
        }
    }
}
