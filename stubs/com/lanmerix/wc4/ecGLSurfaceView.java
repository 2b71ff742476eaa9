package com.lanmerix.wc4;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Stand-in for the engine's renderer view, which is not rebuilt here: no GL thread runs, so an
 * event queued for it runs on the UI thread instead.
 */
public class ecGLSurfaceView extends GLSurfaceView {
    public ecGLSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void queueEvent(Runnable r) {
        // A null event is not rejected here, unlike GLSurfaceView, which throws
        // IllegalArgumentException.
        post(r);
    }
}
