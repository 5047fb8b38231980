/*
 * Implements CheckBundleTask.MoveCallBack by passing move completion on to the TempCheckDelegate
 * given at construction.
 */
package com.fenvetix.platform.common;

/**
 * Passes move completion on to the delegate.
 */
public class PackageFileManager$1 implements CheckBundleTask.MoveCallBack {

    final PackageFileManager manager;
    final PackageFileManager$TempCheckDelegate delegate;

    public PackageFileManager$1(PackageFileManager manager, PackageFileManager$TempCheckDelegate delegate) {
        this.manager = manager;
        this.delegate = delegate;
    }

    @Override
    public final void onMoveComplete() {
        // With a null delegate, completion is ignored.
        if (this.delegate != null) {
            this.delegate.onComplete();
        }
    }
}
