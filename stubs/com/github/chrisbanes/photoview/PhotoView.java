/*
 * Real 2.x extends AppCompatImageView; this stub extends 1.x PhotoView.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview.PhotoView), which is not served.
 * It hands on to the served PhotoView 1.2.4, uk.co.senab.photoview.PhotoView, which does the
 * zooming and panning; setMaximumScale and setImageBitmap are its own.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
