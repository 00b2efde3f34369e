package kr.co.alrarix.taskit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.alrarix.taskit.webView.TaskitWebViewClient;

@RunWith(RobolectricTestRunner.class)
public class TaskitAppTest {

    private static final String START_PAGE = "file:///android_asset/www/index.html";

    @Test
    public void launchLoadsTheStartPageThroughTaskitClientUnderTheLoadingOverlay() throws Exception {
        TaskitApp app = TaskitHost.launch().get();
        WebView webView = TaskitHost.webView(app);

        assertEquals(START_PAGE, shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getWebViewClient() instanceof TaskitWebViewClient);
        ViewGroup content = app.findViewById(android.R.id.content);
        assertEquals(2, content.getChildCount());
        assertTrue(((ViewGroup) content.getChildAt(1)).getChildAt(0) instanceof ProgressBar);
    }
}
