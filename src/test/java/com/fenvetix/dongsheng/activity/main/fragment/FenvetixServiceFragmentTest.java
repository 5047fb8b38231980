/*
 * Checks the services tab end to end: the test writes empty icon files for two services into every
 * density folder of the bundle's business image directory, opens the third tab, and expects the
 * grid to list exactly those two services. A tap on the first service launches the web screen with
 * its title. A tap on the second only raises the paused-business dialog and starts nothing.
 */
package com.fenvetix.dongsheng.activity.main.fragment;

import android.content.Intent;
import android.widget.GridView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.business.web.WebActivity;
import com.fenvetix.library.util.FileUtil;
import com.fenvetix.platform.common.PackageFileManager;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The services tab shows the configured services whose icon the bundle holds, and a tap launches one.
 */
public class FenvetixServiceFragmentTest extends TabsTestBase {

    @Test
    public void gridShowsServicesWithAnIconAndLaunchesThem() throws Exception {
        startMain();
        File business = new File(PackageFileManager.getInstance().getImagesPath(), "business");
        // The folder is deleted first so that only the two icons written below exist, and the
        // count of 2 cannot include icons left by another test.
        FileUtil.deleteDirectory(business);
        for (String folder : new String[]{"", "drawable-mdpi", "drawable-hdpi", "drawable-xhdpi", "drawable-xxhdpi"}) {
            File dir = new File(business, folder);
            dir.mkdirs();
            new File(dir, "transfer.png").createNewFile();
            new File(dir, "movie.png").createNewFile();
        }
        showTab(R.id.tab3);
        assertEquals("服务", title());
        GridView grid = (GridView) main.findViewById(R.id.gv_service);
        assertEquals(2, grid.getAdapter().getCount());
        assertTrue(texts(grid.getAdapter().getView(1, null, grid)).contains("电影票"));

        grid.performItemClick(null, 0, 0);
        Intent transfer = started();
        assertEquals(WebActivity.class.getName(), target(transfer));
        assertEquals("转账汇款", transfer.getStringExtra("BUSINESS_TITLE_KEY"));

        // The home page's answer paused the film business.
        grid.performItemClick(null, 1, 1);
        assertTrue(dialogText(main).contains("该业务暂停服务"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
