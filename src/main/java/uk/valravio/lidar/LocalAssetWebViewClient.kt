/*
 * Answers a WebView's resource requests and link navigations for this app. Diagnostic PNG paths on
 * the app-assets host go to the activity. Other requests are matched against the loader's route
 * list and served from bundled assets. Navigations are shared, opened externally or left to the
 * WebView.
 */
package uk.valravio.lidar

import android.content.res.AssetManager
import android.net.Uri
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.IOException
import java.util.zip.GZIPInputStream
import webasset.AssetLoader
import webasset.AssetRoute

class LocalAssetWebViewClient(
    val activity: MainActivity,
    val assetLoader: AssetLoader,
) : WebViewClient() {
    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest,
    ): WebResourceResponse? {
        val uri: Uri = request.url
        val path = uri.path.orEmpty()
        // This check runs before the route loop, so it takes these paths even if a route also
        // covers them.
        if (uri.host == "appassets.androidplatform.net" && path.startsWith("/assets/web/docs/diagnostics/")) {
            return activity.serveDiagnosticPng(path.removePrefix("/assets/web/docs/diagnostics/"))
        }
        // Routes are tried in list order, and the first matching route returns its response.
        for (item in assetLoader.content as ArrayList<*>) {
            val route = item as AssetRoute
            // Only https requests for the route's authority and path prefix are served; plain http never is.
            val handler = if (uri.scheme != "https" ||
                uri.authority != route.authority ||
                !uri.path.startsWith(route.pathPrefix)
            ) {
                null
            } else {
                route.handler
            }
            if (handler != null) {
                // The prefix is removed as a regular expression.
                val assetPath = uri.path.replaceFirst(route.pathPrefix.toRegex(), "")
                return try {
                    val helper = handler.content as AssetLoader
                    // One leading slash is stripped so AssetManager gets a relative path:
                    // "/index.html" becomes "index.html", while a lone "/" is kept.
                    val relativePath = if (assetPath.length > 1 && assetPath[0] == '/') {
                        assetPath.substring(1)
                    } else {
                        assetPath
                    }
                    val stream = (helper.content as MainActivity).assets.open(relativePath, AssetManager.ACCESS_STREAMING)
                    // Files ending in ".svgz" are decompressed as they are read. The MIME type is
                    // still guessed from the path.
                    val body = if (relativePath.endsWith(".svgz")) GZIPInputStream(stream) else stream
                    WebResourceResponse(AssetLoader.guessMimeType(assetPath), null, body)
                } catch (e: IOException) {
                    Log.e("WebViewAssetLoader", "Error opening asset path: $assetPath", e)
                    // A failed open returns an empty response, not null, so the WebView does not
                    // fall back to loading the URL itself.
                    WebResourceResponse(null, null, null)
                }
            }
        }
        // Null means no route matched and the WebView loads the request normally.
        return null
    }

    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest,
    ): Boolean {
        val uri = request.url ?: return false
        val scheme = uri.scheme?.lowercase().orEmpty()

        // True means the app handled the URL and the WebView stays put. False lets the WebView
        // navigate.
        return when {
            scheme == "geo" -> {
                activity.openExternalUri(uri)
                true
            }

            // This case comes before the http/https case, so in-app https pages are not opened
            // externally.
            uri.host == "appassets.androidplatform.net" -> {
                val path = uri.path.orEmpty()
                if (activity.isDownloadableAssetPath(path)) {
                    activity.shareBundledAsset(path.removePrefix("/assets/"))
                    true
                } else {
                    false
                }
            }

            scheme == "http" || scheme == "https" -> {
                activity.openExternalUri(uri)
                true
            }

            else -> false
        }
    }
}
