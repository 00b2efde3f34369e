package kr.co.alrarix.taskit.webView;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * The WebViewClient that TaskitApp sets on Cordova's system WebView.
 */
public class TaskitWebViewClient extends SystemWebViewClient {

    public TaskitWebViewClient(SystemWebViewEngine parentEngine) {
        super(parentEngine);
    }
}
