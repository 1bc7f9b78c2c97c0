/*
 * Abstract AndEngine layout activity that, when resources are created, takes the shared
 * ResourceUtil instance and starts an empty scene list. It declares the services its subclasses
 * must supply: scene switching, ad placement, toasts, downloads, speech, media playback and a
 * font.
 */
package jp.co.vellalio.mojinarabe;

import android.media.MediaPlayer;
import android.speech.tts.UtteranceProgressListener;

import java.util.ArrayList;

import org.andengine.audio.music.Music;
import org.andengine.entity.IEntity;
import org.andengine.opengl.font.Font;
import org.andengine.ui.activity.SimpleLayoutGameActivity;

public abstract class MultiSceneActivity extends SimpleLayoutGameActivity {
  private ResourceUtil mResourceUtil;
  private ArrayList<KeyListenScene> mSceneArray;

  /**
   * A subclass that overrides this must call super before using getResourceUtil or getSceneArray,
   * since both fields stay null until this runs.
   */
  @Override
  protected void onCreateResources() {
    mResourceUtil = ResourceUtil.getInstance(this);
    mSceneArray = new ArrayList<KeyListenScene>();
  }

  public ResourceUtil getResourceUtil() {
    return mResourceUtil;
  }

  /**
   * Returns the field itself, so adding or removing scenes through it changes the activity's own
   * list.
   */
  public ArrayList<KeyListenScene> getSceneArray() {
    return mSceneArray;
  }

  public abstract void appendScene(KeyListenScene scene);

  public abstract void refreshRunningScene(KeyListenScene scene);

  public abstract void backToInitial();

  public abstract void FreeSprite(IEntity entity);

  public abstract void setMusic(Music music);

  public abstract void gameToast(String TXT);

  public abstract void gameToastCancel();

  public abstract void InvisibleAdView();

  public abstract void VisibleAdView();

  public abstract void SetAdViewCenterButtom();

  public abstract void SetAdViewRightTop();

  public abstract void YoutubeIntent();

  public abstract void RemoveTempAdView();

  public abstract void BackRemovedTempAdView();

  public abstract void StartDownloadfile(String url, final DownloadListener listener);

  public abstract void speechText(String text, UtteranceProgressListener listener);

  public abstract MediaPlayer getMediaPlayerFromAssetFile(String fileName);

  public abstract Font getFont();
}
