/*
 * Places a WebView over the activity's content and lets native code control it through instance
 * methods, each of which posts its work to the UI thread. The constructor creates the view inside
 * a full-screen FrameLayout. It also installs a client that reports load results through
 * loadFinish, routes native: links to nativeCall, and appends a marker to the user agent. setup
 * must run before construction, because with activity_ null the constructor returns without
 * building anything. isLoadError_ is reset by loadUrl, set by the error callbacks, and reported
 * when a page finishes.
 */
package com.android.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class AppWebView {
    /**
     * Shared by every instance and set by setup.
     */
    private static Activity activity_ = null;

    private WebView webView_;
    private FrameLayout layout_;
    /**
     * Error flag for the current load: cleared by loadUrl, set by onReceivedError or
     * onReceivedSslError, and passed to loadFinish in onPageFinished.
     */
    private boolean isLoadError_;

    static public void setup(Activity activity) {
        activity_ = activity;
    }

    /**
     * Implemented in native code and called on the UI thread from the WebViewClient callbacks.
     */
    public native void loadFinish(boolean isError);
    public native void nativeCall(String command);

    AppWebView() {
        if (activity_ == null) {
            return;
        }

        // All view work happens inside this runnable, so webView_ is still null until the UI
        // thread runs it. That is why the methods below check it for null.
        activity_.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView_ = new WebView(activity_);
                webView_.setFocusable(true);
                webView_.setFocusableInTouchMode(true);

                // layout_ is always null here for a new instance, so each instance adds its own
                // full-screen layout to the activity.
                if (layout_ == null) {
                    layout_ = new FrameLayout(activity_);
                    activity_.addContentView(layout_, new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
                    layout_.setFocusable(true);
                    layout_.setFocusableInTouchMode(true);
                }

                layout_.addView(webView_, new FrameLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY) );

                webView_.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageFinished (WebView view, String url) {
                        // Reports the flag as it stands when loading finishes, so an error
                        // reported earlier in the same load makes it count as failed.
                        loadFinish(isLoadError_);
                        Log.d("aql_debug", "webview onPageFinished");
                    }
                    @Override
                    public void onReceivedError (WebView view, int errorCode, String description, String failingUrl)
                    {
                        isLoadError_ = true;
                        Log.d("aql_debug", "webview onReceivedError");
                    }
                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        // The SSL error cancels the request rather than proceeding, and marks the
                        // load as failed.
                        handler.cancel();
                        isLoadError_ = true;
                        Log.d("aql_debug", "webview onReceivedSslError(SSL Error):" + error.toString());
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        //webviewでURLが要求されたとき
                        // native:から始まる場合はネイティブ側に処理を渡す
                        // それ以外はwebviewがhtmlの読み込みではない。
                        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://") || url.startsWith("javascript:"))
                        {
                            // Web, file and javascript: URLs are left for the WebView to load
                            // itself.
                            return false;
                        }
                        if (url.startsWith("native:"))
                        {
                            String body = url.substring("native:".length());
                            nativeCall(body);
                        }
                        else if (url.startsWith("browser:"))
                        {	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url.substring("browser:".length())));
                            AndroidApp.processIntent(i);
                        }
                        else {
                            Intent i = new Intent(Intent.ACTION_VIEW ,Uri.parse(url));
                            AndroidApp.processIntent(i);
                        }
                        return true;
                    }

                });

                WebSettings settings = webView_.getSettings();
                settings.setSupportZoom(false);
                settings.setJavaScriptEnabled(true);
                settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

                // User Agentを変更する
                String ua = settings.getUserAgentString();
                String ga = " gamesd";
                // The suffix check keeps the marker from being appended twice to the same
                // settings.
                if (!ua.endsWith(ga)) {
                    // 未設定の場合は末尾に追加する
                    settings.setUserAgentString(ua + ga);
                }
            }
        });
    }

    public void setRect(final int x, final int y, final int w, final int h) {
        if (activity_ == null) {
            return;
        }

        // Values are in pixels. The margins put the top-left corner at x, y inside the full-screen
        // layout, so x 10, y 20, w 300, h 200 gives a 300x200 view with its corner at (10, 20).
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h, Gravity.NO_GRAVITY);
        params.setMargins(x, y, 0, 0);        // left top right bottom

        activity_.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView_ != null) {
                    webView_.setLayoutParams(params);
                }
            }
        });
    }

    public void setVisible(final boolean isVisible) {
        activity_.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView_ != null) {
                    if (isVisible) {
                        webView_.setVisibility(View.VISIBLE);
                        // When shown, focus goes to the layout and then the WebView so it can take
                        // key input. GONE hides the view without keeping its space in the layout.
                        layout_.requestFocus();
                        webView_.requestFocus();
                    } else {
                    	webView_.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    public void clearCache(final boolean includeDiskFiles) {
        activity_.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView_ != null) {
                    webView_.clearCache(includeDiskFiles);
                    // Besides the cache, this also clears the back/forward history and
                    // find-in-page highlights.
                    webView_.clearHistory();
                    webView_.clearMatches();
                }
            }
        });
    }

    public void setUseCache(final boolean isUse) {
        activity_.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView_ != null) {
                    WebSettings ws = webView_.getSettings();
                    if (isUse) {
                        // LOAD_DEFAULT uses cached responses as HTTP caching rules allow, while
                        // LOAD_NO_CACHE always loads from the network.
                        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
                    } else {
                        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    }
                }
            }
        });
    }

    public void destroy() {
        if (activity_ == null) {
            return;
        }

        activity_.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView_ != null) {
                    // Removes the WebView and its layout from the view tree and detaches the
                    // clients before destroy. It then nulls webView_, so every later call on this
                    // instance does nothing.
                    layout_.removeView(webView_);
                    ((ViewGroup) layout_.getParent()).removeView(layout_);
                    webView_.setWebChromeClient(null);
                    webView_.setWebViewClient(null);
                    webView_.destroy();
                    webView_ = null;
                }
            }
        });
    }

    public void loadUrl(final String url) {
        // The flag is reset on the calling thread before the load is posted, so it applies to the
        // next page that finishes.
        isLoadError_ = false;
        activity_.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView_ != null) {
                    webView_.loadUrl(url);
                }
            }
        });
    }
}
