/*
 * Each callback runs the BusinessResponseHandler behaviour first and then writes to a public
 * field, so a test reads the state the base class left behind. The three onSuccess overloads all
 * go through record. The fields are plain fields with no locking.
 */
package com.fenvetix.testing;

import android.support.v4.app.FragmentActivity;

import com.fenvetix.library.exception.BaseException;
import com.fenvetix.platform.http.BusinessResponseHandler;

import com.fenvetix.platform.common.DialogController;

import org.json.JSONObject;

/**
 * A BusinessResponseHandler (with all its own behaviour) that records what the request delivered. The request
 * starts in onStart and ends in onFinish; {@link #ended} is set then. BackendTest.send waits for it.
 */
public class RecordingHandler extends BusinessResponseHandler {
    public Object result;
    public BaseException failure;
    public int successes;
    public boolean ended;
    /** Whether the progress dialog was up once the request had started. */
    public boolean progressShown;

    public RecordingHandler() {
        super();
    }

    public RecordingHandler(FragmentActivity activity, String progressTitle) {
        super(activity, progressTitle);
    }

    @Override
    public void onSuccess(JSONObject response) {
        super.onSuccess(response);
        record(response);
    }

    @Override
    public void onSuccess(String response) {
        super.onSuccess(response);
        record(response);
    }

    @Override
    public void onSuccess(byte[] response) {
        super.onSuccess(response);
        record(response);
    }

    @Override
    public void onFailure(BaseException error) {
        super.onFailure(error);
        failure = error;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read only after super.onStart has returned, so this captures whatever state of the
        // DialogController dialog the base onStart left.
        progressShown = DialogController.getInstance().isShowing;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Set only after super.onFinish has run, so a test that waits on ended also sees
        // everything the base onFinish did.
        ended = true;
    }

    /**
     * Shared by every onSuccess overload. result keeps only the latest payload, while successes
     * counts the calls, so a handler that succeeds twice shows 2 here.
     */
    private void record(Object response) {
        result = response;
        successes++;
    }
}
