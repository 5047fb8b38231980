/*
 * Provides screen helpers for the record and scanner tests. The dialog helpers look through the
 * activity's support fragments for an AlertDialog whose view tree holds a view with exactly the
 * given text. find walks a view tree depth-first and returns the first such view.
 */
package com.fenvetix.dongsheng.activity.business;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvetix.ui.dialog.AlertDialog;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.fail;

/** What the record and scanner tests do on screens: press a button of the dialog that is up. */
public class RecScanScreens {

    public static void clickDialogButton(FragmentActivity activity, String text) {
        for (Fragment fragment : fragments(activity)) {
            // Dialogs whose rootView is not yet created are skipped.
            if (fragment instanceof AlertDialog && ((AlertDialog) fragment).rootView != null) {
                View button = find(((AlertDialog) fragment).rootView, text);
                if (button != null) {
                    button.performClick();
                    return;
                }
            }
        }
        // Fails the test when no dialog holds a view with that text.
        fail("no dialog with a button " + text);
    }

    public static boolean dialogShows(FragmentActivity activity, String text) {
        for (Fragment fragment : fragments(activity)) {
            // Unlike clickDialogButton, a dialog counts only while its fragment is still added, so
            // a dismissed dialog reports false.
            if (fragment instanceof AlertDialog && fragment.isAdded() && ((AlertDialog) fragment).rootView != null
                    && find(((AlertDialog) fragment).rootView, text) != null) {
                return true;
            }
        }
        return false;
    }

    private static List<Fragment> fragments(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // A null fragment list is treated as having no dialogs.
        return fragments == null ? Collections.<Fragment>emptyList() : fragments;
    }

    /** The view of the tree whose text is the given one. */
    public static View find(View view, String text) {
        // Text must match in full. The first match in depth-first child order wins, and null means
        // none in the tree.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
