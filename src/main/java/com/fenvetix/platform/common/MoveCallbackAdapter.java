package com.fenvetix.platform.common;

/**
 * Passes move completion on to the delegate.
 */
public class MoveCallbackAdapter implements CheckBundleTask.MoveCallBack {

    final PackageFileManager manager;
    final PackageFileManager.TempCheckDelegate delegate;

    public MoveCallbackAdapter(PackageFileManager manager, PackageFileManager.TempCheckDelegate delegate) {
        this.manager = manager;
        this.delegate = delegate;
    }

    @Override
    public final void onMoved() {
        // With a null delegate, completion is ignored.
        if (this.delegate != null) {
            this.delegate.onComplete();
        }
    }
}
