// Stand-in for AndEngine (no engine or renderer here): keeps a text's horizontal alignment.
package org.andengine.entity.text;

import org.andengine.util.HorizontalAlign;

public class TextOptions {
    private final HorizontalAlign mHorizontalAlign;

    public TextOptions(HorizontalAlign horizontalAlign) {
        mHorizontalAlign = horizontalAlign;
    }

    public HorizontalAlign getHorizontalAlign() {
        return mHorizontalAlign;
    }
}
