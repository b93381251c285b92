/*
 * Runs a web login flow: the activity sizes itself to the screen, posts device and app parameters
 * to a login page in a WebView, and watches for navigations to the configured redirect URI. The
 * action query parameter of such a URL decides what happens next: a login code is exchanged for a
 * token on a background LoginTask, while other actions return the stored token, clear it and
 * reload the page, or cancel. Each of these outcomes ends by setting a result, either an intent
 * with a token extra or a cancel or failure code, and finishing. readScreenSize must run before
 * buildLayout, which configures the WebView before it starts the page load.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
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
import android.widget.Toast;

import com.talvetra.gamesdk.exception.MDKException;

import org.apache.http.util.EncodingUtils;

/**
 * 基于Webview,作通用的登录使用
 * 
 */
public class MDKQuickWebLoginActivity extends Activity {
	/**
	 * Passed through startLogin to fetchAccessToken as loginType when the redirect carries
	 * action=quickLogin; COMMON below is sent for action=login.
	 */
	public static final int QUICK = 11; // 快速登录
	public static final int COMMON = 22; // 普通登录
	/**
	 * Target of the form POST in loadLoginPage.
	 */
	private static String loginPageUrl = "https://game.sdk.example/register/?action=loginPageV2";
	/**
	 * Static, so once getSignature sets it, every instance of this activity shares it while the
	 * class stays loaded.
	 */
	private static String signature = null;
	private Log4Android logger = new Log4Android(this);
	private RelativeLayout rootLayout = null;
	private WebView webView = null;
	private ProgressBar progressBar = null;
	private JsBridge jsBridge = null;
	/**
	 * Reference size that the measured screen is divided by in the landscape branch of
	 * buildLayout.
	 */
	private float designWidth = 1800;
	private float designHeight = 1080;
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Set in onDestroy so that LoginTask callbacks arriving afterwards neither set a result nor
	 * call finish.
	 */
	boolean  destroyed  = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 读取屏幕信息
		this.readScreenSize();
		this.buildLayout();
	}

	/**
	 * 构建布局,动态创建布局
	 */
	private void buildLayout() {
		this.rootLayout = new RelativeLayout(this);

		// 默认按照屏幕1080的宽度进行
		RelativeLayout.LayoutParams webParams = null;
		// In landscape the content is narrowed to contentWidth. With a 2400x1080 screen, ratioW is
		// 1.33 and ratioH is 1.0, so contentWidth is 1.0 x 1080 = 1080; with 1600x1080, ratioW is
		// 0.89, the smaller one, so contentWidth is 0.89 x 1080 = 960.
		if (Configuration.ORIENTATION_LANDSCAPE == this.getResources()
				.getConfiguration().orientation) {
			// 横屏,根据屏幕的最大边(这个值为1080)进行缩放
			float ratioW = this.screenWidth / this.designWidth;
			float ratioH = this.screenHeight / this.designHeight;
			int contentWidth = 0;
			if (ratioW > ratioH) {
				contentWidth = (int) (ratioH * this.designHeight);
			} else {
				contentWidth = (int) (ratioW * this.designHeight);
			}

			RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(contentWidth,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			webParams = new RelativeLayout.LayoutParams(contentWidth,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			this.rootLayout.setLayoutParams(relLayoutParams);
			// The window attributes are changed as well as the view params, and the gravity
			// centres the narrowed window horizontally.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.width = contentWidth;
			lp.gravity =Gravity.CENTER_HORIZONTAL;
			getWindow().setAttributes(lp);
		} else {
			// 竖屏
			webParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			this.rootLayout.setLayoutParams(relLayoutParams);
		}

		// Both views exist before configureWebView runs, because its clients capture progressBar
		// as loadingView.
		this.webView = new WebView(this);
		progressBar = new ProgressBar(this);
		
		this.configureWebView(webView, progressBar);

		this.rootLayout.addView(this.webView, webParams);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The same params object is used for the bar inside the LinearLayout and for that layout
		// inside rootLayout; added after the WebView, it is drawn centred on top of it.
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		LinearLayout layout = new LinearLayout(this);
		layout.addView(progressBar, params);

		this.rootLayout.addView(layout, params);

		// Exposes JsBridge to page scripts under the name "aobj". It is registered before the
		// first load so the login page can see it, and only from Android 4.2 on, where pages reach
		// no more of it than its @JavascriptInterface methods.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			this.webView.addJavascriptInterface(
					this.jsBridge = new JsBridge(this, this.webView), "aobj");
		}

		// The WebView stays hidden until onPageFinished shows it, so only the spinner is visible
		// while the first page loads.
		this.webView.setVisibility(View.GONE);
		// 加载登陆页面
		this.loadLoginPage();
		setContentView(rootLayout);
	}

	/**
	 * 加载使用webview进行登陆
	 */
	private void loadLoginPage() {
		// Also called after action=delAccount, so the same device IDs and the unchanged signature
		// are posted again with whatever token AuthConfig then holds.
		DeviceIdProvider deviceIdProvider  = new DeviceIdProvider(this);
		String spDeviceId = deviceIdProvider.getSpDeviceId();
		String fileDeviceId = deviceIdProvider.getFileDeviceId();
		
		// The digest is lowercased before it is appended as mid.
		String mid = StringUtils.digest(fileDeviceId + "1602");
		//向网页提交数据
		StringBuilder builder = new StringBuilder();
		// The redirect URI, token and user name are form-encoded. The sign sent here comes from
		// getSignature, the same value requestToken later sends with the code.
		builder.append("redirect_uri=" + Uri.encode(AuthConfig.getInstance().getRedirectUri())) // 重定向
				.append("&token=" + Uri.encode(AuthConfig.getInstance().getToken()))
				.append("&appid=" + AuthConfig.getInstance().getAppId())
				.append("&sign=" + this.getSignature()) // 签名信息
				.append("&client=android")
				.append("&kid="+spDeviceId) //唯一标识
				.append("&mid=" + mid.toLowerCase()) //fileDeviceId + "1602"
				.append("&applytime=" + AuthConfig.getInstance().getApplyTime())
				.append("&username=" + Uri.encode(AuthConfig.getInstance().getUserName()))
				.append("&version=206");
		logger.debug(loginPageUrl + "   mLoginUrl");
		// postUrl sends the built string as the request body in UTF-8 bytes, so the page is
		// requested with POST rather than GET.
		webView.postUrl(loginPageUrl, EncodingUtils.getBytes(builder.toString(), "UTF-8"));

	}

	/**
	 * 获取签名信息，即时间戳
	 * 
	 * @return 时间戳
	 */
	private String getSignature() {
		// Lazily set to the current epoch milliseconds as a decimal string; every later call,
		// including the one in LoginTask.requestToken, returns that same string.
		if (signature == null) {
			signature = System.currentTimeMillis() + "";
		}
		return signature;
	}

	@SuppressWarnings("deprecation")
	private void configureWebView(final WebView webView,
			final View loadingView) {
		WebSettings webSettings = webView.getSettings();
		// With caching off each load fetches the login page from the network; JavaScript must be
		// on for the page's scripts and the aobj interface to run.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		// Overview mode with a wide viewport fits the page's declared width into the view.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		webView.setWebChromeClient(new WebChromeClient() {
			// Progress is ignored; the spinner is driven by onPageStarted and onPageFinished
			// instead.
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}

			// 处理JavaScript中的alert
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// 构建一个Builder来显示网页中的对话框
				logger.debug(url + "   弹出alert====");
				// The alert is confirmed right after the dialog is shown, so the page's script
				// goes on without waiting for the button.
				AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
				builder.setTitle("提示").setMessage(message)
						.setPositiveButton("确定", null);
				// Consuming every key, together with setCancelable(false), keeps back from
				// dismissing the dialog, so only its button closes it.
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						return true;
					}
				});
				builder.setCancelable(false);
				AlertDialog dialog = builder.create();
				dialog.show();
				result.confirm();// 处理结果为确定
				return true;
			}

			// 处理JavaScript中的confirm
			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				logger.debug(url + "   弹出onJsConfirm====");
				// The JsResult is settled by the positive button with confirm, or by the neutral
				// button or a cancellation with cancel.
				AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
				builder.setTitle("提示")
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
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
				// Keys are swallowed so back does nothing; the dialog is not made non-cancelable,
				// which is why the cancel listener above still resolves the result.
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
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

			// 处理JavaScript中的prompt
			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, final JsPromptResult result) {
				logger.debug(url + "   弹出onJsConfirm====");
				AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
				builder.setTitle("提示").setMessage(message);
				// The field starts with the page's default value; confirm returns whatever text it
				// holds, which may be empty.
				final EditText et = new EditText(view.getContext());
				et.setSingleLine();
				et.setText(defaultValue);
				builder.setView(et)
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
				// Resolves the prompt when the dialog is cancelled some other way than its buttons.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
				// With keys consumed, the prompt is resolved by one of its two buttons or by
				// cancellation.
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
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
		});

		// Downloads are not handled in the WebView; the URL is handed to whichever app answers an
		// ACTION_VIEW intent for it.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				// ERROR_HOST_LOOKUP gets a no-network message; every other error code gets a
				// retry-later message.
				if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
					Toast.makeText(MDKQuickWebLoginActivity.this, "当前网络不可用，请检查", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(MDKQuickWebLoginActivity.this, "网络请求失败，请稍后重试", Toast.LENGTH_LONG).show();
				}
				// 显示错误页面
				String data = "<body><article><h1 style='text-align: center;'>找不到网页</h1><ul style='text-align: left;'><li>可能原因：</li><li>此网页可能暂时出现故障</li><li>输入的网址不正确</li><li>没有网络信号或数据连接</li></ul></article></body>";
				// The error page replaces the current document body through a javascript: URL
				// instead of a new page load, and the spinner is hidden here directly.
				view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
				
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				logger.debug("on page started, url = " + url);
				// Shows the spinner for every navigation, including the redirect URLs handled
				// below.
				if (loadingView != null) {
					loadingView.setVisibility(View.VISIBLE);
				}

				// A URL counts only when it begins with the configured redirect URI. For example,
				// redirectUri?action=login&code=abc starts a COMMON LoginTask with code abc, while
				// an empty code does nothing.
				if (url != null && url.startsWith(AuthConfig.getInstance().getRedirectUri())) {
					Uri uri = Uri.parse(url);
					String action = uri.getQueryParameter("action");
					if (!StringUtils.isEmpty(action) && action.equals("login")) {
						// 普通的登录
						String code = uri.getQueryParameter("code");
						logger.debug("普通的登录的code=" + code);
						if (code != null && code.length() > 0) {
							MDKQuickWebLoginActivity.this.startLogin(code,MDKQuickWebLoginActivity.COMMON);
						}
					} else if (!StringUtils.isEmpty(action) && action.equals("quickLogin")) {
						// 快速的登录
						String code = uri.getQueryParameter("code");
						logger.debug("一键登录的code=" + code);
						if (code != null && code.length() > 0) {
							MDKQuickWebLoginActivity.this.startLogin(code,MDKQuickWebLoginActivity.QUICK);
						}
					} else if (!StringUtils.isEmpty(action) && action.equals("enterGame")) {
						// 进行游戏
						Intent intent = new Intent();
						// enterGame returns the token AuthConfig already holds, with no server
						// exchange.
						intent.putExtra("token", AuthConfig.getInstance().getToken());
						MDKQuickWebLoginActivity.this.setResult(Activity.RESULT_OK,
								intent);
						MDKQuickWebLoginActivity.this.finish();
					} else if (!StringUtils.isEmpty(action) && action.equals("delAccount")) {
						// 注销,这样用户可以切换其他账号
						AuthConfig.getInstance().clearToken();
						// 重新加载登录页面
						MDKQuickWebLoginActivity.this.loadLoginPage();
					}else if(!StringUtils.isEmpty(action) && action.equals("close")){
					// 用户点击取消
					MDKQuickWebLoginActivity.this.logger.debug("取消=========----");
					MDKQuickWebLoginActivity.this.setResult(Activity.RESULT_CANCELED);
					MDKQuickWebLoginActivity.this.finish();
					}else if(!StringUtils.isEmpty(action) && action.equals("bind_success")){
					// The dialog cannot be cancelled, so the activity finishes with RESULT_OK and
					// the stored token once the button is pressed.
					new AlertDialog.Builder(MDKQuickWebLoginActivity.this)
					.setTitle("提示").setMessage("您已绑定成功，请去陌陌客户端激活您的账号")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.putExtra("token", AuthConfig.getInstance().getToken());
							MDKQuickWebLoginActivity.this.setResult(Activity.RESULT_OK,intent);
							MDKQuickWebLoginActivity.this.finish();
						}
					}).setCancelable(false).show();
					}
				}
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				logger.debug("on page finished, url = " + url);
				// Reveals the WebView hidden in buildLayout and hides the spinner; this runs after
				// each later page as well.
				MDKQuickWebLoginActivity.this.webView.setVisibility(View.VISIBLE);
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}

			}

			/*
			 * 如果返回false，url会被加载到WebView中，否则不会被加载到当前WebView中
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				logger.debug("override url loading, url = " + url);
				// Returning true keeps the redirect URL out of the WebView. For example,
				// redirectUri?action=quickLogin&code=xyz starts a QUICK LoginTask and returns
				// true; with a missing or empty code the branch falls through to return false.
				if (url != null && url.startsWith(AuthConfig.getInstance().getRedirectUri())) {
					Uri uri = Uri.parse(url);
					String action = uri.getQueryParameter("action");
					if (!StringUtils.isEmpty(action) && action.equals("login")) {
						// 普通的登录
						String code = uri.getQueryParameter("code");
						logger.debug("普通登录的code=" + code);
						if (code != null && code.length() > 0) {
							MDKQuickWebLoginActivity.this.startLogin(code,MDKQuickWebLoginActivity.COMMON);
							return true;
						}
					} else if (!StringUtils.isEmpty(action) && action.equals("quickLogin")) {
						// 快速的登录
						String code = uri.getQueryParameter("code");
						logger.debug("一键登录的code=" + code);
						if (code != null && code.length() > 0) {
							MDKQuickWebLoginActivity.this.startLogin(code,MDKQuickWebLoginActivity.QUICK);
							return true;
						}
					} else if (!StringUtils.isEmpty(action) && action.equals("enterGame")) {
						// 进入游戏
						if (!MDKQuickWebLoginActivity.this.isFinishing()) {
							MDKQuickWebLoginActivity.this.logger.debug("返回游戏进行登录====");
							Intent intent = new Intent();
							intent.putExtra("token", AuthConfig.getInstance().getToken());
							MDKQuickWebLoginActivity.this.setResult(Activity.RESULT_OK,
									intent);
							MDKQuickWebLoginActivity.this.finish();
						}
					} else if (!StringUtils.isEmpty(action) && action.equals("delAccount")) {
						// 删除,继续
						logger.debug("删档并继续，清空token===========");
						AuthConfig.getInstance().clearToken();
						MDKQuickWebLoginActivity.this.loadLoginPage();
						return true;
					}else if(!StringUtils.isEmpty(action) && action.equals("close")){
						// 用户点击取消
						MDKQuickWebLoginActivity.this.logger.debug("取消=========----");
						MDKQuickWebLoginActivity.this.setResult(Activity.RESULT_CANCELED);
						MDKQuickWebLoginActivity.this.finish();
					}else if(!StringUtils.isEmpty(action) && action.equals("bind_success")){
						new AlertDialog.Builder(MDKQuickWebLoginActivity.this.webView.getContext())
						.setTitle("提示").setMessage("您已绑定成功，请去陌陌客户端激活您的账号")
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.putExtra("token", AuthConfig.getInstance().getToken());
								MDKQuickWebLoginActivity.this.setResult(Activity.RESULT_OK,intent);
								MDKQuickWebLoginActivity.this.finish();
							}
						}).setCancelable(false).show();
						return true;
					}
				}
				// Reached for enterGame, close, unknown actions, empty login codes and URLs
				// outside the redirect URI; the WebView then loads the URL itself.
				return false;
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back first walks the WebView's history and leaves the activity only when there is no
		// earlier page.
		if (this.webView.canGoBack()) {
			this.webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is set before the WebView is detached from rootLayout and destroyed, so
		// LoginTask callbacks that come later skip finishing.
		this.destroyed = true;
		this.rootLayout.removeView(this.webView);
		this.webView.destroy();
	}

	private void readScreenSize() {
		Display mDisplay = getWindowManager().getDefaultDisplay();

		// These report the display size in pixels for the current orientation, which buildLayout's
		// landscape scaling divides by the design size.
		this.screenWidth = mDisplay.getWidth();
		this.screenHeight = mDisplay.getHeight();
		logger.debug("w=" + this.screenWidth);
		logger.debug("H=" + this.screenHeight);
	}

	/**
	 * 使用登录返回的code换取token
	 * 
	 * @param code
	 *            登录返回的code
	 * @param loginType
	 *            登录类型
	 */
	private void startLogin(String code,int loginType) {
		// Each call starts a new LoginTask; the code and loginType travel in its fields, not in
		// execute's params.
		new LoginTask(this, code,loginType).execute();

	}

	/**
	 * Exchanges a login code for a token and ends the activity with the outcome; its success and
	 * error paths both check destroyed first.
	 */
	private class LoginTask extends ContextAsyncTask {
		
		String authCode;
		
		int loginType = 0;

		@Override
		protected void onTaskSuccess(Object result) {
			// result is treated as the token string that executeTask returned.
			finishWithToken((String) result);
		}

		@Override
		protected Object executeTask(Object... params) throws Exception {
			// params are ignored; the token comes from requestToken using the fields set in the
			// constructor.
			return requestToken(params);
		}

		public LoginTask(Context context, String code,int type) {
			super(context);
			authCode = code;
			loginType = type;
		}

		@Override
		protected void onPreTask() {
			super.onPreTask();

			// The spinner shows while the exchange runs and is hidden again in onTaskFinally.
			if (MDKQuickWebLoginActivity.this.progressBar != null) {
				MDKQuickWebLoginActivity.this.progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onTaskFinally() {
			if (MDKQuickWebLoginActivity.this.progressBar != null) {
				MDKQuickWebLoginActivity.this.progressBar.setVisibility(View.GONE);
			}
			super.onTaskFinally();
		}

		protected String requestToken(Object... params) throws MDKException {
			// Sends the cached signature, the same value posted with the login page, along with
			// the code and login type; an MDKException propagates out of executeTask.
			return MDKMomo.defaultMDKMomo().fetchAccessToken(authCode,
					MDKQuickWebLoginActivity.this.getSignature(),loginType);
		}

		protected void finishWithToken(String token) {
			// Nothing is set once onDestroy has run.
			if(!MDKQuickWebLoginActivity.this.destroyed){
			Intent intent = new Intent();
			intent.putExtra("token", token);
			MDKQuickWebLoginActivity.this.setResult(Activity.RESULT_OK, intent);
			MDKQuickWebLoginActivity.this.finish();
			}
		}

		@Override
		protected void onTaskError(Exception e) {
			if(!MDKQuickWebLoginActivity.this.destroyed){
			Intent intent = new Intent();
			// Failure is reported with result code 9999 and an intent with no token extra,
			// distinct from RESULT_OK and RESULT_CANCELED.
			MDKQuickWebLoginActivity.this.setResult(9999, intent);
			MDKQuickWebLoginActivity.this.finish();
			}
			super.onTaskError(e);
		}
	}

	/**
	 * Javascript回调类。
	 * 
	 */
	private class JsBridge {
		/**
		 * Keeps the activity as a Context and the WebView it was registered on.
		 */
		private Context context = null;
		private WebView webView = null;

		/**
		 * @param activity 所在的Activity
		 * @param webView 注入的WebView
		 */
		JsBridge(Activity activity, WebView webView) {
			this.context = activity;
			this.webView = webView;
		}

	}
}
