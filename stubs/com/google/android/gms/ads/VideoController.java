package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK class VideoController: keeps the video callbacks; no video ever plays.
 */
public final class VideoController {
    private VideoLifecycleCallbacks callbacks;

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
