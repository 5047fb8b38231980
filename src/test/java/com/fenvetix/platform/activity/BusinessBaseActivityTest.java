/*
 * Checks BusinessBaseActivity's fragment stack with a minimal Host whose first fragment is a Page.
 * A Page shows "first", or its name argument when it has one. The test switches from the first
 * page to a second through the page's switchFragment, with the host as switchCallBack. It then
 * presses back twice: once to return to the first page and once to finish the host.
 */
package com.fenvetix.platform.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The fragment host as written: the first page, a page handed on by a page, back to the one before, back out. */
public class BusinessBaseActivityTest extends WebTestBase {

    public static class Page extends BaseFragement {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(getActivity());
            // No arguments marks the host's first page.
            text.setText(getArguments() == null ? "first" : getArguments().getString("name"));
            return text;
        }
    }

    public static class Host extends BusinessBaseActivity {
        @Override
        protected BaseFragement createFirstFragment() {
            return new Page();
        }

        @Override
        protected void initData(Bundle savedInstanceState) {
        }
    }

    private static String shown(Host host) {
        // Reads whichever fragment currently sits in the container.
        Fragment page = host.getSupportFragmentManager().findFragmentById(R.id.id_fragment_container);
        return ((TextView) page.getView()).getText().toString();
    }

    @Test
    public void pagesSwitchAndBackReturnsToThePreviousOne() throws Exception {
        login("13800000000");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The idle lets the first fragment transaction commit before it is read.
        idleFor(50);
        assertEquals("first", shown(host));
        Page first = (Page) host.getSupportFragmentManager().findFragmentById(R.id.id_fragment_container);
        // The host installs itself as the page's switch callback, so switchFragment goes through
        // the host.
        assertSame(host, first.switchCallBack);

        Page second = new Page();
        Bundle name = new Bundle();
        name.putString("name", "second");
        second.setArguments(name);
        first.switchFragment(second);
        idleFor(50);
        assertEquals("second", shown(host));

        host.onBackPressed();
        idleFor(50);
        assertEquals("first", shown(host));
        // back on the first page closes the screen
        host.onBackPressed();
        assertTrue(host.isFinishing());
    }
}
