/*
 * Runnable that sets the activity's viewfinder prompt text and requests a redraw. If the
 * viewfinder is still null, it does nothing.
 */
package com.fenvetix.dongsheng.activity.business.scan.twodimencode;

import com.fenvetix.core.scanner.zxing.ViewfinderView;

class CaptureActivity$5
    implements Runnable
{

    final CaptureActivity activity;
    final String text;

    CaptureActivity$5(CaptureActivity activity, String text)
    {
            this.activity = activity;
            this.text = text;
    }

    @Override
    public void run()
    {
        if(this.activity.viewfinderView != null)
        {
            ViewfinderView view = this.activity.viewfinderView;
            view.promptText = text;
            view.postInvalidate();
        }
    }
}
