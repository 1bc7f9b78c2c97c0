// Stand-in for AndEngine (no engine or renderer here): a typeface and size kept in an anti-aliased Paint that measures text.
package org.andengine.opengl.font;

import android.graphics.Paint;
import android.graphics.Typeface;

public class Font {
    private final Paint mPaint;

    public Font(Typeface typeface, float size) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTypeface(typeface);
        mPaint.setTextSize(size);
    }

    /** Descent minus ascent of the Paint's font metrics. */
    public float getLineHeight() {
        synchronized (mPaint) {
            Paint.FontMetrics metrics = mPaint.getFontMetrics();
            return metrics.descent - metrics.ascent;
        }
    }

    public float measureText(CharSequence text) {
        synchronized (mPaint) {
            return mPaint.measureText(text, 0, text.length());
        }
    }

    /** Nothing is uploaded, so load and unload keep nothing. */
    public void load() {
    }

    public void unload() {
    }
}
