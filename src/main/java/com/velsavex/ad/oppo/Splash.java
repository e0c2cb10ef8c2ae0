/*
 * Shows a non-cancellable, full-screen splash dialog built from a given layout, with a logo picked
 * by package-name prefix and spacing adjusted for landscape. A main-looper handler advances the
 * progress bar one step per message, and each message schedules the next while the dialog is
 * showing. show(int) shows the dialog, starts a second tick chain on top of the one from onCreate,
 * and dismisses it after the given time. Dismissal ends both chains, because isShowing is then
 * false.
 */
package com.velsavex.ad.oppo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavex.jni.JNIHelper;

public class Splash extends Dialog {
	
	private ProgressBar progressBar;
	/**
	 * Never reset, so showing the same dialog again continues from the previous value.
	 */
	private int progress;
	/**
	 * Must be an Activity, because onCreate casts it for hideNavbar.
	 */
	private Context mContext;
	/**
	 * Bound to the main looper, so ticks update the bar on the UI thread wherever the dialog was
	 * created.
	 */
	private Handler myHandler = new Handler(Looper.getMainLooper()) {
		
		@Override
		public void handleMessage(Message msg) {
				// Each message advances the bar by one and, while the dialog shows, schedules the
				// next one 40 ms later, so the two loops fill the bar of 100 in about 2 s.
				progress++;
				progressBar.setProgress(progress);
				if (isShowing()) myHandler.sendEmptyMessageDelayed(0, 40);
		}
	};
	/**
	 * The layout must contain mainlayout, progress_bar, logo, text1 and text6.
	 */
	private int resId;
	
	
	public Splash(Context context, int layoutResId) {
		super(context);
		resId = layoutResId;
		mContext = context;
	}


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView, or the platform throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		JNIHelper.hideNavbar((Activity) mContext);
		View layout = LayoutInflater.from(getContext()).inflate(resId, null);

		RelativeLayout mainLayout = layout.findViewById(R.id.mainlayout);

		progressBar = layout.findViewById(R.id.progress_bar);
		ImageView imageView = layout.findViewById(R.id.logo);
		TextView textView1 = layout.findViewById(R.id.text1);
		TextView textView6 = layout.findViewById(R.id.text6);

		// When no prefix matches, the logo keeps whatever image the layout defines.
		if(mContext.getPackageName().startsWith("com.ywhy")) {
			imageView.setImageResource(R.drawable.yw_logo);
		}else if(mContext.getPackageName().startsWith("com.qhwl")) {
			imageView.setImageResource(R.drawable.qh_logo);
		}else if(mContext.getPackageName().startsWith("com.jfwx")) {
			imageView.setImageResource(R.drawable.jf_logo);
		}

		// The left padding of 100 is in raw pixels, while the margins and the 450 dp bar width are
		// converted with dip2px. The bar width is set on its existing params before the content is
		// attached.
		if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mainLayout.setPadding(100, 0, 0, 0);
			RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) textView1.getLayoutParams();
			layoutParams1.topMargin = dip2px(mContext,25);
			textView1.setLayoutParams(layoutParams1);

			RelativeLayout.LayoutParams layoutParams6 = (RelativeLayout.LayoutParams) textView6.getLayoutParams();
			layoutParams6.topMargin = dip2px(mContext,20);
			textView6.setLayoutParams(layoutParams6);
			ViewGroup.LayoutParams rlp = progressBar.getLayoutParams();
			rlp.width = dip2px(mContext, 450);
		}

    	setContentView(layout);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.systemUiVisibility=View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		getWindow().setAttributes(params);


        // Back and outside touches cannot close the dialog, so only dismiss, for example from
        // show(int), ends it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
		myHandler.sendEmptyMessage(0);
    }
    /**
     * The time is in milliseconds. Dialog.show runs onCreate on the first show, so that path
     * already has one tick chain running before the second starts here.
     */
    public void show(int time) {
        show();
        myHandler.sendEmptyMessage(0);
        // A Handler without a Looper binds to the calling thread, so show(int) must be called on a
        // thread that has a Looper.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                dismiss();
            }
        }.sendEmptyMessageDelayed(0, time);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height =WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().getDecorView().setPadding(0,0,0,0);
		getWindow().setAttributes(params);
    }


	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Inverse of dip2px with the same rounding. Example: 75 px at density 3 gives 25 + 0.5,
	 * truncated to 25 dp.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
