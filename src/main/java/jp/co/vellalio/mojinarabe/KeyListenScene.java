package jp.co.vellalio.mojinarabe;

import android.view.KeyEvent;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;

/**
 * Base of every screen: keeps the activity, prepares the screen's sounds and music before the
 * screen's own init(), and receives the key events that MainActivity hands on.
 */
public abstract class KeyListenScene extends Scene {
	private static final int CAMERA_WIDTH = 800;

	private MultiSceneActivity baseActivity;

	public KeyListenScene(MultiSceneActivity baseActivity) {
		super();
		this.baseActivity = baseActivity;
		prepareSoundAndMusic();
	}

	public MultiSceneActivity getBaseActivity() {
		return baseActivity;
	}

	public abstract void init();

	public abstract void prepareSoundAndMusic();

	public abstract boolean dispatchKeyEvent(KeyEvent e);

	//横中央に配置する
	public void placeToCenterX(IEntity entity, float y) {
		entity.setPosition(CAMERA_WIDTH / 2 - entity.getWidth() / 2, y);
	}
}
