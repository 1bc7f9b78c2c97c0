// Stand-in for AndEngine (no engine or renderer here): an image file's size, read from the file's header.
package org.andengine.opengl.texture.atlas.bitmap.source;

import android.graphics.BitmapFactory;

import java.io.File;

public class FileBitmapTextureAtlasSource implements IBitmapTextureAtlasSource {
    private final int mWidth;
    private final int mHeight;

    private FileBitmapTextureAtlasSource(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /** An unreadable file gives a 0x0 source. */
    public static FileBitmapTextureAtlasSource create(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return new FileBitmapTextureAtlasSource(Math.max(0, options.outWidth), Math.max(0, options.outHeight));
    }

    @Override
    public int getTextureWidth() {
        return mWidth;
    }

    @Override
    public int getTextureHeight() {
        return mHeight;
    }
}
