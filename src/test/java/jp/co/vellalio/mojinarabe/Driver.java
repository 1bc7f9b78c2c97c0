package jp.co.vellalio.mojinarabe;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.Text;
import org.robolectric.Robolectric;

/** Drives MainActivity as a player would: touches on the engine's view, keys, and time. */
class Driver {
	final MainActivity activity;
	private final View view;

	Driver() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		view = activity.findViewById(R.id.render_view);
	}

	Scene scene() {
		return activity.getEngine().getScene();
	}

	/** Runs the main looper (and so the engine) for ms of game time. */
	void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the game until the condition holds, letting Timer and worker threads run in real time. */
	void until(BooleanSupplier condition, long gameMs) {
		for (long t = 0; t < gameMs; t += 50) {
			if (condition.getAsBoolean()) {
				return;
			}
			idle(50);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("condition not met in " + gameMs + " ms of game time");
		}
	}

	void touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[i * 2];
			coords[i].y = xy[i * 2 + 1];
		}
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(20);
	}

	void tap(IEntity e) {
		float[] c = e.convertLocalToSceneCoordinates(e.getWidth() / 2, e.getHeight() / 2);
		tap(c[0], c[1]);
	}

	void drag(float fromX, float fromY, float toX, float toY) {
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10);
		}
		touch(MotionEvent.ACTION_UP, toX, toY);
		idle(20);
	}

	void key(int action, int keyCode) {
		activity.dispatchKeyEvent(new android.view.KeyEvent(action, keyCode));
	}

	void back() {
		key(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
		key(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK);
	}

	/** Every entity of the given type below the entity, depth first. */
	static <T> List<T> all(IEntity root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (int i = 0; i < root.getChildCount(); i++) {
			IEntity child = root.getChildByIndex(i);
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			found.addAll(all(child, type));
		}
		return found;
	}

	/** The first entity of the given type and tag below the entity, or null. */
	static <T extends IEntity> T tagged(IEntity root, Class<T> type, int tag) {
		for (T e : all(root, type)) {
			if (e.getTag() == tag) {
				return e;
			}
		}
		return null;
	}

	/** The entity whose Text child reads text (a button's label), or the Text itself. */
	IEntity find(String text) {
		for (Text t : all(scene(), Text.class)) {
			if (t.getText().toString().equals(text)) {
				return t.getParent() instanceof Scene ? t : t.getParent();
			}
		}
		return null;
	}

	boolean shows(String text) {
		return find(text) != null;
	}

	/** A private field of the project's own code, read as the program holds it. */
	static Object field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	org.andengine.audio.music.Music music() {
		return (org.andengine.audio.music.Music) field(activity, "mMusic");
	}

	String str(int id, Object... args) {
		return activity.getString(id, args);
	}
}
