// Stand-in for AndEngine (no engine or renderer here): a text's horizontal alignment.
package org.andengine.util;

public enum HorizontalAlign {
    LEFT,
    CENTER,
    RIGHT
}
