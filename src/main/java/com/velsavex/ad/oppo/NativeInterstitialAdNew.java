/*
 * Loads one native interstitial ad through the SDK's NativeAdvanceAd and, when it arrives valid,
 * either keeps it for later (preload mode) or builds a full-screen overlay on the activity, fills
 * it with the ad's image, logo and texts, and binds it to the SDK. A failed or unusable result
 * hands control back to the owning OppoAd with indexcount + 1, so several instances form a
 * fallback chain through configured ad ids. The activity and overlay container are static, so
 * every instance shares one overlay, and hideNativeAd tears it down and asks the owner to preload
 * from index 0 again. Calls run in the order constructor, loadNativeAd, load callback,
 * showNativeAd, then a close or click that ends in hideNativeAd. The static drawing helpers and
 * CircleTransform shape bitmaps for the views.
 */
package com.velsavex.ad.oppo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.velsavex.common.LogUtil;
import com.velsavex.configs.AdEventConfig;
import com.velsavex.jni.JNIHelper;

import java.util.ArrayList;
import java.util.List;

public class NativeInterstitialAdNew {
	/**
	 * Set true only when a load yields valid data; showNativeAd and onAdFailed set it back to
	 * false.
	 */
	public boolean isSuccess = false;

	private NativeAdvanceAd mNativeAd;

	private INativeAdvanceData mINativeAdData;

	/**
	 * Static, so the activity of the most recently constructed instance is used by all instances
	 * and by getTopMargin.
	 */
	private static Activity mActivity;

	private ImageView closeIconView;

	/**
	 * Shared overlay; hideNativeAd nulls it so the next show builds a new one.
	 */
	private static RelativeLayout rootContainer;

	private RelativeLayout nativeIconAdView;

	private int closeIconValue = 0;

	/**
	 * This ad's position in the owner's fallback chain; failures pass indexcount + 1 to the owner.
	 */
	private int indexcount = 0;
	/**
	 * Chooses between the show and preload branches in both load callbacks.
	 */
	public boolean isPreLoad = false;
	private OppoAd _opppad = null;
	private AQuery mAQuery;

	/**
	 * Only creates the SDK ad object; no request is made until loadNativeAd is called.
	 */
	public NativeInterstitialAdNew(OppoAd opppad, Activity activity,
								   String nativeItersitialAdId, int index) {
		mActivity = activity;
		indexcount = index;
		_opppad = opppad;
		mAQuery = new AQuery(mActivity);
		initAd(nativeItersitialAdId);

	}

	public void initAd(String nativeItersitialAdId) {
		mNativeAd = new NativeAdvanceAd(mActivity, nativeItersitialAdId,
				new INativeAdvanceLoadListener() {
					@Override
					public void onAdFailed(int code, String msg) {
						if(!isPreLoad){
							hideNativeAd();
							_opppad.showNativeInterstitialAd(indexcount + 1);
						}else{
							_opppad.preLoadNativeIntersitialAd(indexcount+1);
						}
						isSuccess = false;
						_opppad.bool = false;

						LogUtil.debug(
								JNIHelper.getSdkConfig().adName,
								"NativeIntersitialAd onAdFailed   原生插屏广告失败 code+"
										+ (indexcount + 1));
						_opppad._iAdListeners.sendEvent(
								AdEventConfig.key.native_intersititial_request_error,
								AdEventConfig.native_intersititial_request_error + "code+"+code+"mssage="+msg);

					}

					@Override
					public void onAdSuccess(List list) {
						_opppad._iAdListeners.sendEvent(
								AdEventConfig.key.native_intersititial_request_success,
								AdEventConfig.native_intersititial_request_success);
						// Only the first entry of the list is used. An empty or null list, or a
						// first entry that is null or invalid, in show mode falls through to the
						// next index, while in preload mode nothing happens.
						if (list != null && list.size() > 0) {
							mINativeAdData = (INativeAdvanceData) list.get(0);
							if (mINativeAdData != null&& mINativeAdData.isAdValid()) {
								isSuccess = true;
								if(isPreLoad){
									LogUtil.debug(
											JNIHelper.getSdkConfig().adName,
											"当前制作预加载，不做显示逻辑！");
									return;
								}
								showNativeAd();
								return;
							}
						}
						if(!isPreLoad) {
							hideNativeAd();
							_opppad.showNativeInterstitialAd(indexcount + 1);
						}
					}
				});

	}

