package com.velrato.artificialintelligencesweetythegayai;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Does the device's part for a SurfaceView: its holder hands out a canvas over one bitmap, and
 * create() tells the registered callbacks that the surface exists.
 */
@Implements(SurfaceView.class)
public class CanvasSurface extends ShadowSurfaceView {
    // The frame every locked canvas draws into, made screen-sized on the first lock.
    static Bitmap frame;

    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Canvas lockCanvas() {
            if (frame == null) {
                DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
                frame = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
            }
            return new Canvas(frame);
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    void create() {
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
    }

    void destroy() {
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
    }
}
