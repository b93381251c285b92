/*
 * Opens a feedback page in a full-screen WebView, picking the page from the action extra and
 * posting appid and token as form data. Back walks the web history before it closes the screen.
 */
package com.talvetra.gamesdk.api;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.http.util.EncodingUtils;

/**
 * 反馈页：常见问题和快速反馈，或者用户自己提过的问题
 */
public class MDKFeedbackActivity extends MDKBaseActivity {
    static final String KEY_ACTION = "action";
    static final String ACTION_MY_QUESTION = "myQuestion";
    private static final String FEEDBACK_URL = "https://feedback.example/feedback/list/?action=";

    private Log4Android log = new Log4Android(this);
    private WebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
        // No cache, so each visit loads the page fresh.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of opening an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        String action = getIntent().getStringExtra(KEY_ACTION);
        // No action extra gives gameFaq, while ACTION_MY_QUESTION makes the query end in
        // action=myQuestion.
        String url = FEEDBACK_URL + (action == null ? "gameFaq" : action);
        // Only the token is URI-encoded: appid A with token a b gives &appid=A&token=a%20b.
        String data = "&appid=" + AuthConfig.getInstance().getAppId()
                + "&token=" + Uri.encode(AuthConfig.getInstance().getToken());
        log.info("post " + url);
        webView.postUrl(url, EncodingUtils.getBytes(data, "UTF-8"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