	/**
	 * Rebuilds when either view is missing, which after hideNativeAd is always the case because
	 * the container was nulled. The inflated layout is picked from the configured orientation, and
	 * it receives the same params object, so it gets match-parent size and, in portrait, a top
	 * margin of one fifth of the screen height.
	 */
	private void initNativeInterstitialView() {
		if (rootContainer == null || nativeIconAdView == null) {
			rootContainer = new RelativeLayout(mActivity);
			RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			rootParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			rootContainer.setGravity(Gravity.CENTER);
			mActivity.addContentView(rootContainer, rootParams);

			if (JNIHelper.getSdkConfig().screenOrientation.equals("portrait")) {

				rootParams.setMargins(0, NativeInterstitialAdNew.getTopMargin(), 0, 0);

				nativeIconAdView = (RelativeLayout) LayoutInflater.from(
						mActivity).inflate(R.layout.native_new_interstitial_layout, null);
			} else {
				nativeIconAdView = (RelativeLayout) LayoutInflater.from(
						mActivity).inflate(
						R.layout.native_new_interstitial_layout_landscape,
						null);
			}
			nativeIconAdView.setGravity(Gravity.CENTER);
			nativeIconAdView.setLayoutParams(rootParams);
			rootContainer.addView(nativeIconAdView);
		}

	}

	/**
	 * Results arrive through the listener set up in initAd.
	 */
	public void loadNativeAd() {
		if (mNativeAd != null){
			mNativeAd.loadAd();
		}
	}

