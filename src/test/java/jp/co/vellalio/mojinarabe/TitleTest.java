/*
 * Checks the title screen after start. After 7000 ms five MojiSprite tiles sit at x = 70 to 590,
 * 130 apart, with the start and ranking labels and four buttons. A visible ad view is centred at
 * the bottom, and the music plays unless the stored setting is off. The back key pressed twice
 * finishes the activity, and the button tagged 4 opens the YouTube page.
 */
package jp.co.vellalio.mojinarabe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import org.andengine.entity.sprite.ButtonSprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class TitleTest {

	@Test
	public void startShowsTitleWithTilesButtonsAdAndMusic() {
		Driver d = new Driver();
		TitleScene title = (TitleScene) d.scene();
		// 7000 ms lets the falling tiles land before their positions are read.
		d.idle(7000);
		// The five tiles have landed in a row at the top.
		java.util.List<MojiSprite> tiles = Driver.all(title, MojiSprite.class);
		assertEquals(5, tiles.size());
		float[] xs = {70f, 200f, 330f, 460f, 590f};
		for (int i = 0; i < 5; i++) {
			// Allows 0.01 of float error on each x.
			assertEquals(xs[i], tiles.get(i).getX(), 0.01f);
		}
		assertTrue(d.shows(d.str(R.string.GameStart_msg)));
		assertTrue(d.shows(d.str(R.string.Ranking_msg)));
		assertEquals(4, Driver.all(title, ButtonSprite.class).size());
		View ad = d.activity.findViewById(R.id.ad_view);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) ad.getLayoutParams()).gravity);
		assertTrue(d.music().isPlaying());
	}

	@Test
	public void musicSettingOffKeepsTitleSilent() {
		// Stored before the Driver starts the app, so the title reads it when it is built.
		new SettingManager(org.robolectric.RuntimeEnvironment.getApplication()).setMusicSetting(false);
		Driver d = new Driver();
		d.idle(100);
		TitleScene title = (TitleScene) d.scene();
		assertFalse(((org.andengine.audio.music.Music) Driver.field(title, "bgm_Music")).isPlaying());
	}

	@Test
	public void backOnceToastsBackTwiceCloses() {
		Driver d = new Driver();
		d.idle(100);
		d.back();
		d.idle(100);
		// The first back key only toasts and keeps the activity open.
		assertEquals(d.str(R.string.FinishApp_msg), ShadowToast.getTextOfLatestToast());
		assertFalse(d.activity.isFinishing());
		// The track is taken before the second back key so it can be checked after the activity
		// finishes.
		org.andengine.audio.music.Music music = d.music();
		d.back();
		assertTrue(d.activity.isFinishing());
		assertFalse(music.isPlaying());
	}

	@Test
	public void youtubeIconOpensThePage() {
		Driver d = new Driver();
		d.idle(7000);
		for (ButtonSprite b : Driver.all(d.scene(), ButtonSprite.class)) {
			// Tag 4 is the YouTube button; the loop taps it wherever it sits in the child list.
			if (b.getTag() == 4) {
				d.tap(b);
			}
		}
		Intent intent = shadowOf(d.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(d.str(R.string.url_youtube), intent.getDataString());
	}
}
