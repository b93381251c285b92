/*
 * Shows a full-screen WebView that POSTs the app id, redirect URI and a random sign to a login
 * page chosen by screen orientation, then watches navigation for the redirect URI. When a redirect
 * carries a non-empty "code" query parameter, LoginTokenTask exchanges it through MDKMomo for an
 * access token. The exchange sends the same sign, which the static field keeps identical for the
 * whole process. The activity then finishes with RESULT_OK and the token in the "token" extra.
 * JavaScript alerts, confirms and prompts appear as native dialogs.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.talvetra.gamesdk.exception.MDKException;

import org.apache.http.util.EncodingUtils;

import java.security.SecureRandom;

public class MDKWebLoginActivity extends Activity {

    private static String sign = null;// 保证所有函数拿到的sign一致。

    /**
     * Static, and overwritten by updateUrlForOrientation in each onCreate, which must run before
     * postLoginRequest reads it.
     */
    private static String loginUrl = "https://game.app.example/register/?action=loginPage";

    private Log4Android logger = new Log4Android(this);

    private RelativeLayout rootLayout = null;
    private WebView webView = null;
    private ProgressBar progressBar = null;
    private JsBridge jsBridge = null;

    /**
     * Set in onDestroy; the token task checks it so that a result arriving after the activity is
     * gone neither sets a result nor calls finish.
     */
    boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateUrlForOrientation();
        buildLayout();
    }

    /**
     * Landscape selects the horizontal login page; any other orientation value, undefined
     * included, selects the portrait page.
     */
    private void updateUrlForOrientation() {
        int orientation = getResources().getConfiguration().orientation;

        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            logger.debug("横版....");
            loginUrl = "https://game.app.example/register/?action=loginHorizontalPage";
        } else {
            logger.debug("竖版....");
            loginUrl = "https://game.app.example/register/?action=loginPage";
        }
    }

    /**
     * Views added later draw on top, so the centred progress bar, which sits inside a
     * LinearLayout, stays visible above the full-size WebView.
     */
    private void buildLayout() {

        rootLayout = new RelativeLayout(this);
        LayoutParams relLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(relLayoutParams);

        // 初始化并进行配置WebView
        webView = new WebView(this);
        progressBar = new ProgressBar(this);

        // The clients are installed before postLoginRequest starts loading, so the first page's
        // callbacks are already in place.
        configureWebView(webView, progressBar);

        // 加入webView
        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootLayout.addView(webView, webParams);

        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(progressParams);
        layout.addView(progressBar);

        rootLayout.addView(layout);

        // 加入JsBridge; only from Android 4.2 on, where pages reach no more of it than its
        // @JavascriptInterface methods
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Below API 17 no bridge is added, and jsBridge stays null.
            webView.addJavascriptInterface(jsBridge = new JsBridge(this, webView),
                    "aobj");
        }

        // 通过POST请求登录页面
        postLoginRequest();

        setContentView(rootLayout);
    }

    /**
     * The values are joined into a form body as they are, and the body is sent as UTF-8 bytes;
     * "client" and "version" are fixed.
     */
    private void postLoginRequest() {
        String postContent = "redirect_uri="
                + AuthConfig.getInstance().getRedirectUri() + "&appid=" + AuthConfig.getInstance().getAppId() + "&sign="
                + getSign() + "&client=android&version=206";
        logger.debug(postContent);
        webView.postUrl(loginUrl,
                EncodingUtils.getBytes(postContent, "UTF-8"));
    }

    /**
     * Created once per process. Masking with Long.MAX_VALUE clears the sign bit, so the string is
     * non-negative; for example, a random -1 becomes "9223372036854775807".
     */
    private String getSign() {
        if (sign == null) {
            sign = Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE);
        }
        return sign;
    }

    /**
     * Disables the cache so each load fetches the page again, and turns on JavaScript so page
     * scripts and the aobj bridge can run.
     */
    private void configureWebView(WebView webView, final View loadingView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        // Each JS dialog handler returns true, which tells the WebView that the app shows its own
        // dialog and settles the JsResult itself.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                    final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view
                        .getContext());
                builder.setTitle("提示").setMessage(message)
                        .setPositiveButton("确定", null);

                // 屏蔽keycode等于84之类的按键
                builder.setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                            KeyEvent event) {
                        return true;
                    }
                });

                // 禁止响应按back键的事件
                builder.setCancelable(false);

                AlertDialog dialog = builder.create();
                dialog.show();
                // The alert is confirmed as soon as it is shown, so the page script goes on
                // without waiting for OK.
                result.confirm();

                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url,
                    String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view
                        .getContext());
                builder.setTitle("提示").setMessage(message)
                        .setPositiveButton("确定", new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                result.confirm();
                            }
                        }).setNeutralButton("取消", new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                result.cancel();
                            }
                        });

                // 对话框被取消时视为取消
                builder.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });

                // 屏蔽keycode等于84之类的按键
                builder.setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                            KeyEvent event) {
                        return true;
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();

                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url,
                    String message, String defaultValue,
                    final JsPromptResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view
                        .getContext());
                builder.setTitle("提示").setMessage(message);

                final EditText et = new EditText(view.getContext());
                et.setSingleLine();
                et.setText(defaultValue);
                builder.setView(et)
                        .setPositiveButton("确定", new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // The edited text becomes the prompt's return value in the page
                                // script.
                                result.confirm(et.getText().toString());
                            }
                        }).setNeutralButton("取消", new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                result.cancel();
                            }
                        });

                // 对话框被取消时视为取消
                builder.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });

                // 屏蔽keycode等于84之类的按键
                builder.setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                            KeyEvent event) {
                        return true;
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();

                return true;
            }

            // Left empty: loading is shown by toggling the indicator in onPageStarted and
            // onPageFinished, not by progress.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });

        // Downloads are passed to whatever app handles ACTION_VIEW for the URL instead of being
        // fetched in the WebView.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                MDKWebLoginActivity.this.startActivity(intent);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {

                // A host lookup failure gets the no-network message; every other error code gets
                // the generic retry message.
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    Toast.makeText(MDKWebLoginActivity.this, "当前网络不可用，请检查",
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MDKWebLoginActivity.this, "网络请求失败，请稍后重试",
                            Toast.LENGTH_LONG).show();
                }

                final String data = "<body><article><h1 style='text-align: center;'>找不到网页</h1><ul style='text-align: left;'><li>可能原因：</li><li>此网页可能暂时出现故障</li><li>输入的网址不正确</li><li>没有网络信号或数据连接</li></ul></article></body>";
                // Replaces the page body by running JavaScript; the HTML uses single-quoted
                // attributes, so it fits inside the double-quoted JS string.
                view.loadUrl("javascript:document.body.innerHTML=\"" + data
                        + "\"");

                if (null != loadingView) {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url,
                    Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                logger.debug("on page started, url = " + url);
                updateTitleForUrl(url);
                if (null != loadingView) {
                    loadingView.setVisibility(View.VISIBLE);
                }

                // 跳转到自己的URL的时候，认为是结束了
                if (null != url
                        && url.startsWith(AuthConfig.getInstance()
                                .getRedirectUri())) {
                    String code = Uri.parse(url).getQueryParameter("code");

                    if (null != code && code.length() > 0) {
                        loginWithCode(code);
                        webView.stopLoading();
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                logger.debug("on page finished, url = " + url);
                if (null != loadingView) {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                logger.debug("override url loading, url = " + url);
                if (null != url
                        && url.startsWith(AuthConfig.getInstance()
                                .getRedirectUri())) {
                    // Returning true keeps the WebView from loading the redirect page; any other
                    // URL returns false, and the WebView loads it itself.
                    String code = Uri.parse(url).getQueryParameter("code");

                    if (null != code && code.length() > 0) {
                        loginWithCode(code);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * 更新界面的title
     */
    private void updateTitleForUrl(String url) {
        // Only the "action" parameter counts; a missing or unmatched action leaves the current
        // title as it is.
        if (null != url) {
            String action = Uri.parse(url).getQueryParameter("action");

            if (null != action) {
                if (action.equalsIgnoreCase("loginPage") || action.equalsIgnoreCase("loginHorizontalPage")) {
                    this.setTitle("登录");
                } else if (action.equalsIgnoreCase("registerPage") || action.equalsIgnoreCase("registerHorizontal")) {
                    this.setTitle("注册");
                } else if (action.equalsIgnoreCase("getPwd") || action.equalsIgnoreCase("getPwdHorizontal")) {
                    this.setTitle("找回密码");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks through the WebView history first and leaves the activity only when there is
        // no history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 以"aobj"注入网页的JS接口对象
     */
    private class JsBridge {

        private Context context = null;
        private WebView webView = null;

        /**
         * Keeps the activity as a Context together with the WebView; the class declares no methods
         * besides this constructor.
         */
        JsBridge(Activity activity, WebView webView) {
            this.context = activity;
            this.webView = webView;
        }

    }

    /**
     * Each call starts a new task.
     */
    private void loginWithCode(String code) {
        new LoginTokenTask(MDKWebLoginActivity.this, code).execute();
    }

    /**
     * Runs the code exchange through the ContextAsyncTask hooks: the bar is shown in onPreTask and
     * hidden in onTaskFinished, and both success and error end the activity.
     */
    private class LoginTokenTask extends ContextAsyncTask {
        String authCode;

        public LoginTokenTask(Context context, String authCode) {
            super(context);
            this.authCode = authCode;
        }

        @Override
        protected void onPreTask() {
            super.onPreTask();
            if (null != progressBar) {
                progressBar.setVisibility(View.VISIBLE);
            }
        };

        @Override
        protected void onTaskFinished() {
            if (null != progressBar) {
                progressBar.setVisibility(View.GONE);
            }
            super.onTaskFinished();
        }

        @Override
        protected String executeTask(Object... args) throws MDKException {
            // Sends the same static sign that was posted with the login form, together with the
            // QUICK constant.
            return MDKMomo.defaultMDKMomo().fetchAccessToken(authCode, getSign(), MDKQuickWebLoginActivity.QUICK);
        }

        @Override
        protected void onTaskSuccess(Object result) {
            onTokenReceived((String) result);
        }

        /**
         * onTaskSuccess casts the result to String before it gets here; the token goes back to the
         * caller in the "token" extra.
         */
        protected void onTokenReceived(String token) {
            if (!destroyed) {
                Intent i = new Intent();
                i.putExtra("token", token);
                setResult(RESULT_OK, i);

                finish();
            }
        }

        @Override
        protected void onTaskError(final Exception e) {
            // On error the activity still finishes with RESULT_OK but with no "token" extra, so a
            // caller can tell failure only by the missing extra.
            if (!destroyed) {
                Intent i = new Intent();
                setResult(RESULT_OK, i);

                finish();
            }
            super.onTaskError(e);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // From here on, pending task callbacks skip setResult and finish.
        destroyed = true;
    }
}
