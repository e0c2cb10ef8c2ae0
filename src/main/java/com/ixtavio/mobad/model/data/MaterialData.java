/*
 * Holds one creative's type, its click interaction value for each area, the button text and the
 * local files; the public fields are set and read directly, the rest through accessors.
 */
package com.ixtavio.mobad.model.data;

import java.util.List;

/**
 * One creative of an ad. A nonzero interaction value makes a click on that area valid.
 */
public class MaterialData {
    /**
     * Public and mutable, unlike the fields below, so any code can change them without a setter.
     */
    public boolean hasClickBar;
    public int clickButtonType;
    public boolean showAppInfo;
    private int creativeType;
    /**
     * One field per ClickType area, matched by name; all start at 0 until set, so a new instance
     * accepts no clicks.
     */
    private int clickBtInteraction;
    private int nonClickBtInteraction;
    private int videoInteraction;
    private int floatLayerClickBtInteraction;
    private int floatLayerNonClickBtInteraction;
    /**
     * Button label; BaseCreative falls back to its own label when this is null or empty, but reads
     * it only from the first material.
     */
    private String clickButtonText;
    /**
     * Files already downloaded; this is null until set, as no default is assigned.
     */
    private List<MaterialFileData> materialFileList;

    /**
     * 2 image, 3 graphic mix, 4 video, 5 full-screen image, 11 full-screen video.
     */
    public int getCreativeType() {
        return creativeType;
    }

    public void setCreativeType(int creativeType) {
        this.creativeType = creativeType;
    }

    public int getClickBtInteraction() {
        return clickBtInteraction;
    }

    public void setClickBtInteraction(int clickBtInteraction) {
        this.clickBtInteraction = clickBtInteraction;
    }

    public int getNonClickBtInteraction() {
        return nonClickBtInteraction;
    }

    public void setNonClickBtInteraction(int nonClickBtInteraction) {
        this.nonClickBtInteraction = nonClickBtInteraction;
    }

    public int getVideoInteraction() {
        return videoInteraction;
    }

    public void setVideoInteraction(int videoInteraction) {
        this.videoInteraction = videoInteraction;
    }

    public int getFloatLayerClickBtInteraction() {
        return floatLayerClickBtInteraction;
    }

    public void setFloatLayerClickBtInteraction(int floatLayerClickBtInteraction) {
        this.floatLayerClickBtInteraction = floatLayerClickBtInteraction;
    }

    public int getFloatLayerNonClickBtInteraction() {
        return floatLayerNonClickBtInteraction;
    }

    public void setFloatLayerNonClickBtInteraction(int floatLayerNonClickBtInteraction) {
        this.floatLayerNonClickBtInteraction = floatLayerNonClickBtInteraction;
    }

    public String getClickButtonText() {
        return clickButtonText;
    }

    public void setClickButtonText(String clickButtonText) {
        this.clickButtonText = clickButtonText;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up here.
     */
    public List<MaterialFileData> getMaterialFileList() {
        return materialFileList;
    }

    public void setMaterialFileList(List<MaterialFileData> materialFileList) {
        this.materialFileList = materialFileList;
    }
}
