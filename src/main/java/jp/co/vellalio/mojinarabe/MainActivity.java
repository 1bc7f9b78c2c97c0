/*
 * Launcher activity that builds a landscape engine with an 800-wide camera, opens on the title
 * screen and serves every screen through the MultiSceneActivity calls. Scenes are listed by
 * appendScene and shown by refreshRunningScene, and backToInitial discards them all for a fresh
 * title. Calls that touch Android views (toasts, the ad slot) are posted to the UI thread. Hint
 * files are fetched on a worker thread that reports through a DownloadListener, and speech goes
 * through one TextToSpeech made in onCreate. onSetContentView must have run before any ad-slot
 * call, because it fills mAdView and mAdParent. Key events reach the running scene before the
 * activity's default handling.
 */
package jp.co.vellalio.mojinarabe;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.andengine.audio.music.Music;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;

/**
 * The start: the launcher activity. It runs the title screen and gives the screens the ad slot (a
 * plain view standing in for the banner), toasts, music, speech and hint downloads.
 */
public class MainActivity extends MultiSceneActivity {
	/**
	 * Same width as the one KeyListenScene centres against, so the two must change together.
	 */
	private static final int CAMERA_WIDTH = 800;

	private Font mFont;
	private Music mMusic;//再生中のシーンの音楽
	private Toast mToast;
	private TextToSpeech mTts;
	private View mAdView;//広告枠
	/**
	 * Kept apart from mAdView because the view's own getParent() is null once it has been removed,
	 * and the view must go back into the same parent.
	 */
	private ViewGroup mAdParent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set-up is asynchronous, and the Japanese language is applied only when the engine
		// reports SUCCESS; on failure no language is set.
		mTts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					mTts.setLanguage(Locale.JAPANESE);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Releases the speech engine before the activity is torn down.
		mTts.shutdown();
		super.onDestroy();
	}

	@Override
	public EngineOptions onCreateEngineOptions() {
		// The camera is 800 wide and as high as the screen's short side scaled to that width, as
		// the screens compute it.
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		// Integer arithmetic, so the height is truncated: on 1920 by 1080 it gives 1080 * 800 /
		// 1920 = 450, and on 800 by 480 it gives 480.
		int height = Math.min(size.x, size.y) * CAMERA_WIDTH / Math.max(size.x, size.y);
		return new EngineOptions(true, ScreenOrientation.LANDSCAPE_FIXED,
				new RatioResolutionPolicy(CAMERA_WIDTH, height), new Camera(0, 0, CAMERA_WIDTH, height));
	}

	@Override
	protected void onSetContentView() {
		super.onSetContentView();
		// The ad_view and its parent are looked up once here; every later ad-slot method
		// dereferences them.
		mAdView = findViewById(R.id.ad_view);
		mAdParent = (ViewGroup) mAdView.getParent();
	}

	@Override
	protected void onCreateResources() {
		super.onCreateResources();
		// A 1024 by 1024 atlas for bold 64 px glyphs, shared by all screens through getFont(); it
		// must be loaded before any Text draws with it.
		mFont = FontFactory.create(getFontManager(), getTextureManager(), 1024, 1024, Typeface.DEFAULT_BOLD, 64);
		mFont.load();
	}

	@Override
	protected Scene onCreateScene() {
		// Also added to the scene list, so that the list's first entry is the scene that is
		// running.
		KeyListenScene scene = new TitleScene(this);
		appendScene(scene);
		return scene;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.main;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.render_view;
	}

	@Override
	public void appendScene(KeyListenScene scene) {
		// Only records the scene; it becomes visible once refreshRunningScene is called.
		getSceneArray().add(scene);
	}

	@Override
	public void refreshRunningScene(KeyListenScene scene) {
		mEngine.setScene(scene);
	}

	@Override
	public void backToInitial() {
		// The textures are reset before the new TitleScene is built, so the title creates its
		// regions after the reset, and the ad view is put back in case a game had removed it.
		getSceneArray().clear();
		ResourceUtil.getInstance(this).resetAllTexture();
		BackRemovedTempAdView();
		KeyListenScene scene = new TitleScene(this);
		appendScene(scene);
		refreshRunningScene(scene);
	}

	@Override
	public void FreeSprite(IEntity entity) {
		// Detached first so the parent no longer holds an entity that has been disposed.
		entity.detachSelf();
		entity.dispose();
	}

	@Override
	public void setMusic(Music music) {
		// Only remembered for onPause and onResume; null means there is nothing to pause.
		mMusic = music;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mMusic != null && mMusic.isPlaying()) {
			mMusic.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Plays any music that has been set and is not playing, including music a scene may have
		// stopped itself.
		if (mMusic != null && !mMusic.isPlaying()) {
			mMusic.play();
		}
	}

	@Override
	public void gameToast(final String TXT) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Toasts must be made on the UI thread; only the latest is kept, so
				// gameToastCancel can cancel only that one.
				mToast = Toast.makeText(MainActivity.this, TXT, Toast.LENGTH_SHORT);
				mToast.show();
			}
		});
	}

	@Override
	public void gameToastCancel() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Null until the first toast has been shown.
				if (mToast != null) {
					mToast.cancel();
				}
			}
		});
	}

	@Override
	public void InvisibleAdView() {
		setAdView(View.INVISIBLE, -1);
	}

	@Override
	public void VisibleAdView() {
		setAdView(View.VISIBLE, -1);
	}

	@Override
	public void SetAdViewCenterButtom() {
		setAdView(-1, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	}

	@Override
	public void SetAdViewRightTop() {
		setAdView(-1, Gravity.TOP | Gravity.RIGHT);
	}

	//広告枠の表示と位置を変える(-1 はそのまま)
	private void setAdView(final int visibility, final int gravity) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (visibility != -1) {
					mAdView.setVisibility(visibility);
				}
				if (gravity != -1) {
					// The cast assumes the ad view sits in a FrameLayout; the params are set again
					// so that the new gravity triggers a layout.
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mAdView.getLayoutParams();
					params.gravity = gravity;
					mAdView.setLayoutParams(params);
				}
			}
		});
	}

	@Override
	public void RemoveTempAdView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// After this the view has no parent until BackRemovedTempAdView adds it back into
				// mAdParent.
				mAdParent.removeView(mAdView);
			}
		});
	}

	@Override
	public void BackRemovedTempAdView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The check keeps a second call from adding the view twice, which addView rejects
				// with an exception when the child already has a parent.
				if (mAdView.getParent() == null) {
					mAdParent.addView(mAdView);
				}
			}
		});
	}

	@Override
	public void YoutubeIntent() {
		// Opens the address stored in the url_youtube string with whatever app handles
		// ACTION_VIEW.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_youtube))));
	}

	//ヒントサーバーからファイルを取得し、アプリのファイルとして保存する
	@Override
	public void StartDownloadfile(final String fileName, final DownloadListener listener) {
		// Network I/O has to stay off the main thread; the listener is therefore called on this
		// worker thread, not the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					// The file name is appended to the url_hint string; connecting and every
					// single read each give up after 5000 ms.
					HttpURLConnection http = (HttpURLConnection) new URL(getString(R.string.url_hint) + fileName).openConnection();
					http.setConnectTimeout(5000);
					http.setReadTimeout(5000);
					// Both streams are closed before the finally block disconnects; getInputStream
					// throws an IOException for an HTTP error status, so no file is opened then.
					try (InputStream in = http.getInputStream(); OutputStream out = openFileOutput(fileName, MODE_PRIVATE)) {
						byte[] buf = new byte[4096];
						int n;
						while ((n = in.read(buf)) > 0) {
							out.write(buf, 0, n);
						}
					} finally {
						http.disconnect();
					}
					// Reached only after the whole body has been copied and both streams have
					// closed without error.
					ok = true;
				} catch (IOException e) {
					// A fetch that breaks off midway would leave a partial file, so any
					// IOException removes it and the listener is told false.
					deleteFile(fileName);
				}
				listener.finDownload(ok, fileName);
			}
		}).start();
	}

	@Override
	public void speechText(String text, UtteranceProgressListener listener) {
		// The listener is replaced on every call; QUEUE_FLUSH cuts off anything still being
		// spoken, and the text doubles as the utterance id the listener receives.
		mTts.setOnUtteranceProgressListener(listener);
		mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
	}

	@Override
	public MediaPlayer getMediaPlayerFromAssetFile(String fileName) {
		// Returns a prepared player that the caller owns and must release, or null after releasing
		// it when the asset cannot be opened or prepared.
		MediaPlayer mp = new MediaPlayer();
		try (AssetFileDescriptor afd = getAssets().openFd(fileName)) {
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			mp.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			mp.release();
			return null;
		}
		return mp;
	}

	@Override
	public Font getFont() {
		return mFont;
	}

	//実行中のシーンに先にキーイベントを渡す
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Scene scene = mEngine.getScene();
		// When the scene consumes the event, the activity's default handling (such as Back closing
		// the activity) is skipped.
		if (scene instanceof KeyListenScene && ((KeyListenScene) scene).dispatchKeyEvent(event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
