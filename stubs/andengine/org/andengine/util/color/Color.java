// Stand-in for AndEngine (no engine or renderer here): an unchangeable red, green, blue and alpha, each 0 to 1.
package org.andengine.util.color;

public final class Color {
    public static final Color WHITE = new Color(1, 1, 1);
    public static final Color BLACK = new Color(0, 0, 0);
    public static final Color RED = new Color(1, 0, 0);
    public static final Color GREEN = new Color(0, 1, 0);
    public static final Color BLUE = new Color(0, 0, 1);
    public static final Color YELLOW = new Color(1, 1, 0);
    public static final Color CYAN = new Color(0, 1, 1);
    public static final Color PINK = new Color(1, 0.5f, 0.5f);

    private final float mRed;
    private final float mGreen;
    private final float mBlue;
    private final float mAlpha;

    public Color(float red, float green, float blue) {
        this(red, green, blue, 1);
    }

    public Color(float red, float green, float blue, float alpha) {
        mRed = red;
        mGreen = green;
        mBlue = blue;
        mAlpha = alpha;
    }

    public float getRed() {
        return mRed;
    }

    public float getGreen() {
        return mGreen;
    }

    public float getBlue() {
        return mBlue;
    }

    public float getAlpha() {
        return mAlpha;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Color)) {
            return false;
        }
        Color color = (Color) other;
        return Float.compare(mRed, color.mRed) == 0 && Float.compare(mGreen, color.mGreen) == 0
                && Float.compare(mBlue, color.mBlue) == 0 && Float.compare(mAlpha, color.mAlpha) == 0;
    }

    @Override
    public int hashCode() {
        int hash = Float.floatToIntBits(mRed);
        hash = 31 * hash + Float.floatToIntBits(mGreen);
        hash = 31 * hash + Float.floatToIntBits(mBlue);
        return 31 * hash + Float.floatToIntBits(mAlpha);
    }

    @Override
    public String toString() {
        return "Color[" + mRed + ", " + mGreen + ", " + mBlue + ", " + mAlpha + "]";
    }
}