	/**
	 * Needs mINativeAdData from a successful load; the work is posted to the UI thread because it
	 * creates and changes views.
	 */
	public void showNativeAd() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				try {

					Thread.sleep(120);
					initNativeInterstitialView();
					// Marks the loaded data as consumed once showing starts.
					isSuccess = false;

					rootContainer.findViewById(R.id.native_close)
							.setOnClickListener(adCloseListener);
					if(nativeIconAdView!=null) {
						nativeIconAdView.setVisibility(View.VISIBLE);
					}
					// The first image file is preferred, and the first icon file is used only when
					// there are no image files. A URL counts only if it is non-empty and contains
					// "http". CircleTransform(0) draws with a corner radius of 0, so the picture
					// keeps square corners.
					List<INativeAdFile> aFiles = mINativeAdData.getImgFiles();
					if (aFiles != null && mINativeAdData.getImgFiles().size() > 0) {
						List<INativeAdFile> imgs = mINativeAdData.getImgFiles();
						String imgUrl = imgs.get(0).getUrl();
						if (imgUrl != null && !imgUrl.equals("") && imgUrl.indexOf("http") > -1) {
							Picasso.with(mActivity).load(imgUrl).transform(new CircleTransform(0)).into((ImageView) nativeIconAdView.findViewById(R.id.native_icon));
						}

					}else if(mINativeAdData.getIconFiles() != null && mINativeAdData.getIconFiles().size() > 0){
						List<INativeAdFile> imgs = mINativeAdData.getIconFiles();
						String imgUrl = imgs.get(0).getUrl();
						if (imgUrl != null && !imgUrl.equals("") && imgUrl.indexOf("http") > -1) {
							Picasso.with(mActivity).load(imgUrl).transform(new CircleTransform(0)).into((ImageView) nativeIconAdView.findViewById(R.id.native_icon));
						}
					}
					// The logo goes into native_ad without a transform. The three text views below
					// show an empty string for a null title or description, and a fixed label for
					// a null button text.
					INativeAdFile logoFile = mINativeAdData.getLogoFile();
					if (logoFile != null&&logoFile.getUrl()!=null&&!logoFile.getUrl().equals("")&&logoFile.getUrl().indexOf("http")>-1) {
						Picasso.with(mActivity).load(logoFile.getUrl()).into((ImageView) nativeIconAdView.findViewById(R.id.native_ad));
					}
					((TextView) rootContainer.findViewById(R.id.appdesc))
							.setText(mINativeAdData.getDesc() == null ? "" : mINativeAdData.getDesc());
					((TextView) rootContainer.findViewById(R.id.apptitle))
							.setText(mINativeAdData.getTitle() == null ? "" : mINativeAdData.getTitle());
					((TextView) rootContainer.findViewById(R.id.native_but))
							.setText(mINativeAdData.getClickBnText() == null ? "免费下载" : mINativeAdData.getClickBnText());

					// A click reports the event, hides the overlay, raises the owner's
					// interstitialcount and clears isShowInterstitial. onShow sets the flag again,
					// and onError clears it and reports the code and message.
					mINativeAdData.setInteractListener(new INativeAdvanceInteractListener() {
						@Override
						public void onClick() {
							if (mINativeAdData != null) {
								_opppad._iAdListeners.sendEvent(AdEventConfig.key.native_intersititial_click_success, AdEventConfig.native_intersititial_click_success);
								hideNativeAd();
							}
							_opppad.interstitialcount++;
							_opppad.isShowInterstitial = false;
						}
						@Override
						public void onShow() {
							_opppad.isShowInterstitial = true;
							_opppad._iAdListeners.sendEvent(AdEventConfig.key.native_intersititial_show_success, AdEventConfig.native_intersititial_show_success);
						}

						@Override
						public void onError(int code, String msg) {
							_opppad.isShowInterstitial = false;
							_opppad._iAdListeners.sendEvent(AdEventConfig.key.native_intersititial_show_error, AdEventConfig.native_intersititial_show_error + "code+"+code+"msg="+msg);
						}
					});

					// The flag is raised here, before the SDK's onShow; the banner is hidden only
					// when the local config flag isInterstitalhideBanner is set.
					_opppad.isShowInterstitial = true;
					if(JNIHelper.getLocalConfigBool("isInterstitalhideBanner")) {
						_opppad.hideBanner();
					}

					// Binding comes last, after the views are filled and the listener is set. The
					// icon, button and layout are passed as the views that respond to the ad.
					NativeAdvanceContainer adContainer = rootContainer.findViewById(R.id.native_ad_container);
					List<View> viewList = new ArrayList<>();
					viewList.add(rootContainer.findViewById(R.id.native_icon));
					viewList.add(rootContainer.findViewById(R.id.native_but));
					viewList.add(rootContainer.findViewById(R.id.native_layout));

					mINativeAdData.bindToView(mActivity, adContainer, viewList);

				} catch (Exception e) {
					// Any exception while building or binding the overlay moves the owner on to
					// the next index and reports a show error with the exception message.
					_opppad.showNativeInterstitialAd(indexcount + 1);
					_opppad._iAdListeners.sendEvent(
							AdEventConfig.key.native_intersititial_show_error,
							AdEventConfig.native_intersititial_show_error
									+ "内部代码抛出异常：" + e.getMessage());

					LogUtil.debug(JNIHelper.getSdkConfig().adName, "原生插屏广告加载异常:  error=null");
				}
			}
		});
	}

	/**
	 * Reads the display size through the static activity, so at least one instance must have been
	 * constructed first. Example: a height of 1920 px gives 1920 / 5 = 384 px.
	 */
	private static int getTopMargin() {
		WindowManager windowManager = mActivity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		Point outPoint = new Point();
		display.getSize(outPoint);
		int mRealSizeHeight = outPoint.y;
		// The result is one fifth of the display height in pixels, using integer division.
		return mRealSizeHeight / 5;
	}

	/**
	 * Same request as the no-argument loadNativeAd, with the results delivered to the same
	 * listener.
	 */
	public void loadNativeAd(RelativeLayout.LayoutParams rootParams) {
		if (mNativeAd != null){
			// nativeIconAdView exists only after the view has been built once by showNativeAd;
			// before that the load runs without the params.
			if (nativeIconAdView != null) nativeIconAdView.setLayoutParams(rootParams);
			mNativeAd.loadAd();
		}
	}

	/**
	 * The ad view is made invisible, and the container is emptied, detached from its parent and
	 * nulled, so the next show rebuilds it. Every call then asks the owner to preload index 0.
	 * Exceptions are printed and swallowed, so callers such as the close listener carry on.
	 */
	public void hideNativeAd() {

		try {
			if (nativeIconAdView != null) {
				nativeIconAdView.setVisibility(View.INVISIBLE);

			}
			if (rootContainer != null) {
				rootContainer.removeAllViews();
				((ViewGroup) rootContainer.getParent()).removeView(rootContainer);
				rootContainer = null;
			}
			_opppad.preLoadNativeIntersitialAd(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs when the overlay's native_close view is tapped. It hides the overlay, reports the close
	 * and clears the showing flag. When the local config value is_Over_Ban is above 0, it shows
	 * the banner again at the owner's location with time refresh off.
	 */
	View.OnClickListener adCloseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				hideNativeAd();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			_opppad._iAdListeners.sendEvent(
					AdEventConfig.key.native_intersititial_close,
					AdEventConfig.native_intersititial_close);
			_opppad.isShowInterstitial=false;
			LogUtil.debug(JNIHelper.getSdkConfig().adName,"原生插屏广告关闭::"+ JNIHelper.getLocalConfigInt("is_Over_Ban"));
			if(JNIHelper.getLocalConfigInt("is_Over_Ban")>0) {
				_opppad.showBanner("{'location':'"+_opppad._location+"','isTimeRefresh':false}");
			}

		}
	};



	/**
	 * Writes an info-level log line under a fixed tag.
	 */
	private static void logOut(String log) {
		Log.i("NativeInterstitialAd", log);
	}


	/**
	 * 纯色描边圆角背景
	 */
	public static GradientDrawable getGradientDrawable(int strokeWidth,
													   int cornerRadius, int color) {
		// The stroke uses the fill colour, so the result looks like one solid rounded rectangle of
		// that colour.
		GradientDrawable gd = new GradientDrawable();// 创建drawable
		gd.setColor(color);
		gd.setCornerRadius(cornerRadius);
		gd.setStroke(strokeWidth, color);
		return gd;
	}

	/**
	 * Adds 0.5 before truncating, which rounds positive results to the nearest pixel. Example: 10
	 * dp at density 2.75 gives 27.5 + 0.5 = 28 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Every pixel starts at 0 and has each channel of color ORed in, so every pixel ends equal to
	 * color. The bitmap then gets corners of radius 15 px. Bitmap.createBitmap rejects a width or
	 * height of 0 or less.
	 */
	public static Drawable getRoundDrawableByColor(int color, int width,
												   int height) {
		Bitmap originBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		int[] pixels = new int[width * height];
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				int index = i * width + j;
				pixels[index] |= color & 0xff000000;
				pixels[index] |= (pixels[index] >> 16 & 0xff) << 16
						| color & 0xff0000;
				pixels[index] |= (pixels[index] >> 8 & 0xff) << 8 | color
						& 0x00ff00;
				pixels[index] |= (pixels[index] & 0xff) | color & 0x0000ff;
			}
		}
		originBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		originBitmap = toRoundCorner(originBitmap, 15);
		return new BitmapDrawable(originBitmap);
	}

	/**
	 * @param bitmap
	 * @param pixels 圆角弧度
	 * @return Bitmap return the round cornered bitmap
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		// A null bitmap or a negative radius gives null rather than an exception.
		if (bitmap == null || pixels < 0) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		float roundPx = pixels;

		paint.setAntiAlias(true);
		// The red rounded rectangle is only a mask. With SRC_IN the source bitmap is kept just
		// where the mask was drawn, so the corners outside the arcs stay transparent and the red
		// never shows.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.RED);

		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * Inner, not static, so it is created through an enclosing instance. Picasso uses key() to
	 * cache results, and because the key includes the radius, different radii are cached apart.
	 */
	public class CircleTransform implements com.squareup.picasso.Transformation {
		private int radius;
		public CircleTransform(int radius) {
			this.radius = radius;
		}

		@Override
		public Bitmap transform(Bitmap src) {
			int width = src.getWidth();
			int heigth = src.getHeight();

			Bitmap ouput = Bitmap.createBitmap(width,heigth,src.getConfig());
			Paint paint = new Paint();
			Canvas canvas = new Canvas(ouput);
			paint.setAntiAlias(true);
			paint.setShader(new BitmapShader(src, TileMode.CLAMP, TileMode.CLAMP));
			Rect rect = new Rect(0,0,width,heigth);
			RectF rect1 = new RectF(rect);
			// The shader paints the source inside the rounded rectangle. The SRC_IN draw below
			// repeats the source only over pixels already painted.
			canvas.drawRoundRect(rect1, radius, radius, paint);

			paint.setFilterBitmap(true);
			paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
			canvas.drawBitmap(src, 0, 0, paint);
			// The source is recycled because a new bitmap is returned, as Picasso's Transformation
			// contract requires.
			src.recycle();

			return ouput;
		}

		@Override
		public String key() {
			return "round : radius = " + radius;
		}

	}
}
