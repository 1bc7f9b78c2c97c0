// Stand-in for AndEngine (no engine or renderer here): an entity holding a string, sized by the font's Paint, within a fixed character capacity.
package org.andengine.entity.text;

import org.andengine.entity.Entity;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Text extends Entity {
    private final Font mFont;
    private final int mCharactersMaximum;
    private volatile CharSequence mText;

    /** Throws IllegalArgumentException if the text is longer than maxCharacters. */
    public Text(float x, float y, Font font, CharSequence text, int maxCharacters,
            TextOptions textOptions, VertexBufferObjectManager vertexBufferObjectManager) {
        super(x, y);
        mFont = font;
        mCharactersMaximum = maxCharacters;
        setText(text);
    }

    public CharSequence getText() {
        return mText;
    }

    /** Throws IllegalArgumentException if the text is longer than the capacity given at creation. */
    public void setText(CharSequence text) {
        if (text.length() > mCharactersMaximum) {
            throw new IllegalArgumentException("Text '" + text + "' has " + text.length()
                    + " characters, more than the capacity of " + mCharactersMaximum);
        }
        mText = text;
        setSize(mFont.measureText(text), mFont.getLineHeight());
    }
}
