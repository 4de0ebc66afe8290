/*
 * Routes a WebView's geolocation prompts and file-chooser requests to the owning MainActivity. If
 * location permission is already held, the origin is granted at once. Otherwise the origin and
 * callback are parked on the activity and a permission request with code 1001 starts, so the
 * activity must answer later. File choosing stores the WebView's callback on the activity and
 * opens a picker under code 1002, whose result the activity must deliver.
 */
package uk.valravio.lidar;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import runtime.Checks;

// --- Custom WebChromeClient for Location and File Upload ---
public final class GeoChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public GeoChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        Checks.parameterNotNull(origin, "origin");
        Checks.parameterNotNull(callback, "callback");

        if (activity.hasLocationPermission()) {
            // Grants the origin for this request only, because retain is false.
            callback.invoke(origin, true, false);
        } else {
            // A second prompt arriving before the permission result overwrites this pair, and the
            // earlier callback is never answered.
            activity.pendingGeoOrigin = origin;
            activity.pendingGeoCallback = callback;
            activity.requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    1001);
        }
    }

    @Override
    public final boolean onShowFileChooser(WebView webView,
            ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        Checks.parameterNotNull(webView, "webView");
        Checks.parameterNotNull(filePathCallback, "filePathCallback");
        Checks.parameterNotNull(fileChooserParams, "fileChooserParams");

        // Answering any earlier chooser with null stops the WebView waiting on it, so only one
        // chooser is pending at a time.
        ValueCallback<Uri[]> callback = activity.fileUploadCallback;
        if (callback != null) {
            callback.onReceiveValue(null);
        }
        activity.fileUploadCallback = filePathCallback;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/json", "application/geo+json", "text/plain"});
        
        try {
            activity.startActivityForResult(Intent.createChooser(intent, "Select Survey Notes JSON"), 1002);
            return true;
        } catch (ActivityNotFoundException error) {
            // Returning false means the callback will not be invoked, so the stale reference is
            // dropped.
            activity.fileUploadCallback = null;
            return false;
        }
    }
}
