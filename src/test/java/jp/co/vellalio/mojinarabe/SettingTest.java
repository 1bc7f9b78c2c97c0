/*
 * Drives the settings screen, opened from the title's icon tagged 3. The music switch (tag 100)
 * and ranking switch (tag 101) use tile 0 for on and 1 for off, and each tap is stored right away.
 * The title music follows the music setting when the screen returns. The nickname field edits only
 * while ranking is on and otherwise shows a notice. The credit button (tag 2) opens a web page on
 * yes. The dust button (tag 3 on this screen) clears scores and settings, then rebuilds the
 * screen. Dialog buttons are clicked through Robolectric shadows, and then the main looper is
 * idled.
 */
package jp.co.vellalio.mojinarabe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.andengine.audio.music.Music;
import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SettingTest {

	/** Taps the title's setting icon and waits for the settings screen. */
	private static SettingScene openSettings(Driver d) {
		// Idles 100 ms so the title scene and its buttons exist before the tap.
		d.idle(100);
		d.tap(Driver.tagged(d.scene(), ButtonSprite.class, 3));
		d.until(() -> d.scene() instanceof SettingScene, 60000);
		return (SettingScene) d.scene();
	}

	private static String label(IEntity e) {
		// Each switch or field shows its text as its first child.
		return ((Text) e.getChildByIndex(0)).getText().toString();
	}

	private static AlertDialog press(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		// Runs the work the click posted to the main looper before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private static SettingManager sm() {
		// A fresh manager on each call, so asserts see stored values.
		return new SettingManager(RuntimeEnvironment.getApplication());
	}

	@Test
	public void switchesPersistAndTitleMusicFollows() {
		Driver d = new Driver();
		SettingScene s = openSettings(d);
		TiledSprite music = Driver.tagged(s, TiledSprite.class, 100);
		TiledSprite ranking = Driver.tagged(s, TiledSprite.class, 101);
		TiledSprite nick = (TiledSprite) d.find(d.str(R.string.NoName_msg));
		// Defaults are music on (0), ranking off (1) and the nickname field disabled (1).
		assertEquals(0, music.getCurrentTileIndex());
		assertEquals(1, ranking.getCurrentTileIndex());
		assertEquals(1, nick.getCurrentTileIndex());

		d.tap(music);
		d.tap(ranking);
		assertEquals(1, music.getCurrentTileIndex());
		assertEquals(d.str(R.string.OFF_msg), label(music));
		assertEquals(0, ranking.getCurrentTileIndex());
		assertEquals(d.str(R.string.ON_msg), label(ranking));
		// Turning ranking on enables the nickname field, whose tile goes to 0.
		assertEquals(0, nick.getCurrentTileIndex());
		assertFalse(sm().getMusicSetting());
		assertTrue(sm().getRankingSetting());

		d.tap(d.find(d.str(R.string.Back_btn_msg)));
		assertTrue(d.scene() instanceof TitleScene);
		// The title's music field is read by reflection; it stays silent because music was
		// switched off.
		assertFalse(((Music) Driver.field(d.scene(), "bgm_Music")).isPlaying());

		// The switches come back as stored; music on again, then the back key.
		s = openSettings(d);
		music = Driver.tagged(s, TiledSprite.class, 100);
		assertEquals(1, music.getCurrentTileIndex());
		assertEquals(0, Driver.tagged(s, TiledSprite.class, 101).getCurrentTileIndex());
		d.tap(music);
		assertTrue(sm().getMusicSetting());
		// The back key leaves settings like the Back button does, and the title then resumes its
		// music.
		d.back();
		assertTrue(d.scene() instanceof TitleScene);
		assertTrue(((Music) Driver.field(d.scene(), "bgm_Music")).isPlaying());
	}

	@Test
	public void settingIconTappedTwiceOpensOneSettingsScreen() {
		Driver d = new Driver();
		d.idle(100);
		ButtonSprite icon = Driver.tagged(d.scene(), ButtonSprite.class, 3);
		d.tap(icon);
		d.tap(icon);
		d.until(() -> d.scene() instanceof SettingScene, 60000);
		// Two taps before the scene changes must push only one settings scene, so the array holds
		// the title and one settings scene.
		assertEquals(2, d.activity.getSceneArray().size());
	}

	@Test
	public void nicknameFieldNeedsRankingAndKeepsSixCharactersOrNoName() {
		Driver d = new Driver();
		SettingScene s = openSettings(d);
		IEntity nick = d.find(d.str(R.string.NoName_msg));
		d.tap(nick);
		// With ranking off, the tap gives only the notice dialog, and its negative button closes
		// it.
		AlertDialog notice = press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(d.str(R.string.NickNameDialog_title), shadowOf(notice).getTitle().toString());
		assertFalse(notice.isShowing());

		d.tap(Driver.tagged(s, TiledSprite.class, 101));
		d.tap(nick);
		EditText edit = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(d.str(R.string.NoName_msg), edit.getText().toString());
		// The field keeps at most six characters, so seven typed leave the first six.
		edit.setText("あいうえおかき");
		assertEquals("あいうえおか", edit.getText().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("あいうえおか", sm().getNickname());
		assertEquals("あいうえおか", label(nick));

		d.tap(nick);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("");
		// An empty nickname is stored and shown as NoName.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(d.str(R.string.NoName_msg), sm().getNickname());
		assertTrue(d.shows(d.str(R.string.NoName_msg)));

		// Ranking off again disables the field: the notice, not the editor.
		d.tap(Driver.tagged(s, TiledSprite.class, 101));
		// Ranking off again puts the field back to tile 1, disabled.
		assertEquals(1, ((TiledSprite) nick).getCurrentTileIndex());
		d.tap(nick);
		assertEquals(d.str(R.string.NickNameDialog_msg),
				shadowOf(press(DialogInterface.BUTTON_NEGATIVE)).getMessage().toString());
	}

	@Test
	public void creditYesOpensThePageNoCloses() {
		Driver d = new Driver();
		SettingScene s = openSettings(d);
		d.tap(Driver.tagged(s, ButtonSprite.class, 2));
		assertFalse(press(DialogInterface.BUTTON_NEGATIVE).isShowing());
		// No starts no activity.
		assertNull(shadowOf(d.activity).getNextStartedActivity());
		d.tap(Driver.tagged(s, ButtonSprite.class, 2));
		press(DialogInterface.BUTTON_POSITIVE);
		Intent intent = shadowOf(d.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://site.example/?page_id=363", intent.getDataString());
	}

	@Test
	public void dustClearsScoresAndSettingsAndRebuildsDefaults() {
		QuestionManager qm = new QuestionManager(RuntimeEnvironment.getApplication());
		qm.setPointPngName("inu.png", 70);
		SettingManager sm = sm();
		String uuid = sm.getUUID();
		sm.setMusicSetting(false);
		sm.setRankingSetting(true);
		sm.setNickname("たろう");
		Driver d = new Driver();
		SettingScene s = openSettings(d);
		// Tag 3 here is the settings screen's dust button, not the title's setting icon.
		d.tap(Driver.tagged(s, ButtonSprite.class, 3));
		press(DialogInterface.BUTTON_NEGATIVE);
		// Negative leaves the stored score of 70 untouched.
		assertEquals(70, qm.getTotalScore());

		d.tap(Driver.tagged(s, ButtonSprite.class, 3));
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, qm.getTotalScore());
		assertTrue(sm.getMusicSetting());
		assertFalse(sm.getRankingSetting());
		assertEquals(d.str(R.string.NoName_msg), sm.getNickname());
		// The UUID survives the reset, as with SettingManager.resetSetting.
		assertEquals(uuid, sm.getUUID());
		assertEquals(d.str(R.string.ResetFinish_msg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Rebuilt with the defaults on the engine's next update, and only the new sprites answer touches.
		d.idle(20);
		// Six areas, not twelve: the old sprites' touch areas were removed, not added to.
		assertEquals(6, s.getTouchAreas().size());
		TiledSprite music = Driver.tagged(s, TiledSprite.class, 100);
		assertEquals(0, music.getCurrentTileIndex());
		assertEquals(1, Driver.tagged(s, TiledSprite.class, 101).getCurrentTileIndex());
		assertEquals(1, ((TiledSprite) d.find(d.str(R.string.NoName_msg))).getCurrentTileIndex());
		// The rebuilt switch works: one tap stores music off.
		d.tap(music);
		assertFalse(sm.getMusicSetting());
	}
}
