/*
 * Builds a full-screen translucent dialog around a VideoView sized to the landscape screen and
 * plays a raw-resource clip in it. showDialog must run first and needs an Activity context,
 * because both the display lookup and the dialog owner cast the context to Activity. dismissDialog
 * is then reached from the completion or touch listeners, or it can be called directly. The
 * isLogined flag makes the delayed login message fire at most once per instance.
 */
package com.ixlelin.TripleDefense;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.bugsense.trace.BugSenseHandler;
import com.ixlelin.TripleDefense.tools.JSPlugin;
import com.ixlelin.TripleDefense.tools.PIHandlerCallback;

/**
 * Plays the bundled intro video full screen. When the video ends or is touched, it posts OPEN_LOGIN
 * to the plugin handler once.
 */
public class PICGDialogCtr {

	private JSCGDialog dialog;
	VideoView videoView;
	/**
	 * Set once the login message has been scheduled and never reset, so a second showDialog on the
	 * same instance will not post it again.
	 */
	private boolean isLogined = false;

	public PICGDialogCtr(Context context) {
		this.context = context;
	}

	class JSCGDialog extends Dialog {
		public JSCGDialog(Context context, int theme) {
			super(context, theme);
			setOwnerActivity((Activity) context);
		}

	}

	Context context;

	public void showDialog() {
		videoView = new VideoView(context);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

		// w takes the longer screen side and h the shorter, so the video is always laid out
		// landscape; a 720x1280 portrait reading gives w=1280 and h=720.
		int w = (dm.widthPixels < dm.heightPixels) ? dm.heightPixels : dm.widthPixels;
		int h = (dm.widthPixels < dm.heightPixels) ? dm.widthPixels : dm.heightPixels;

		dialog = new JSCGDialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.getWindow().setLayout(w, h);
		dialog.setContentView(R.layout.cglayer);

		RelativeLayout relativeLayout = (RelativeLayout) dialog.findViewById(R.id.relativeLayout);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
		params.alignWithParent = true;
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoView.setLayoutParams(params);
		relativeLayout.addView(videoView);

		// Builds an android.resource URI from the package name and the raw resource id so that
		// VideoView can play the bundled clip.
		String uriPath = "android.resource://" + context.getPackageName() + "/" + R.raw.tfcg;

		Uri uri = Uri.parse(uriPath);
		videoView.setVideoURI(uri);
		videoView.requestFocus();

		videoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				dismissDialog();
			}
		});
		videoView.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Playback is started here, once the media has been prepared, rather than straight
				// after setVideoURI.
				videoView.start();

			}
		});
		videoView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				videoView.stopPlayback();
				dismissDialog();
				// Returning false leaves the touch unconsumed; later events of the same gesture
				// find the dialog already hidden and the login message already scheduled, so they
				// only repeat stopPlayback.
				return false;
			}
		});
		dialog.show();
	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// OPEN_LOGIN is posted from a background thread after a 700 ms pause. Once it has been
		// scheduled, later dismissals skip it.
		if (!isLogined) {
			isLogined = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(700);
						JSPlugin.getHandler().sendEmptyMessage(PIHandlerCallback.OPEN_LOGIN);
					} catch (Exception e) {
						e.printStackTrace();
						BugSenseHandler.sendException(e);
					}
				}
			}).start();

		}
	}

}
