/*
 * Serves as both the provider and the event listener that SplashViewManager and ImgSplash are
 * given. Provider answers come from public fields that tests set before showing a splash
 * (vertical, skipView, views) or from fixed strings. Each listener event appends one word to
 * events. ad() writes an image file and wraps it in the ad data these creatives read. find and
 * text are static helpers that tests use to locate views in the resulting tree.
 */
package com.ixtavio.mobad.splash;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtavio.mobad.ad.splash.SplashSkipView;
import com.ixtavio.mobad.cmn.base.click.ClickType;
import com.ixtavio.mobad.model.data.AdData;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.data.MaterialFileData;
import com.ixtavio.mobad.model.wrapper.AdDataHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/** A host for splash tests: its provider answers and every listener event is recorded. */
public class SplashFixture implements SplashProvider, SplashEventListener {
    /**
     * Events are kept in call order, and tests that reuse the fixture clear the list between
     * cases.
     */
    public final List<String> events = new ArrayList<>();
    public final Activity activity;
    public boolean vertical = true;
    public SplashSkipView skipView;
    /**
     * Null until a test sets it.
     */
    public List<View> views;

    public SplashFixture(Activity activity) {
        this.activity = activity;
    }

    /** A creative of the given type over a 540x960 image, skippable after 3 seconds, with a click bar. */
    public AdDataHolder.AdDataWrapper ad(int creativeType) throws Exception {
        // Every call writes the same file in the cache directory, so the path stays predictable
        // and the last call wins.
        File file = new File(activity.getCacheDir(), "material.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);
            // A solid orange fill makes the image area easy to see in screenshots.
            bitmap.eraseColor(Color.rgb(255, 160, 0));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MaterialData material = new MaterialData();
        material.setCreativeType(creativeType);
        // Setting all three interactions to 1 makes clicks on those areas count as ad clicks, and
        // tests set one back to 0 to switch it off.
        material.setNonClickBtInteraction(1);
        material.setClickBtInteraction(1);
        material.setVideoInteraction(1);
        material.hasClickBar = true;
        material.showAppInfo = true;
        material.setClickButtonText("立即下载");
        // The material points at the image file by path. A test swaps in a missing path to get a
        // decode error.
        material.setMaterialFileList(Collections.singletonList(new MaterialFileData(file.getPath())));
        AdItemData item = new AdItemData();
        item.setMaterialDataList(Collections.singletonList(material));
        item.setSkippable(true);
        item.setCountdownMillis(3000);
        AdDataHolder.AdDataWrapper wrapper = new AdDataHolder.AdDataWrapper();
        wrapper.adItemData = item;
        wrapper.materialData = material;
        wrapper.adData = new AdData();
        // The ad expires 60 seconds after it is built, which gives any test plenty of time.
        wrapper.adData.setExpireTime(System.currentTimeMillis() + 60000);
        return wrapper;
    }

    /** The first view under root that matches, depth first, or null. */
    public static View find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        // The loop only runs for view groups, so a leaf that does not match returns null. Children
        // are searched in index order, each fully before the next.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static View text(View root, String prefix) {
        // A prefix match lets text(view, "跳过") find a label that also shows the remaining seconds,
        // such as "跳过 3".
        return find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix));
    }

    @Override
    public View getCustomLogoView() {
        TextView logo = new TextView(activity);
        logo.setText("Velsavex Game");
        logo.setTextSize(28);
        logo.setTextColor(Color.DKGRAY);
        logo.setGravity(android.view.Gravity.CENTER);
        return logo;
    }

    @Override
    public SplashSkipView getSkipView() {
        return skipView;
    }

    @Override
    public boolean isVertical() {
        return vertical;
    }

    @Override
    public List<View> getViewList() {
        return views;
    }

    @Override
    public String getAppName() {
        return "Velsavex Game";
    }

    @Override
    public String getAppDesc() {
        return "A puzzle adventure";
    }

    @Override
    public void onError(int code, String msg) {
        events.add("error " + code);
    }

    @Override
    public void onClick(View view, int[] touchCoords, AdItemData adItemData, ClickType clickType) {
        // The click type is added through its string form, as in "click ClickBt".
        events.add("click " + clickType);
    }

    @Override
    public void onClose(boolean byUser) {
        // Tests expect true for the skip label and the host's close views, and false when the
        // countdown ends or after an ad click.
        events.add("close " + byUser);
    }

    @Override
    public void onRendered() {
        events.add("rendered");
    }
}
