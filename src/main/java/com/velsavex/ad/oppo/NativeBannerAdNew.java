/*
 * Loads a native ad through the ad SDK's NativeAdvanceAd and, on success, fills an overlay layout
 * with the first ad's icon or image, title, description and button text, then binds it so the SDK
 * can track shows and clicks. An SDK load failure, or an exception while filling the view, calls
 * the owning OppoAd's showNativeBannerAd with indexcount + 1 so the owner can move to its next
 * slot. The owner's isShowBanner flag and event listener are updated from the load and interaction
 * callbacks. The overlay root and banner container are static, so instances share them. Callers
 * start a request with loadNativeAd, while showNativeAd and hideNativeAd only change visibility
 * and size.
 */
package com.velsavex.ad.oppo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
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

public class NativeBannerAdNew {
	private Activity mActivity;
	private NativeAdvanceAd mNativeAd;
	private INativeAdvanceData mINativeAdData = null;
	/**
	 * Height in dp, passed through Splash.dip2px wherever the banner is sized.
	 */
	private int cHeightValue = 180;
	/**
	 * Width in dp, applied to the container only when the configured orientation is landscape.
	 */
	private int cwidthValue = 180;
	private ImageView clIBannerView;
	private NativeAdvanceContainer nativeIconAdView;
	/**
	 * Static, so it is shared across instances; initNativeBannerView rebuilds it whenever it or
	 * this instance's nativeIconAdView is null.
	 */
	private static RelativeLayout rootContainer;
	private static RelativeLayout bannerContainer;
	/**
	 * Slot index given by the owner; failures hand indexcount + 1 back to showNativeBannerAd.
	 */
	private int indexcount = 0;
	/**
	 * Set true only once an ad has been bound; while false, showNativeAd hides the view instead of
	 * showing it.
	 */
	private boolean _adstate = false;

	private OppoAd _opppad = null;
	private AQuery mAQuery;


	public NativeBannerAdNew(OppoAd opppad, Activity activity, String adId, int height, int indexcount) {
		this.mActivity = activity;
		this.indexcount = indexcount;
		this.cHeightValue = height;
		this._opppad = opppad;
		mAQuery = new AQuery(activity);
		initBanner(adId);
	}

