/*
 * Robolectric tests that build MainActivity, take its WebView and chrome client, and drive them
 * the way the page and the system would. Requests are faked with a proxy, and loads and clicks go
 * straight to the installed WebViewClient. Activity and permission results are fed back through
 * the shadow activity. Each test covers one link between the page and the platform: the start
 * page, asset serving, diagnostic images, links and sharing, location prompts, file choosers and
 * insets.
 */
package uk.valravio.lidar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Insets;
import android.net.Uri;
import android.view.WindowInsets;
import android.webkit.*;
import java.lang.reflect.Proxy;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Base address of the bundled pages; it matches the route's host and /assets/ prefix.
     */
    private static final String PAGES = "https://appassets.androidplatform.net/assets/web/";
    private MainActivity activity;
    private ShadowActivity shadow;
    private WebView webView;
    private GeoChromeClient chrome;

    @Before
    public void start() {
        // setup runs onCreate through the lifecycle, so the content view is already the configured
        // WebView.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
        webView = (WebView) shadow.getContentView();
        chrome = (GeoChromeClient) shadowOf(webView).getWebChromeClient();
    }

    // The clients read only getUrl().
    private static WebResourceRequest request(String url) {
        // The handler ignores which method is called and returns the parsed url for every call.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    private WebResourceResponse intercept(String url) {
        return shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request(url));
    }

    private boolean click(String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request(url));
    }

    // Answers under the request code that the activity gave.
    private void answer(int resultCode, Intent data) {
        // Each call consumes one pending start-for-result, so every request must be answered
        // exactly once.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, resultCode, data);
    }

    @Test
    public void startShowsTheBundledIndex() {
        RoboWebSettings settings = (RoboWebSettings) webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled() && settings.getGeolocationEnabled());
        assertEquals(PAGES + "index.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void bundledPagesAreServedOnlyOverHttps() throws Exception {
        WebResourceResponse page = intercept(PAGES + "index.html");
        assertEquals("text/html", page.getMimeType());
        assertTrue(new String(page.getData().readAllBytes()).contains("Locate"));
        // A missing page still gets a response, but with no data. A plain http URL gets null,
        // which leaves the load to the WebView itself.
        assertNull(intercept(PAGES + "missing.html").getData());
        assertNull(intercept("http://appassets.androidplatform.net/assets/web/index.html"));
    }

    @Test
    public void diagnosticImagesAreBundledPngsOr404() throws Exception {
        WebResourceResponse image = intercept(PAGES + "docs/diagnostics/status.png");
        assertEquals("image/png", image.getMimeType());
        // 0x89 is the first byte of the PNG file signature, which shows real image bytes were
        // served.
        assertEquals(0x89, image.getData().read());
        WebResourceResponse missing = intercept(PAGES + "docs/diagnostics/missing.png");
        assertEquals(404, missing.getStatusCode());
        // The 404 body is empty, so the first read returns -1.
        assertEquals(-1, missing.getData().read());
    }

    @Test
    public void linksOpenOutsideStayInsideOrShareBundledNotes() {
        // Both clicks must be handled by the app. Because && short-circuits, the https click
        // happens only if the geo click returned true.
        assertTrue(click("geo:51.5,-0.12") && click("https://example.com/"));
        // The https intent is read before the geo one, which matches the shadow handing back the
        // newest start first.
        assertEquals("https://example.com/", shadow.getNextStartedActivity().getDataString());
        assertEquals("geo:51.5,-0.12", shadow.getNextStartedActivity().getDataString());
        // false leaves the bundled page to load inside the WebView.
        assertFalse(click(PAGES + "index.html"));
        assertTrue(click(PAGES + "samples/survey-notes.json"));
        // The started activity is the chooser, and the ACTION_SEND intent travels inside it as
        // EXTRA_INTENT.
        Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("survey-notes.json", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Control point A"));
        // A missing asset, or no app to open or share with, is only logged.
        assertTrue(click(PAGES + "samples/missing.JSON"));
        // Reading the missing asset fails, so nothing is started.
        assertNull(shadow.getNextStartedActivity());
        // After this call, starting an activity that no app resolves throws
        // ActivityNotFoundException. The next two calls pass only if they catch and log it.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.openExternalUri(Uri.parse("geo:0,0"));
        activity.shareBundledAsset("web/samples/survey-notes.json");
        // Checks names the null; a suffix longer than the text doesn't match.
        assertTrue(assertThrows(NullPointerException.class, () -> activity.openExternalUri(null)).getMessage().contains("uri"));
        // "json" is shorter than ".json", so it cannot end with it.
        assertFalse(activity.isDownloadableAssetPath("json"));
    }

    @Test
    public void locationIsGrantedAtOnceOrAfterRequest1001() {
        List<String> answers = new ArrayList<>();
        // Each answer is recorded as origin, allow and retain joined together. For example,
        // "granted" with true and false gives "grantedtruefalse".
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(origin + allow + retain);
        chrome.onGeolocationPermissionsShowPrompt("denied", callback);
        // No location permission is held yet, so answering this request reports false.
        answer(Activity.RESULT_OK, null);
        chrome.onGeolocationPermissionsShowPrompt("granted", callback);
        // Coarse location alone is enough for the activity to report a grant.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        answer(Activity.RESULT_OK, null);
        // Answering the prompt cleared the parked callback.
        assertNull(activity.pendingGeoCallback);
        // With permission already held, this prompt is answered without a new request or an
        // answer() call.
        chrome.onGeolocationPermissionsShowPrompt("held", callback);
        assertEquals(List.of("deniedfalsefalse", "grantedtruefalse", "heldtruefalse"), answers);
    }

    @Test
    public void fileChooserHandsOnThePickedNotesOrNull() {
        // A minimal FileChooserParams in which every value is zero, false or null.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return 0; }
            public String[] getAcceptTypes() { return null; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        List<Uri[]> answers = new ArrayList<>();
        Uri notes = Uri.parse("content://notes/1");
        // This first chooser is left pending. Opening the second one replaces it, and the first
        // receives null.
        chrome.onShowFileChooser(webView, answers::add, params);
        // true tells the WebView that the callback will be answered later.
        assertTrue(chrome.onShowFileChooser(webView, answers::add, params));
        answer(Activity.RESULT_OK, new Intent().setData(notes));
        chrome.onShowFileChooser(webView, answers::add, params);
        // A cancelled result yields null even though the intent carries a Uri.
        answer(Activity.RESULT_CANCELED, new Intent().setData(notes));
        // The replaced chooser, the pick, the cancelled one.
        assertEquals("[null, [" + notes + "], null]", Arrays.deepToString(answers.toArray()));
    }

    @Test
    public void insetsPadTheWebViewAndAreConsumed() {
        // Insets.of takes left, top, right and bottom, here 1, 2, 3 and 4.
        WindowInsets insets = new WindowInsets.Builder().setSystemWindowInsets(Insets.of(1, 2, 3, 4)).build();
        // Dispatching runs the installed listener. The returned insets have no system window
        // insets left because they were consumed.
        assertFalse(webView.dispatchApplyWindowInsets(insets).hasSystemWindowInsets());
        assertEquals(List.of(1, 2, 3, 4), List.of(webView.getPaddingLeft(), webView.getPaddingTop(),
                webView.getPaddingRight(), webView.getPaddingBottom()));
    }
}
