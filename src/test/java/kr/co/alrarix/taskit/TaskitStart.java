/*
 * Launches TaskitApp through TaskitHost and prints the loaded URL, the WebViewClient's class and a
 * nested description of each view on the content root. It asserts nothing, so it passes whenever
 * the launch succeeds.
 */
package kr.co.alrarix.taskit;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts Taskit under Robolectric, its Android host here, and prints what the screen holds.
 * Run it with: mvn -B -q test -Dtest=TaskitStart
 */
@RunWith(RobolectricTestRunner.class)
public class TaskitStart {

    @Test
    public void start() throws Exception {
        TaskitApp app = TaskitHost.launch().get();
        WebView webView = TaskitHost.webView(app);

        System.out.println("TaskitApp loaded: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("WebViewClient: " + shadowOf(webView).getWebViewClient().getClass().getName());
        ViewGroup content = app.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            System.out.println("On the content root: " + describe(content.getChildAt(i)));
        }
    }

    /**
     * Builds a one-line tree of the view: for example, a group with two children prints as "A
     * holding B, C". A WebView isn't descended into, although it is a ViewGroup.
     */
    private static String describe(View view) {
        String text = view.getClass().getSimpleName();
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                text += (i == 0 ? " holding " : ", ") + describe(group.getChildAt(i));
            }
        }
        return text;
    }
}
