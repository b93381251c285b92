/*
 * Keeps one shared dialog that hosts a WebView, created lazily by instance. On creation, init
 * requests a bundled asset page, then shows and at once dismisses the dialog, leaving it hidden.
 * Later calls reuse that dialog and ignore their context.
 */
package com.ixlelin.TripleDefense.tools;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;

import com.ixlelin.TripleDefense.R;

public class PIWebDialog extends Dialog{
	public static PIWebDialog  dialog_ = null;

	private WebView webView;
	
	public PIWebDialog(Context context  ) {
		super(context,R.style.dialog);
		this.setContentView(R.layout.webview);
		webView = (WebView) findViewById(R.id.webView1);
	}

	public static PIWebDialog instance(Context context){
		if(dialog_ == null){
			dialog_ = new PIWebDialog(context);
			dialog_.init();
		}
		
		return dialog_;
	}

	public void init(){
			//加载loading URL
		loadUrl("file:///android_asset/initWeb.html");
		show();
		dismiss();
	}
	
	
	public void loadUrl(String url){
		webView.loadUrl(url);
	}
}
