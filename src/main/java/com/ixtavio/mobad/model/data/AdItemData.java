package com.ixtavio.mobad.model.data;

import java.util.List;

/**
 * One ad of a response: its materials and how its splash counts down and may be skipped.
 */
public class AdItemData {
    private List<MaterialData> materialDataList;
    private int skipPosition;
    private boolean skippable;
    private long countdownMillis;

    /**
     * Null until set.
     */
    public List<MaterialData> getMaterialDataList() {
        return materialDataList;
    }

    public void setMaterialDataList(List<MaterialData> materialDataList) {
        this.materialDataList = materialDataList;
    }

    /**
     * 0 top-right, 1 bottom-right, 2 at the bottom, measured from the bottom view.
     */
    public int getSkipPosition() {
        return skipPosition;
    }

    public void setSkipPosition(int skipPosition) {
        this.skipPosition = skipPosition;
    }

    public boolean isSkippable() {
        return skippable;
    }

    /**
     * Another name for isSkippable, with no logic of its own.
     */
    public boolean isSkipEnabled() {
        return isSkippable();
    }

    public void setSkippable(boolean skippable) {
        this.skippable = skippable;
    }

    public long getCountdownMillis() {
        return countdownMillis;
    }

    public void setCountdownMillis(long countdownMillis) {
        this.countdownMillis = countdownMillis;
    }
}
