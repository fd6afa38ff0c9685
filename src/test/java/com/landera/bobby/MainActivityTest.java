/*
 * Launches MainActivity under Robolectric with a WebView package registered, then asks the
 * bridge's local server to serve the WebView's current URL. It checks that the response holds the
 * bundled page's heading and the Capacitor script.
 */
package com.landera.bobby;

import static org.junit.Assert.*;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchShowsBundledPage() throws Exception {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120";
        // The package is set before the activity is built, so setup already sees it.
        ShadowWebView.setCurrentWebViewPackage(webView);
        var activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()));
        var bridge = activity.getBridge();
        // The proxy answers getUrl with the loaded URL plus a trailing slash, and any other call
        // with an empty HashMap, which suits getRequestHeaders.
        var root = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {WebResourceRequest.class},
            (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(bridge.getWebView().getUrl() + "/") : new HashMap<>());
        // Reads the whole intercepted response body as a string.
        var page = new String(bridge.getLocalServer().shouldInterceptRequest(root).getData().readAllBytes());
        assertTrue(page.contains("<h1>Program</h1>") && page.contains("window.Capacitor"));
    }
}
