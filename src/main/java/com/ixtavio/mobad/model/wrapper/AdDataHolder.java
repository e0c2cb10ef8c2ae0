package com.ixtavio.mobad.model.wrapper;

import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.result.AdResult;

/**
 * Holds only the nested wrapper type and has no state of its own.
 */
public class AdDataHolder {

    /**
     * An AdResult.Item with the material that decides the splash class: the item's first one,
     * which every creative shows.
     */
    public static class AdDataWrapper extends AdResult.Item {
        public MaterialData materialData;
    }
}
