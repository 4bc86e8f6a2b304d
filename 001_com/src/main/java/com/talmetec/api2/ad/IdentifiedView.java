/*
 * An ad view source that also carries an id. EMPTY has no view, never counts as recycled and
 * reports the fixed id "empty_id".
 */
package com.talmetec.api2.ad;

import android.view.View;

public interface IdentifiedView extends AdViewSource {
    String getId();

    IdentifiedView EMPTY = new IdentifiedView() {
        @Override
        public View getAdView() {
            return null;
        }

        @Override
        public boolean recycle() {
            return false;
        }

        @Override
        public boolean isRecycled() {
            return false;
        }

        @Override
        public String getId() {
            return "empty_id";
        }
    };
}
