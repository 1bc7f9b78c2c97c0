// Stand-in for AndEngine (no engine or renderer here): a text's options; nothing is laid out, so it keeps nothing.
package org.andengine.entity.text;

import org.andengine.util.HorizontalAlign;

public class TextOptions {
    public TextOptions(HorizontalAlign horizontalAlign) {
    }
}
