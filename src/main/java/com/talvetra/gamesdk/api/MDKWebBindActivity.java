/*
 * Hosts a WebView that POSTs the app id, the current token and the redirect URI to the
 * phone-binding page, then watches navigation for the redirect URI. The WebViewClient lets every
 * other URL load normally and turns the redirect's action parameter into the activity result.
 */
package com.talvetra.gamesdk.api;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.http.util.EncodingUtils;

/**
 * 为一键登录的账号绑定手机号的网页。网页跳转到 redirect_uri 并带 action=bind_success 时以 RESULT_OK 结束，
 * action=close 时以 RESULT_CANCELED 结束
 */
public class MDKWebBindActivity extends MDKBaseActivity {
    private static final String BIND_URL = "https://game.sdk.example/register/?action=bindPhone";

    private Log4Android log = new Log4Android(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
        // No cache is used, so each visit loads the page from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                log.debug("override url loading, url = " + url);
                // Returning false lets the WebView load the URL itself; a null URL, or one that
                // does not start with the redirect URI, takes that path.
                if (url == null || !url.startsWith(AuthConfig.getInstance().getRedirectUri())) {
                    return false;
                }
                String action = Uri.parse(url).getQueryParameter("action");
                if ("bind_success".equals(action)) {
                    setResult(RESULT_OK);
                    finish();
                } else if ("close".equals(action)) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                // The redirect URI itself is never loaded. With any other action, or with none,
                // the page simply stays open.
                return true;
            }
        });
        setContentView(webView);

        // The redirect URI and the token are URL-encoded, while the app id goes in as it is.
        String data = "redirect_uri=" + Uri.encode(AuthConfig.getInstance().getRedirectUri())
                + "&appid=" + AuthConfig.getInstance().getAppId()
                + "&token=" + Uri.encode(AuthConfig.getInstance().getToken())
                + "&client=android&version=206";
        webView.postUrl(BIND_URL, EncodingUtils.getBytes(data, "UTF-8"));
    }
}
