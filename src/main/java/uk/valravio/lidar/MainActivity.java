/*
 * Hosts one WebView that shows the bundled web pages from the app's assets under a fixed https
 * address, and links the page to the platform. onCreate sets up the WebView with an asset route, a
 * page client, a chrome client and an insets listener, then loads the index page. Geolocation
 * prompts and file choosers from the page park their callbacks in the public fields below. The
 * matching permission result (1001) or activity result (1002) answers the page once and then
 * clears those fields.
 */
package uk.valravio.lidar;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import runtime.Checks;
import text.Charsets;
import text.Strings;
import webasset.AssetLoader;
import webasset.AssetRoute;

public final class MainActivity extends Activity {
    // Parked by GeoChromeClient for the results of requests 1001 and 1002.
    public String pendingGeoOrigin;
    public GeolocationPermissions.Callback pendingGeoCallback;
    public ValueCallback<Uri[]> fileUploadCallback;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        ArrayList<AssetRoute> routes = new ArrayList<>();
        // The inner loader holds this activity so its assets can be read; the outer one is the
        // route's handler for paths under /assets/ on this host.
        routes.add(new AssetRoute("appassets.androidplatform.net", "/assets/", new AssetLoader(new AssetLoader(this))));
        webView.setWebViewClient(new LocalAssetWebViewClient(this, new AssetLoader(routes)));
        webView.setWebChromeClient(new GeoChromeClient(this));
        webView.setOnApplyWindowInsetsListener(new InsetsApplier());
        setContentView(webView);
        // This URL matches the route's host and /assets/ prefix, so it is answered from bundled
        // assets rather than the network.
        webView.loadUrl("https://appassets.androidplatform.net/assets/web/index.html");
    }

    /**
     * Pads the view by the system window insets on each side and returns them consumed, so they
     * are not applied again further down. For example, insets 1, 2, 3, 4 give left padding 1, top
     * 2, right 3 and bottom 4.
     */
    public static WindowInsets applyWindowInsets(View view, WindowInsets insets) {
        Checks.parameterNotNull(view, "view");
        Checks.parameterNotNull(insets, "insets");
        view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        return insets.consumeSystemWindowInsets();
    }

    public final boolean hasLocationPermission() {
        return checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        GeolocationPermissions.Callback callback = pendingGeoCallback;
        // Ignores other request codes. It also ignores a result that arrives after the parked
        // prompt was already answered and cleared.
        if (requestCode != 1001 || callback == null) {
            return;
        }
        // The answer is recorded by now; either permission is enough.
        callback.invoke(pendingGeoOrigin, hasLocationPermission(), false);
        // Clearing the fields ensures each parked callback is invoked only once.
        pendingGeoOrigin = null;
        pendingGeoCallback = null;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        ValueCallback<Uri[]> callback = fileUploadCallback;
        if (requestCode != 1002 || callback == null) {
            return;
        }
        // A cancelled chooser answers null too.
        Uri picked = resultCode == RESULT_OK && data != null ? data.getData() : null;
        // A single picked file is wrapped in a one-element array.
        callback.onReceiveValue(picked == null ? null : new Uri[]{picked});
        // Cleared so that a later result with the same code is ignored.
        fileUploadCallback = null;
    }

    /**
     * The name is appended to the diagnostics folder as given. A file that cannot be opened
     * becomes an empty 404 response instead of an exception.
     */
    public final WebResourceResponse serveDiagnosticPng(String name) {
        Checks.parameterNotNull(name, "name");
        try {
            return new WebResourceResponse("image/png", null, getAssets().open("web/docs/diagnostics/" + name));
        } catch (IOException error) {
            // This response has no headers and an empty body, so the first read returns -1.
            return new WebResourceResponse("image/png", null, 404, "Not Found", null, new ByteArrayInputStream(new byte[0]));
        }
    }

    public final void openExternalUri(Uri uri) {
        Checks.parameterNotNull(uri, "uri");
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException error) {
            Log.w("MainActivity", "No app opens " + uri, error);
        }
    }

    public final boolean isDownloadableAssetPath(String path) {
        Checks.parameterNotNull(path, "path");
        // Only the suffix is checked, and nothing else in the path is looked at.
        return Strings.endsWith(path, ".json", true) || Strings.endsWith(path, ".geojson", true);
    }

    public final void shareBundledAsset(String assetPath) {
        Checks.parameterNotNull(assetPath, "assetPath");
        // The whole asset is read into memory in 8 KB chunks. It is then decoded as UTF-8 and sent
        // as plain text, not as an attachment. Try-with-resources closes the stream on every path.
        try (InputStream stream = getAssets().open(assetPath)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = stream.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, read);
            }
            // When there is no slash, lastIndexOf gives -1 and the name is the whole path. For
            // example, "web/samples/survey-notes.json" gives "survey-notes.json".
            String name = assetPath.substring(assetPath.lastIndexOf('/') + 1);
            Intent send = new Intent(Intent.ACTION_SEND)
                    .setType(AssetLoader.guessMimeType(assetPath))
                    .putExtra(Intent.EXTRA_TEXT, new String(bytes.toByteArray(), Charsets.utf8))
                    .putExtra(Intent.EXTRA_SUBJECT, name);
            startActivity(Intent.createChooser(send, name));
        } catch (IOException | ActivityNotFoundException error) {
            Log.w("MainActivity", "Cannot share " + assetPath, error);
        }
    }
}
