/*
 * Layers a ProgressBar, centred, over an ImageView that fills the frame and starts INVISIBLE, so
 * the image keeps its size in layout while the spinner shows. Both fields are public and the
 * caller swaps their visibilities itself.
 */
package com.fenvetix.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * An image with a loading indicator over it; the caller shows the image and hides loadingView
 * once the picture is there.
 */
public class LoadImageView extends FrameLayout {

    public ImageView imageView;
    public View loadingView;

    public LoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setVisibility(View.INVISIBLE);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
