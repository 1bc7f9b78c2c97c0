/*
 * A process-wide cache that turns image assets into AndEngine textures and sprites. Each loader
 * first looks up the file name in a region pool. On a miss it reads only the image's bounds, sizes
 * a texture atlas to powers of two, loads the image into it and stores the region, so later calls
 * reuse it under a new sprite. Atlases are pooled so that resetAllTexture can unload them all and
 * drop the singleton, after which getInstance builds a fresh one. Every sprite returned gets
 * standard alpha blending.
 */
package jp.co.vellalio.mojinarabe;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.debug.Debug;

public class ResourceUtil {

  /**
   * The singleton; both reset methods set it to null, so the next getInstance call starts with
   * empty pools.
   */
  private static ResourceUtil self;
  /**
   * Static, and assigned only when a new instance is created, so it keeps the activity passed on
   * the first call after each reset.
   */
  private static BaseGameActivity gameActivity;

  /**
   * Keyed by asset file name and shared by getTexureRegion, getSprite, getMojiSprite and
   * getButtonSprite, so a name loaded by one of them is reused by the others.
   */
  private HashMap<String, ITextureRegion> textureRegionPool;
  /**
   * Filled only by getAnimatedSprite; a cached entry keeps the column and row counts it was first
   * built with.
   */
  private HashMap<String, TiledTextureRegion> tiledTextureRegionPool;
  /**
   * One atlas per single image, kept so that resetAllTexture can unload it.
   */
  private List<BitmapTextureAtlas> btaPool;
  /**
   * Buildable atlases from getButtonSprite, each holding both a normal and a pressed image.
   */
  private List<BuildableBitmapTextureAtlas> bbtaPool;

  private ResourceUtil() {
    if (textureRegionPool == null) {
      textureRegionPool = new HashMap<String, ITextureRegion>();
    }
    if (tiledTextureRegionPool == null) {
      tiledTextureRegionPool = new HashMap<String, TiledTextureRegion>();
    }
    if (btaPool == null) {
      btaPool = new ArrayList<BitmapTextureAtlas>();
    }
    if (bbtaPool == null) {
      bbtaPool = new ArrayList<BuildableBitmapTextureAtlas>();
    }
  }

  /**
   * Later calls return the existing instance and ignore their argument. Setting the asset base
   * path to "gfx/" makes the createFromAsset calls below resolve bare file names under that
   * folder.
   */
  public static ResourceUtil getInstance(BaseGameActivity gameActivity) {
    if (self == null) {
      self = new ResourceUtil();
      ResourceUtil.gameActivity = gameActivity;
      BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
    }
    return self;
  }

  public ITextureRegion getTexureRegion(String fileName) {
    ITextureRegion btr;
    // A cache hit returns the same region object that earlier callers received.
    if (textureRegionPool.containsKey(fileName)) {
      btr = textureRegionPool.get(fileName);
    } else {
      InputStream is = null;
      try {
        is = gameActivity.getResources().getAssets().open(gameActivity.getString(R.string.asset_gfx) + fileName);
      } catch (IOException e) {
        e.printStackTrace();
      }
      BitmapFactory.Options options = new BitmapFactory.Options();
      // With inJustDecodeBounds set, only the width and height are read into options and no bitmap
      // is allocated.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(is, null, options);
      try {
        if (is != null) is.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      // Each image gets its own atlas, padded to powers of two of at least 64; for example, a
      // 100x40 image gets a 128x64 atlas.
      BitmapTextureAtlas bta = new BitmapTextureAtlas(gameActivity.getTextureManager(), getTwoPowerSize(options.outWidth), getTwoPowerSize(options.outHeight), TextureOptions.BILINEAR_PREMULTIPLYALPHA);
      btaPool.add(bta);
      gameActivity.getEngine().getTextureManager().loadTexture(bta);
      // The region sits at the atlas's top-left corner, at 0,0.
      btr = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bta, gameActivity, fileName, 0, 0);
      textureRegionPool.put(fileName, btr);
    }
    return btr;
  }