	private void initBanner(String adId) {
		mNativeAd = new NativeAdvanceAd(this.mActivity, adId, new INativeAdvanceLoadListener() {
			@Override
			public void onAdFailed(int code, String msg) {
				// Clears the owner's flags and this ad's state before asking the owner for the
				// next slot.
				LogUtil.debug(JNIHelper.getSdkConfig().adName, (indexcount + 1) + "onAdFailed=原生Banner广告失败;广告id=" + adId + "errorcode=" + code + " #errmsg=" + msg);
				_opppad.isShowBanner = false;
				_opppad.bool = false;
				_adstate = false;
				_opppad.showNativeBannerAd(cHeightValue, cwidthValue, (indexcount + 1));
				_opppad._iAdListeners.sendEvent(AdEventConfig.key.native_banner_request_error, AdEventConfig.native_banner_request_error + "errorcode=" + code + " #errmsg=" + msg);
			}

			@Override
			public void onAdSuccess(final List<INativeAdvanceData> groupInfos) {
				// Bind the first loaded ad to the banner view after a short delay
				Handler handler = new Handler();
				// The binding runs 120 ms later through a Handler on the thread that delivered
				// onAdSuccess.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							// When the local config says interstitials hide banners and one is
							// showing, the loaded ad is dropped after hiding the owner's banner;
							// _adstate is left unchanged.
							if (JNIHelper.getLocalConfigBool("isInterstitalhideBanner") && _opppad.isShowInterstitial) {
								_opppad.hideBanner();
								return;
							}
							// The overlay is built before the empty-list check, so even an empty
							// result adds the layout to the activity.
							initNativeBannerView(cHeightValue);
							if (groupInfos == null || groupInfos.size() <= 0) {
								return;
							}
							_opppad.hideDefaultBanner();
							if (nativeIconAdView != null) {
								if (nativeIconAdView.getVisibility() != View.VISIBLE) {
									nativeIconAdView.setVisibility(View.VISIBLE);
								}
							}
							LogUtil.debug(JNIHelper.getSdkConfig().adName, "banner333333333333333333");
							// Only the first ad in the list is used.
							mINativeAdData = groupInfos.get(0);
							if (mINativeAdData != null && mINativeAdData.isAdValid()) {
								String url = "";
								// Icon files take priority over image files, and a URL is loaded
								// only if it contains "http" somewhere in it.
								if (mINativeAdData.getIconFiles() != null && mINativeAdData.getIconFiles().size() > 0) {
									url = mINativeAdData.getIconFiles().get(0).getUrl();
									if (url != null && !url.equals("") && url.indexOf("http") > -1) {
										// CircleTransform(15) rounds the corners with a 15-pixel
										// radius, as traced in its transform method.
										Picasso.with(mActivity)
												.load(url)
												.transform(new CircleTransform(15))
												.into((ImageView) nativeIconAdView.findViewById(R.id.native_banner_icon1));
									}
								} else if (mINativeAdData.getImgFiles() != null && mINativeAdData.getImgFiles().size() > 0) {
									url = mINativeAdData.getImgFiles().get(0).getUrl();
									if (url != null && !url.equals("") && url.indexOf("http") > -1) {
										Picasso.with(mActivity)
												.load(url)
												.transform(new CircleTransform(15))
												.into((ImageView) nativeIconAdView.findViewById(R.id.native_banner_icon1));
									}
								}
								// The close view is looked up inside this instance's inflated
								// layout.
								clIBannerView = nativeIconAdView.findViewById(R.id.native_banner_close1);
								clIBannerView.setVisibility(View.VISIBLE);
								((TextView) nativeIconAdView.findViewById(R.id.native_banner_desc1)).setText(mINativeAdData.getDesc() == null ? "" : mINativeAdData.getDesc());
								((TextView) nativeIconAdView.findViewById(R.id.native_banner_title1)).setText(mINativeAdData.getTitle() == null ? "" : mINativeAdData.getTitle());
								((TextView) nativeIconAdView.findViewById(R.id.native_banner_but1)).setText(mINativeAdData.getClickBnText() == null ? "免费下载" : mINativeAdData.getClickBnText());
								_opppad.isShowBanner = true;
								LogUtil.debug(JNIHelper.getSdkConfig().adName, "banner广告成功：" + adId + " #广告名称=" + mINativeAdData.getTitle());
								mINativeAdData.setInteractListener(new INativeAdvanceInteractListener() {
									@Override
									public void onClick() {
										LogUtil.debug(JNIHelper.getSdkConfig().adName, "原生Banner广告点击");
										_opppad._iAdListeners.sendEvent(AdEventConfig.key.native_banner_click_success, AdEventConfig.native_banner_click_success);
										hideNativeAd();
										// After a click the ad data is dropped and _adstate
										// cleared, so a later showNativeAd hides the view rather
										// than reshowing it.
										mINativeAdData = null;
										_opppad.isShowBanner = false;
										_adstate = false;
									}

									@Override
									public void onShow() {
										_opppad.isShowBanner = true;
										_opppad._iAdListeners.sendEvent(AdEventConfig.key.native_banner_show_success, AdEventConfig.native_banner_show_success);
										LogUtil.debug(JNIHelper.getSdkConfig().adName, "原生Banner广告展示");
									}

									@Override
									public void onError(int code, String msg) {
										mINativeAdData = null;
										_opppad.isShowBanner = false;
										_adstate = false;
										_opppad._iAdListeners.sendEvent(AdEventConfig.key.native_banner_request_error, AdEventConfig.native_banner_request_error + "code:" + code + ",msg:" + msg);
										LogUtil.debug(JNIHelper.getSdkConfig().adName, "onError=原生广告出错，ret:" + code + ",msg:" + msg);
									}
								});
								// These lookups go through the static rootContainer and return the
								// first matching view inside it.
								rootContainer.findViewById(R.id.native_banner_close1).setOnClickListener(adCloseListener);
								NativeAdvanceContainer bannerView = rootContainer.findViewById(R.id.native_banner_layout1);
								List<View> clickViewList = new ArrayList<>();
								// The clickable views registered with the SDK are the layout, the
								// icon and the button.
								clickViewList.add(rootContainer.findViewById(R.id.native_banner_layout));
								clickViewList.add(rootContainer.findViewById(R.id.native_banner_icon1));
								clickViewList.add(rootContainer.findViewById(R.id.native_banner_but1));
								// The owner's other banner is hidden first, and _adstate must be
								// true before showNativeAd, which otherwise hides the view.
								_opppad.hideBanner();
								LogUtil.debug(JNIHelper.getSdkConfig().adName, "showNativeAd:展示成功");
								_adstate = true;
								showNativeAd(cHeightValue, cwidthValue);
								// The view is made visible and resized before bindToView is
								// called.
								mINativeAdData.bindToView(mActivity, bannerView, clickViewList);
							}
						} catch (Exception e) {
							// Any exception while binding is treated like a load failure and
							// passed on to the next slot, but _adstate keeps its previous value.
							mINativeAdData = null;
							_opppad.showNativeBannerAd(cHeightValue, cwidthValue, (indexcount + 1));
							_opppad._iAdListeners.sendEvent(AdEventConfig.key.native_banner_show_error, AdEventConfig.native_banner_show_error + "内部代码异常" + e.getMessage());
						}
					}
				}, 120);

			}
		});
	}

	/**
	 * Closing hides the view and clears the owner's flag, but keeps _adstate and the ad data, so
	 * showNativeAd can still make the view visible again.
	 */
	View.OnClickListener adCloseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			_opppad._iAdListeners.sendEvent(AdEventConfig.key.native_banner_close, AdEventConfig.native_banner_close);
			hideNativeAd();
			_opppad.isShowBanner = false;
		}
	};

	/**
	 * Landscape uses a fixed width of 600 px centred at the bottom, while portrait wraps its
	 * content and aligns to the bottom; both heights come from Splash.dip2px(sHeight).
	 */
	private void initNativeBannerView(int sHeight) {
		if (rootContainer == null || nativeIconAdView == null) {
			rootContainer = new RelativeLayout(mActivity);
			bannerContainer = new RelativeLayout(mActivity);
			RelativeLayout.LayoutParams rootContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mActivity.addContentView(rootContainer, rootContainerParams);
			RelativeLayout.LayoutParams cDefAlp = null;
			if (JNIHelper.getSdkConfig().screenOrientation.equals("landscape")) {
				cDefAlp = new RelativeLayout.LayoutParams(600, Splash.dip2px(mActivity, sHeight));
				cDefAlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				cDefAlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			} else {
				cDefAlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Splash.dip2px(mActivity, sHeight));
				cDefAlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			bannerContainer.setLayoutParams(cDefAlp);
			nativeIconAdView = (NativeAdvanceContainer) LayoutInflater.from(mActivity).inflate(R.layout.native_new_banner_layout, null);
			// The inflated view reuses the root's MATCH_PARENT params, so it fills
			// bannerContainer.
			nativeIconAdView.setLayoutParams(rootContainerParams);
			bannerContainer.addView(nativeIconAdView);
			rootContainer.addView(bannerContainer);
		}
	}

	/**
	 * Stores the size for later show calls and resizes an existing container at once; the width
	 * changes only in landscape.
	 */
	public void loadNativeAd(int height, int width) {
		this.cHeightValue = height;
		this.cwidthValue = width;
		if (bannerContainer != null) {
			RelativeLayout.LayoutParams ly = (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();
			ly.height = Splash.dip2px(mActivity, height);
			if (JNIHelper.getSdkConfig().screenOrientation.equals("landscape")) {
				ly.width = Splash.dip2px(mActivity, width);
			}
			bannerContainer.setLayoutParams(ly);
		}
		if (clIBannerView != null) {
			clIBannerView.setVisibility(View.VISIBLE);
		}
		// Calling loadAd ends in onAdFailed or onAdSuccess in initBanner.
		if (mNativeAd != null) {
			mNativeAd.loadAd();
		}
	}

	public void loadNativeAd(RelativeLayout.LayoutParams cLyAlp) {
		if (mNativeAd != null) {
			// Before the first ad has built the view there is nothing to apply the params to, and
			// the load still runs.
			if (nativeIconAdView != null) nativeIconAdView.setLayoutParams(cLyAlp);
			mNativeAd.loadAd();
		}
	}

	/**
	 * INVISIBLE hides the view but keeps its space in the layout.
	 */
	public void hideNativeAd() {
		try {
			if (nativeIconAdView != null) {
				nativeIconAdView.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always returns false. The container is read again from the view's parent before it is
	 * resized with the same landscape-only width rule as loadNativeAd.
	 */
	public boolean showNativeAd(final int sHeight, final int sWidth) {
		try {
			if (_adstate) {
				if (nativeIconAdView != null) {
					nativeIconAdView.setVisibility(View.VISIBLE);
					bannerContainer = (RelativeLayout) nativeIconAdView.getParent();
				}
				if (bannerContainer != null) {
					bannerContainer = (RelativeLayout) nativeIconAdView.getParent();
					RelativeLayout.LayoutParams ly = (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();
					ly.height = Splash.dip2px(mActivity, sHeight);
					if (JNIHelper.getSdkConfig().screenOrientation.equals("landscape")) {
						ly.width = Splash.dip2px(mActivity, sWidth);
					}
					bannerContainer.setLayoutParams(ly);
				}
			} else {
				hideNativeAd();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static void logOut(String open) {

	}

	/**
	 * Draws the source image with rounded corners rather than as a circle, clipping it to a
	 * rounded rectangle of the given radius.
	 */
	public class CircleTransform implements Transformation {
		private int radius;

		public CircleTransform(int radius) {
			this.radius = radius;
		}

		@Override
		public Bitmap transform(Bitmap source) {
			int width = source.getWidth();
			int height = source.getHeight();

			// The output has the same size and pixel config as the source.
			Bitmap bitmap = Bitmap.createBitmap(width, height, source.getConfig());
			Paint paint = new Paint();
			Canvas canvas = new Canvas(bitmap);

			paint.setAntiAlias(true);
			paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			RectF rectF = new RectF(new Rect(0, 0, width, height));
			// The shader fills the rounded rectangle with the source image, so corners outside it
			// stay transparent.
			canvas.drawRoundRect(rectF, radius, radius, paint);

			paint.setFilterBitmap(true);
			// Under SRC_IN the second draw only paints where the rounded shape already has pixels,
			// which keeps the corners clipped.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(source, 0, 0, paint);

			// Picasso expects a transformation that returns a new bitmap to recycle the source.
			source.recycle();
			return bitmap;
		}

		@Override
		public String key() {
			// The key includes the radius, so Picasso caches a separate result for each radius.
			return "round : radius = " + radius;
		}
	}

}
