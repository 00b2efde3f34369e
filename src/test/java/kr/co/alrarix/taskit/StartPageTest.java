/*
 * Checks that MainActivity loads the configured start page into its Cordova WebView, and that
 * WorksMain starts without finishing at once.
 */
package kr.co.alrarix.taskit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.alrarix.taskit.activity.WorksMain;

@RunWith(RobolectricTestRunner.class)
public class StartPageTest {

    @Test
    public void mainActivityOpensTheConfiguredStartPageAndWorksMainOpens() {
        // Unlike TaskitHost.launch, this build resets no static state and reports no page load.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("file:///android_asset/www/index.html",
                shadowOf(TaskitHost.webView(main)).getLastLoadedUrl());

        WorksMain worksMain = Robolectric.buildActivity(WorksMain.class).setup().get();
        assertFalse(worksMain.isFinishing());
    }
}