  public Sprite getSprite(String fileName) {
    Sprite s;
    // On a hit only a new Sprite is built, and its texture is shared with earlier sprites of the
    // same file.
    if (textureRegionPool.containsKey(fileName)) {
      s = new Sprite(0, 0, textureRegionPool.get(fileName), gameActivity.getVertexBufferObjectManager());
      s.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

    } else {
      InputStream is = null;
      try {
        is = gameActivity.getResources().getAssets().open(gameActivity.getString(R.string.asset_gfx) + fileName);
      } catch (IOException e) {
        e.printStackTrace();
      }
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(is, null, options);
      try {
        if (is != null) is.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      BitmapTextureAtlas bta = new BitmapTextureAtlas(gameActivity.getTextureManager(), getTwoPowerSize(options.outWidth), getTwoPowerSize(options.outHeight), TextureOptions.BILINEAR_PREMULTIPLYALPHA);
      btaPool.add(bta);
      gameActivity.getEngine().getTextureManager().loadTexture(bta);
      ITextureRegion btr = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bta, gameActivity, fileName, 0, 0);
      s = new Sprite(0, 0, btr, gameActivity.getVertexBufferObjectManager());
      s.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
      // Caching the region here lets the next getSprite or getTexureRegion for this name skip the
      // asset read.
      textureRegionPool.put(fileName, btr);
    }
    return s;
  }

  /**
   * Places the given sprite 10 pixels in from the top-left of the hint_waku.png frame and returns
   * the frame as its parent, so moving or detaching the frame carries the hint with it.
   */
  public Sprite getHintSprite(Sprite hint_sprite) {
	    Sprite waku = getSprite("hint_waku.png");
	    hint_sprite.setPosition(10, 10);
	    waku.attachChild(hint_sprite);
		return waku;
  }


  /**
   * Follows the same steps as getSprite but builds a MojiSprite; the bounds are read from the
   * literal "gfx/" path rather than from the asset_gfx string resource.
   */
  public MojiSprite getMojiSprite(String fileName) {
    MojiSprite s;
    if (textureRegionPool.containsKey(fileName)) {
      s = new MojiSprite(0, 0, textureRegionPool.get(fileName), gameActivity.getVertexBufferObjectManager());
      s.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

    } else {
      InputStream is = null;
      try {
        is = gameActivity.getResources().getAssets().open("gfx/" + fileName);
      } catch (IOException e) {
        e.printStackTrace();
      }
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(is, null, options);
      try {
        if (is != null) is.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      BitmapTextureAtlas bta = new BitmapTextureAtlas(gameActivity.getTextureManager(), getTwoPowerSize(options.outWidth), getTwoPowerSize(options.outHeight), TextureOptions.BILINEAR_PREMULTIPLYALPHA);
      btaPool.add(bta);
      gameActivity.getEngine().getTextureManager().loadTexture(bta);
      ITextureRegion btr = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bta, gameActivity, fileName, 0, 0);
      s = new MojiSprite(0, 0, btr, gameActivity.getVertexBufferObjectManager());
      s.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
      textureRegionPool.put(fileName, btr);
    }
    return s;
  }

