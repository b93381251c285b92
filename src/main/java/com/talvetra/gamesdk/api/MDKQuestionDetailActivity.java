/*
 * Shows one FAQ entry in a WebView. It reads the issue id from the launching Intent's "id" extra
 * and POSTs it with the app id and token to FEEDBACK_URL. initViews wires the WebView through
 * setupWebView before loadDetail fires the request. That way page start and finish toggle a
 * centred spinner, JavaScript alert, confirm and prompt become native dialogs, downloads go to an
 * external viewer, and load errors swap in a local error page. On tablets the root is narrowed by
 * the same 1920x1080 scaling as the personal center. The suggestion text opens
 * MDKFeedbackActivity, and Back walks the WebView history before leaving.
 */
package com.talvetra.gamesdk.api;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.util.EncodingUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MDKQuestionDetailActivity extends MDKBaseActivity {

	/**
	 * The POST body built in loadDetail begins with "&", so it is appended to the query already on
	 * this URL.
	 */
	private static  String FEEDBACK_URL = "https://feedback.example/feedback/list/?action=gameFaqDetail";
	private Log4Android log = new Log4Android(this);
	private RelativeLayout rootLayout = null;
	private WebView webView = null;
	private ProgressBar progressBar = null;
	private TextView suggestionView = null;
	private float designWidth = 1920f;
	private float designHeight = 1080f;
	/**
	 * Read from the Intent's "id" extra; null when the extra is absent.
	 */
	private String issueId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	private void readIssueId() {
		issueId = getIntent().getStringExtra("id");
	}

	private void initViews() {

		// Must run before loadDetail, which builds the POST body from issueId.
		readIssueId();

		setContentView(ResourceLoader.getResourceId(this, "layout", //
				"mdk_activity_webdetail"));

		rootLayout = (RelativeLayout) findViewById(ResourceLoader
				.getResourceId(getApplicationContext(), "id", //
						"mdk_feedback_detail_layout_root"));

		// Here the check is for a tablet, not for landscape orientation.
		if (AppContextHolder.isTablet(this)) {

			int mWidthPixels = AppContextHolder.getScreenWidth(this);
			int mHeightPixels = AppContextHolder.getScreenHeight(this);

			float mWidth;

			float ratioW = (float) mWidthPixels / designWidth;
			float ratioH = (float) mHeightPixels / designHeight;

			// the content keeps a 1080 design width, scaled by the limiting ratio
			if (ratioW > ratioH) {
				// Example: a 2048x1536 tablet gives ratioW 1.067 and ratioH 1.422, so the else
				// branch gives 1080*1.067 = about 1152 px wide.
				mWidth = (int) (designHeight * ratioH);
				log.debug("width=" + mWidth + ",mHeight=" + ",ratioH="
						+ ratioH + "W=" + mWidthPixels + ",H=" + mHeightPixels
						+ "SWP=" + "," + "SHP=" + "," + "SWL=" + designWidth
						+ ",SHL=" + designHeight);
			} else {
				mWidth = designHeight * ratioW;
				log.debug("width=" + mWidth + ",mHeight=" + ",ratioW="
						+ ratioW + "W=" + mWidthPixels + ",H=" + mHeightPixels
						+ "SWP=" + "," + "SHP=" + "," + "SWL=" + designWidth
						+ ",SHL=" + designHeight);
			}

			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					(int) mWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
			param.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rootLayout.setLayoutParams(param);
		}

		webView = (WebView) findViewById(ResourceLoader.getResourceId(
				getApplicationContext(), "id", "mdk_webview_detail"));

		// The spinner is created before setupWebView so the page callbacks can show and hide it.
		progressBar = new ProgressBar(this);
		setupWebView(webView, progressBar);

		RelativeLayout.LayoutParams pp = //
		new RelativeLayout.LayoutParams(//
				RelativeLayout.LayoutParams.WRAP_CONTENT,//
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		pp.addRule(RelativeLayout.CENTER_IN_PARENT);

		// Wrapped in a LinearLayout centred in the root and added last, so it draws above the
		// WebView.
		LinearLayout temp = new LinearLayout(this);
		temp.setLayoutParams(pp);
		temp.addView(progressBar);

		rootLayout.addView(temp);

		initSuggestion();

		loadDetail();
	}

	private void initSuggestion() {
		suggestionView = (TextView) findViewById(ResourceLoader
				.getResourceId(getApplicationContext(), "id", //
						"mdk_feedback_detail_suggestion"));

		suggestionView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(MDKQuestionDetailActivity.this,
						MDKFeedbackActivity.class);
				startActivity(i);
			}
		});
	}

	private void loadDetail() {
		// issue_id and token are URL-encoded, while appid is appended as returned.
		final String data = "&issue_id="
						+ encodeParam(issueId) //
						+ "&appid="
						+ AuthConfig.getInstance().getAppId() //
						+ "&token="
						+ encodeParam(AuthConfig.getInstance().getToken());
		log.info("issue_id=" + issueId);
		// The body is sent as UTF-8 bytes in a POST, not as a GET query.
		webView.postUrl(FEEDBACK_URL, EncodingUtils.getBytes(data, "UTF-8"));
	}

	private static String encodeParam(String value) {
		// String.valueOf turns a null into the text "null", which is then encoded. Example: "a
		// b&c" becomes "a+b%26c". If UTF-8 were unsupported, the raw text would be returned.
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	private void setupWebView(WebView webView, final View progressBar) {
		WebSettings webSettings = webView.getSettings();

		// LOAD_NO_CACHE makes every visit fetch the entry again instead of reading a cached copy.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {

			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				AlertDialog.Builder b = new AlertDialog.Builder(view
						.getContext());
				b.setTitle("提示").setMessage(message)
						.setPositiveButton("确定", null);

				// Returning true consumes every key, including Back, so the dialog closes only
				// through its button.
				b.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						return true;
					}
				});
				b.setCancelable(false);

				AlertDialog dialog = b.create();
				dialog.show();

				// The alert is confirmed as soon as it is shown, so the page script continues
				// without waiting for the button.
				result.confirm();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				AlertDialog.Builder b = new AlertDialog.Builder(view
						.getContext());

				b.setTitle("提示")
						.setMessage(message)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								})
						.setNeutralButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.cancel();
									}
								});

				// Cancelling the confirm dialog still resolves the JsResult, so the page script is
				// not left waiting.
				b.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});

				b.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						return true;
					}
				});

				AlertDialog dialog = b.create();
				dialog.show();
				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, final JsPromptResult result) {
				AlertDialog.Builder b = new AlertDialog.Builder(view
						.getContext());
				b.setTitle("提示").setMessage(message);

				// Single-line input pre-filled with the prompt's default; its text is returned on
				// confirm.
				final EditText et = new EditText(view.getContext());
				et.setSingleLine();
				et.setText(defaultValue);
				b.setView(et)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm(et.getText().toString());
									}
								})
						.setNeutralButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.cancel();
									}
								});

				b.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});

				b.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						return true;
					}
				});

				AlertDialog dialog = b.create();
				dialog.show();
				return true;
			}
		});
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are not handled in the WebView; the URL is handed to whatever app
				// handles ACTION_VIEW.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// A DNS failure gets the no-network message; every other error code gets the
				// generic retry message.
				if (errorCode == WebViewClient.ERROR_HOST_LOOKUP)
					Toast.makeText(MDKQuestionDetailActivity.this,
							"当前网络不可用，请检查", Toast.LENGTH_LONG).show();
				else
					Toast.makeText(MDKQuestionDetailActivity.this,
							"网络请求失败，请稍后重试", Toast.LENGTH_LONG).show();
				String data = "<body><article><h1 style='text-align: center;'>找不到网页</h1><ul style='text-align: left;'><li>可能原因：</li><li>此网页可能暂时出现故障</li><li>输入的网址不正确</li><li>没有网络信号或数据连接</li></ul></article></body>";
				// Replaces the current page body with a static error page through a javascript:
				// URL. The markup uses only single quotes so it fits inside the double-quoted
				// string.
				view.loadUrl("javascript:document.body.innerHTML=\"" + data
						+ "\"");
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				log.info("on page started, url = " + url);
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				log.info("on page finished, url = " + url);
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				log.info("override url loading, url = " + url);
				// Returning false lets the WebView load every link itself instead of leaving the
				// app.
				return false;
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back steps through the WebView's history first and closes the activity only when there
		// is no page to return to.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	boolean finished = false;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		finished = true;
	
	}
}
