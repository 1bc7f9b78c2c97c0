/*
 * Checks the two stored managers through the Robolectric application context. SettingManager
 * starts with music on, ranking off and the NoName nickname, and a second instance reads back what
 * the first one wrote. resetSetting brings the defaults back but keeps the UUID. QuestionManager
 * keeps one score per picture name, adds up a total, and resetScore clears both.
 */
package jp.co.vellalio.mojinarabe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManagersTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void settingDefaultsAndResetKeepingTheUuid() {
		SettingManager sm = new SettingManager(context);
		assertTrue(sm.getMusicSetting());
		assertFalse(sm.getRankingSetting());
		assertEquals(context.getString(R.string.NoName_msg), sm.getNickname());
		String uuid = sm.getUUID();
		assertNotEquals("", uuid);
		// A second instance reads the same UUID, so the UUID is stored once rather than made for
		// each instance.
		assertEquals(uuid, new SettingManager(context).getUUID());

		sm.setMusicSetting(false);
		sm.setRankingSetting(true);
		sm.setNickname("はなこ");
		// A fresh instance is used so the asserts check stored values, not fields held by sm.
		SettingManager again = new SettingManager(context);
		assertFalse(again.getMusicSetting());
		assertTrue(again.getRankingSetting());
		assertEquals("はなこ", again.getNickname());

		sm.resetSetting();
		assertTrue(sm.getMusicSetting());
		assertFalse(sm.getRankingSetting());
		assertEquals(context.getString(R.string.NoName_msg), sm.getNickname());
		// The UUID outlives resetSetting, checked on a fresh instance so the stored value is what
		// is compared.
		assertEquals(uuid, new SettingManager(context).getUUID());
	}

	@Test
	public void scoresArePerPngAndTotalCountsOnlyDatalistQuestions() {
		QuestionManager qm = new QuestionManager(context);
		assertEquals(0, qm.getPointPngName("ringo.png"));
		assertEquals(0, qm.getTotalScore());
		qm.setPointPngName("ringo.png", 50);
		qm.setPointPngName("inu.png", 30);
		// A second score for the same picture replaces the first, so ringo.png ends at 80, not 50
		// or 130.
		qm.setPointPngName("ringo.png", 80);
		qm.setPointPngName("nothere.png", 99);
		assertEquals(80, qm.getPointPngName("ringo.png"));
		assertEquals(30, new QuestionManager(context).getPointPngName("inu.png"));
		// Total is 80 + 30 = 110: the 99 stored for nothere.png does not count, because only names
		// that are rows of datalist are summed.
		assertEquals(110, qm.getTotalScore());
		qm.resetScore();
		assertEquals(0, qm.getPointPngName("ringo.png"));
		assertEquals(0, qm.getTotalScore());
	}
}