  /**
   * On a cache hit, column and row are ignored and the first tiling of that file is reused.
   */
  public AnimatedSprite getAnimatedSprite(String fileName, int column, int row) {
    AnimatedSprite s;
    if (tiledTextureRegionPool.containsKey(fileName)) {
      s = new AnimatedSprite(0, 0, tiledTextureRegionPool.get(fileName), gameActivity.getVertexBufferObjectManager());
      s.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

    } else {
      InputStream is = null;
      try {
        is = gameActivity.getResources().getAssets().open(gameActivity.getString(R.string.asset_gfx) + fileName);
      } catch (IOException e) {
        e.printStackTrace();
      }
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(is, null, options);
      try {
        if (is != null) is.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      BitmapTextureAtlas bta = new BitmapTextureAtlas(gameActivity.getTextureManager(), getTwoPowerSize(options.outWidth), getTwoPowerSize(options.outHeight), TextureOptions.BILINEAR_PREMULTIPLYALPHA);
      btaPool.add(bta);
      gameActivity.getTextureManager().loadTexture(bta);
      // The atlas is split into column by row tiles, starting at its top-left corner.
      TiledTextureRegion ttr = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(bta, gameActivity, fileName, 0, 0, column, row);
      s = new AnimatedSprite(0, 0, ttr, gameActivity.getVertexBufferObjectManager());
      s.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
      tiledTextureRegionPool.put(fileName, ttr);
    }
    return s;
  }

  public ButtonSprite getButtonSprite(String normal, String pressed) {
    ButtonSprite s;
    // The cache is used only if both names are already pooled; otherwise both images are loaded
    // again into a new atlas.
    if (textureRegionPool.containsKey(normal) && textureRegionPool.containsKey(pressed)) {
      s = new ButtonSprite(0, 0, textureRegionPool.get(normal), textureRegionPool.get(pressed), gameActivity.getVertexBufferObjectManager());
      s.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

    } else {
      InputStream is = null;
      try {
        is = gameActivity.getResources().getAssets().open(gameActivity.getString(R.string.asset_gfx) + normal);
      } catch (IOException e) {
        e.printStackTrace();
      }
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(is, null, options);
      try {
        if (is != null) is.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      // The width is doubled so the normal and pressed images fit side by side, and only the
      // normal image's bounds are read; for example, a 120x50 normal image gives a 256x64 atlas.
      BuildableBitmapTextureAtlas bta = new BuildableBitmapTextureAtlas(gameActivity.getTextureManager(), getTwoPowerSize(options.outWidth * 2), getTwoPowerSize(options.outHeight));
      bbtaPool.add(bta);
      ITextureRegion trNormal = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bta, gameActivity, normal);
      ITextureRegion trPressed = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bta, gameActivity, pressed);
      try {
        // BlackPawn packs both sources with zero border and spacing before the atlas is loaded; if
        // packing fails, the exception is logged and the method continues.
        bta.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
        bta.load();
      } catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
        Debug.e(e);
      }
      textureRegionPool.put(normal, trNormal);
      textureRegionPool.put(pressed, trPressed);
      s = new ButtonSprite(0, 0, trNormal, trPressed, gameActivity.getVertexBufferObjectManager());
      s.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }
    return s;
  }

  /**
   * Unloads and clears every pooled atlas, empties both region caches and nulls self, so
   * getInstance creates a new instance on its next call; this instance is left holding new, empty
   * pools.
   */
  public void resetAllTexture() {
	  if (btaPool.size() > 0) {
		  for (int i = 0; i < btaPool.size(); i++) {
			  BitmapTextureAtlas b = btaPool.get(i);
			  b.unload();
			  b.clearTextureAtlasSources();
		  }
	  }
	  btaPool.clear();
	  if (bbtaPool.size() > 0) {
		  for (int i = 0; i < bbtaPool.size(); i++) {
			  BuildableBitmapTextureAtlas b = bbtaPool.get(i);
			  b.unload();
			  b.clearTextureAtlasSources();
		  }
	  }
	  bbtaPool.clear();
	  self = null;
	  textureRegionPool.clear();
	  tiledTextureRegionPool.clear();
	  btaPool = null;
	  bbtaPool = null;
	  btaPool = new ArrayList<BitmapTextureAtlas>();
	  bbtaPool = new ArrayList<BuildableBitmapTextureAtlas>();
	  textureRegionPool = null;
	  tiledTextureRegionPool = null;
	  textureRegionPool = new HashMap<String, ITextureRegion>();
	  tiledTextureRegionPool = new HashMap<String, TiledTextureRegion>();
	  System.gc();
  }

  /**
   * Unlike resetAllTexture, this does not unload atlases, and btaPool and bbtaPool keep their
   * entries; only the region caches and the singleton are dropped.
   */
  public void resetAllTexturePause() {
	  self = null;
	  textureRegionPool.clear();
	  tiledTextureRegionPool.clear();
	  textureRegionPool = null;
	  tiledTextureRegionPool = null;
	  textureRegionPool = new HashMap<String, ITextureRegion>();
	  tiledTextureRegionPool = new HashMap<String, TiledTextureRegion>();
	  System.gc();
  }

  /**
   * Returns the smallest power of two that is at least 64 and strictly above size, so because of
   * the +1 an exact power moves up: 63 gives 64, 64 gives 128 and 100 gives 128.
   */
  public int getTwoPowerSize(float size) {
    int value = (int) (1 + size);
    int pow2value = 64;
    while (pow2value < value) {
      pow2value = pow2value * 2;
    }
    return pow2value;
  }
}
