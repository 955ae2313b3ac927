/*
 * A DividerDecoration whose only change is that spacesEdges returns true, created only through its
 * own Builder.
 */
package com.zalmefen.connect.customviews;

import android.content.Context;

/**
 * The same gap as DividerDecoration, also before the first item and after the last one.
 */
public class SpacingDecoration extends DividerDecoration {

    private SpacingDecoration(Builder builder) {
        super(builder);
    }

    @Override
    protected boolean spacesEdges() {
        return true;
    }

    public static class Builder extends DividerDecoration.Builder {

        public Builder(Context context) {
            super(context);
        }

        /**
         * Returns this subclass, so build() on this Builder gives a SpacingDecoration without a
         * cast; the constructor is private, so this is the only way to make one.
         */
        @Override
        public SpacingDecoration build() {
            return new SpacingDecoration(this);
        }
    }
}
