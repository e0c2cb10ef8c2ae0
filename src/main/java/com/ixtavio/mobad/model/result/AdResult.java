package com.ixtavio.mobad.model.result;

import com.ixtavio.mobad.model.data.AdData;
import com.ixtavio.mobad.model.data.AdItemData;

public class AdResult {

    /**
     * One ad item together with the response it came in.
     */
    public static class Item {
        /**
         * adData.isValid tells whether this item's response has expired.
         */
        public AdItemData adItemData;
        public AdData adData;
    }
}
