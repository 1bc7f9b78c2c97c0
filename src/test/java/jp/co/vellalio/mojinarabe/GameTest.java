/*
 * Robolectric tests that play whole games through Driver: they tap Start, wait for the GameScene,
 * then move and turn the letter cards with real touch events and check the scores, pictures,
 * stored points and speech. Internal state is read and set by reflection on GameScene fields such
 * as the card list, the slot points and the question index, so renaming those fields breaks these
 * tests. top() mirrors the game's own hit test, drag() and turn() use it to find touch points that
 * reach the intended card, and solve() combines them to place a whole word. The field d is created
 * by the first start() and reused by later calls in the same test, so one activity can play
 * several games in a row.
 */
package jp.co.vellalio.mojinarabe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.andengine.audio.music.Music;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The helpers assume an 800 by 480 camera: drag targets are clamped to 799 and 479, and expected
 * card positions are computed from those sizes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class GameTest {
	private Driver d;

	private GameScene start() {
		if (d == null) d = new Driver();
		d.tap(d.find(d.str(R.string.GameStart_msg)));
		// Up to 60 s of game time is allowed for the title's transition and the game screen's
		// loading.
		d.until(() -> d.scene() instanceof GameScene, 60000);
		return (GameScene) d.scene();
	}

	/** Runs until the last card has landed and touch is on. */
	private GameScene landed(GameScene g) {
		// Touch is on once the Saiten button is a registered touch area and the scene has a touch
		// listener again.
		d.until(() -> g.getTouchAreas().contains(Driver.field(g, "Saiten_btn")) && g.getOnSceneTouchListener() != null, 20000);
		return g;
	}

	@SuppressWarnings("unchecked")
	private static List<MojiSprite> cards(GameScene g) {
		// A copy, so that sorting it in solve() leaves the game's own list order untouched.
		return new ArrayList<>((List<MojiSprite>) Driver.field(g, "MojiSpriteArray"));
	}

	private static GameScene.XYPoint slot(GameScene g, int i) {
		return (GameScene.XYPoint) ((List<?>) Driver.field(g, "MihonXYArray")).get(i);
	}

	private static String png(GameScene g) {
		// The picture name of the current question; word() uses it as the key into the question
		// data.
		return ((List<?>) Driver.field(g, "QuesPNGList")).get((Integer) Driver.field(g, "Now_quescount")).toString();
	}

	private static String word(GameScene g) {
		return ((QuestionManager) Driver.field(g, "qm")).getKeyDataformPngKey("word", png(g));
	}

	private static void set(Object o, String name, Object value) throws ReflectiveOperationException {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	/** The card the game picks at the point: unrotated bounds, highest zIndex. */
	private static MojiSprite top(GameScene g, float x, float y) {
		// Cards are taken as 120 px squares from their position; on equal zIndex the first card in
		// the list wins.
		MojiSprite best = null;
		for (MojiSprite m : cards(g)) {
			if (m.getX() <= x && x <= m.getX() + 120 && m.getY() <= y && y <= m.getY() + 120
					&& (best == null || m.getZIndex() > best.getZIndex())) best = m;
		}
		return best;
	}

	/** Drags the card by (dx, dy) from a point where it is on top: across, then down, off the buttons. */
	private void drag(GameScene g, MojiSprite c, float dx, float dy) {
		// Scans the card in 3 px steps, 2 px in from its edges, for the first point where no other
		// card lies on top of it.
		for (float y = c.getY() + 2; y < c.getY() + 119; y += 3) {
			for (float x = c.getX() + 2; x < c.getX() + 119; x += 3) {
				if (top(g, x, y) != c) continue;
				// The end point is clamped to the screen; dragging by (800, 480) from any point
				// therefore ends at (799, 479).
				float tx = Math.min(799, x + dx), ty = Math.min(479, y + dy);
				d.touch(MotionEvent.ACTION_DOWN, x, y);
				for (int i = 1; i <= 20; i++) {
					// The first ten moves go across only and the next ten down only: at i = 5, x
					// is halfway and y has not moved; at i = 15, x is at tx and y is halfway.
					d.touch(MotionEvent.ACTION_MOVE, x + (tx - x) * Math.min(i, 10) / 10, y + (ty - y) * Math.max(0, i - 10) / 10);
				}
				d.touch(MotionEvent.ACTION_UP, tx, ty);
				d.idle(20);
				return;
			}
		}
		// Only a card already on a slot can cover it whole: move that one aside and back again
		// (a pause first, so that the grab is no double tap).
		MojiSprite over = top(g, c.getX() + 60, c.getY() + 60);
		if (over == c || over == null) throw new AssertionError("card " + c.moji + " is covered");
		try { Thread.sleep(600); } catch (InterruptedException e) { throw new AssertionError(e); }
		drag(g, over, 0, 100);
		drag(g, c, dx, dy);
		drag(g, over, 0, -100);
	}

	/** Two fingers 180 px apart about the card's centre turn by deg, starting off the cards, off the buttons. */
	private void turn(GameScene g, MojiSprite c, float deg) {
		// At most 5 degrees per move: 30 degrees gives 6 steps, and 0 still gives one step.
		int steps = Math.max(1, (int) Math.ceil(Math.abs(deg) / 5));
		search:
		for (int a = 0; a < 360; a += 10) {
			float[][] path = new float[steps + 1][];
			for (int i = 0; i <= steps; i++) {
				double t = Math.toRadians(a + deg * i / steps);
				float dx = 90 * (float) Math.cos(t), dy = 90 * (float) Math.sin(t), cx = c.getX() + 60, cy = c.getY() + 60;
				// The fingers stay opposite each other at radius 90 about the card's centre
				// (position + 60), so they are 180 px apart throughout.
				path[i] = new float[] {cx + dx, cy + dy, cx - dx, cy - dy};
				for (ITouchArea area : g.getTouchAreas()) {
					if (area.contains(path[i][0], path[i][1]) || area.contains(path[i][2], path[i][3])) continue search;
				}
			}
			// Only the first finger's start point has to be free of cards.
			if (top(g, path[0][0], path[0][1]) != null) continue;
			// The second pointer's index, 1, is shifted into the high bits of the action code.
			int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			d.touch(MotionEvent.ACTION_DOWN, path[0][0], path[0][1]);
			d.touch(MotionEvent.ACTION_POINTER_DOWN | second, path[0]);
			for (int i = 1; i <= steps; i++) d.touch(MotionEvent.ACTION_MOVE, path[i]);
			d.touch(MotionEvent.ACTION_POINTER_UP | second, path[steps]);
			d.touch(MotionEvent.ACTION_UP, path[steps][0], path[steps][1]);
			d.idle(20);
			return;
		}
		throw new AssertionError("no free place for the fingers");
	}

	/** Drags each card, topmost first, onto its letter's slot (from the right if reverse), turned upright. */
	private void solve(GameScene g, boolean reverse) {
		String w = word(g);
		List<MojiSprite> cs = cards(g);
		// Topmost cards are moved first, so a card that is still waiting is not left under one
		// already placed.
		cs.sort(Comparator.comparingInt(IEntity::getZIndex).reversed());
		boolean[] used = new boolean[w.length()];
		for (MojiSprite c : cs) {
			int i = 0;
			while (used[i] || w.charAt(i) != c.moji.charAt(0)) i++;
			used[i] = true;
			// With reverse, letter i goes to slot length - 1 - i, so the row reads the word
			// backwards from left to right.
			GameScene.XYPoint s = slot(g, reverse ? w.length() - 1 - i : i);
			// Slot points are card centres, so the offset is s.x - 60 - x; a card at x 100 for a
			// slot at 400 moves by 240.
			drag(g, c, s.x - c.getX() - 60, s.y - c.getY() - 60);
			float r = c.getRotation() % 360;
			// Turns the shorter way back to upright: r = 300 turns by +60, r = 30 by -30, and r =
			// -30 (Java's % keeps the sign) by +30.
			turn(g, c, r > 180 ? 360 - r : -r);
		}
	}

	/** Presses 採点 and waits until every slot shows its points. */
	private void saiten(GameScene g) {
		// The marks are made on worker threads at once: a warm cache gives each picture one region.
		for (String m : new String[] {"maru.png", "sankaku.png", "batu.png"}) d.activity.getResourceUtil().getTexureRegion(m);
		// One point label is expected per letter.
		int letters = word(g).length();
		press(R.string.Saiten_msg);
		d.until(() -> count(g, null) == letters, 5000);
	}

	private void press(int label) {
		d.tap(d.find(d.str(label)));
	}

	/** Texts reading text, or point labels when text is null. */
	private int count(GameScene g, String text) {
		int n = 0;
		for (Text t : Driver.all(g, Text.class)) {
			String s = t.getText().toString();
			if (text == null ? s.endsWith(d.str(R.string.Point_msg)) : s.equals(text)) n++;
		}
		return n;
	}

	private int pictures(GameScene g, String png) {
		int n = 0;
		// Pictures are matched by region identity, which needs the cache to return the same region
		// object for a name; saiten() warms it for that reason.
		for (Sprite s : Driver.all(g, Sprite.class)) if (s.getTextureRegion() == d.activity.getResourceUtil().getTexureRegion(png)) n++;
		return n;
	}

	private static String letters(GameScene g) {
		StringBuilder b = new StringBuilder();
		// A card whose moji is empty is read by the text of its first child.
		for (MojiSprite m : Driver.all(g, MojiSprite.class)) b.append(m.moji.isEmpty() ? ((Text) m.getChildByIndex(0)).getText() : m.moji);
		return b.toString();
	}

	private String lastSpoken() {
		// Robolectric's shadow records the last text passed to speak().
		return shadowOf((TextToSpeech) Driver.field(d.activity, "mTts")).getLastSpokenText();
	}

	@Test
	public void startThrowsTheWordsCardsThatDragTurnAndSpeak() {
		d = new Driver();
		IEntity startBtn = d.find(d.str(R.string.GameStart_msg));
		d.tap(startBtn);
		d.idle(300);
		// Tapping Start fades the button before the screen changes.
		assertTrue(startBtn.getAlpha() < 1);
		d.until(() -> d.scene() instanceof GameScene, 60000);
		GameScene g = (GameScene) d.scene();
		assertTrue(d.shows(d.str(R.string.Question_num_msg, 1)));
		String w = word(g);
		// While the cards are still being thrown, all of them already exist but scene touch and
		// the Saiten button are off.
		d.until(() -> cards(g).size() == w.length() && g.getOnSceneTouchListener() == null, 20000);
		assertFalse(g.getTouchAreas().contains(Driver.field(g, "Saiten_btn")));
		landed(g);
		// Child order puts one numbered card per letter, "1" up to the word's length, before the
		// word's own cards.
		assertEquals("12345".substring(0, w.length()) + w, letters(g));
		MojiSprite c = cards(g).get(w.length() - 1);
		float r = c.getRotation();
		turn(g, c, 30);
		// IEEEremainder compares angles modulo 360, so a rotation that wrapped past a full turn
		// still counts as 30 degrees more.
		assertEquals(0, Math.IEEEremainder(c.getRotation() - r - 30, 360), 0.01);
		drag(g, c, 800, 480);
		// Dragged past the lower right corner, the card is stopped at 800 - 120 and 480 - 120.
		assertEquals(680, c.getX(), 0.01);
		assertEquals(360, c.getY(), 0.01);
		d.tap(c);
		// A second tap within the double-tap time speaks the card's letter with ー after it.
		d.tap(c);
		assertEquals(c.moji + "ー", lastSpoken());
	}

	@Test
	public void voiceButtonSpeaksTheCardsLeftToRight() {
		GameScene g = landed(start());
		solve(g, true);
		d.tap((IEntity) Driver.field(g, "Voice_btn"));
		// After a reversed solve, reading the cards left to right gives the word backwards.
		assertEquals(new StringBuilder(word(g)).reverse().toString(), lastSpoken());
	}

	@Test
	public void saitenMarksEachSlotThenTotalGivesPointsStampAndNextQuestion() {
		GameScene g = landed(start());
		solve(g, false);
		int n = word(g).length();
		saiten(g);
		assertEquals(n, pictures(g, "maru.png"));
		// A card exactly on its slot and upright scores 100, so n letters total 100 * n, stored
		// under the picture name in PointManage.
		assertEquals(n, count(g, 100 + d.str(R.string.Point_msg)));
		press(R.string.Total_btn_msg);
		assertTrue(d.shows(100 * n + d.str(R.string.PointGet_msg)));
		assertEquals(1, pictures(g, "excellent.png"));
		assertEquals(100 * n, RuntimeEnvironment.getApplication().getSharedPreferences("PointManage", Context.MODE_PRIVATE).getInt(png(g), 0));
		d.until(() -> d.shows(d.str(R.string.Question_num_msg, 2)), 10000);
	}

	@Test
	public void setEndsWithResultsStarsStampsAndBackToTitle() {
		GameScene g = start();
		// A set is five questions; after the last one no next question number appears.
		for (int q = 1; q <= 5; q++) {
			int next = q + 1;
			solve(landed(g), false);
			saiten(g);
			press(R.string.Total_btn_msg);
			if (q < 5) d.until(() -> d.shows(d.str(R.string.Question_num_msg, next)), 10000);
		}
		d.until(() -> d.shows(d.str(R.string.KonkaiTokuten_msg)), 10000);
		assertTrue(d.shows(d.str(R.string.Skip_btn_msg)));
		// With every card right the rate reads 100 ％ and three stars are given.
		for (String s : new String[] {d.str(R.string.PointDisp_msg, (Integer) Driver.field(g, "Full_score")), d.str(R.string.Seikairitu_msg),
				"100 ％", d.str(R.string.HankoKazu_msg), d.str(R.string.Star3_msg), d.str(R.string.Back_btn_msg)}) {
			d.until(() -> d.shows(s), 10000);
		}
		// The result screen's cards spell できばえ.
		assertEquals("できばえ", letters(g));
		// One stamp slot per star; pressing one shows the excellent picture once its animation has
		// run.
		d.until(() -> count(g, d.str(R.string.Stamp_msg)) == 3, 1000);
		press(R.string.Stamp_msg);
		d.idle(1100);
		assertEquals(1, pictures(g, "excellent.png"));
		press(R.string.Back_btn_msg);
		assertTrue(d.scene() instanceof TitleScene);
	}

	@Test
	public void returnButtonOrBackKeyTwiceWithinTwoAndAHalfSecondsLeaves() throws InterruptedException {
		GameScene g = landed(start());
		Music music = (Music) Driver.field(g, "bgm_Music");
		assertTrue(music.isPlaying());
		d.tap((IEntity) Driver.field(g, "Return_btn"));
		assertEquals(d.str(R.string.BackStart_msg), ShadowToast.getTextOfLatestToast());
		assertSame(g, d.scene());
		d.tap((IEntity) Driver.field(g, "Return_btn"));
		assertTrue(d.scene() instanceof TitleScene);
		assertFalse(music.isPlaying());

		g = start();
		music = (Music) Driver.field(g, "bgm_Music");
		d.back();
		Thread.sleep(2600);
		d.back();
		assertSame(g, d.scene());
		d.back();
		assertTrue(d.scene() instanceof TitleScene);
		assertFalse(music.isPlaying());
	}

	@Test
	public void slotsScoreByPositionAndAngleAndOnlyTheBestScoreIsKept() {
		// Every other question has a score, so the set opens with robotto, then kuruma (50).
		SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("PointManage", Context.MODE_PRIVATE);
		// Six pictures get 60 points each.
		for (String p : new String[] {"ringo", "inu", "ke-ki", "sakana", "neko", "banana"}) pref.edit().putInt(p + ".png", 60).commit();
		pref.edit().putInt("kuruma.png", 50).commit();
		GameScene g = landed(start());
		assertEquals("robotto.png", png(g));
		// Exactly on and upright; 10 px off and turned -342 (18); 20 px off and 36; 30 px off and 90.
		float[][] offsets = {{0, 0, 0}, {10, 0, -342}, {0, 20, 36}, {-30, 0, 90}};
		for (MojiSprite c : cards(g)) {
			int i = word(g).indexOf(c.moji);
			c.setPosition(slot(g, i).x - 60 + offsets[i][0], slot(g, i).y - 60 + offsets[i][1]);
			c.setRotation(offsets[i][2]);
		}
		saiten(g);
		// Worked total: 100 + 80 + 60 + 20 = 260, which earns the goforit stamp and, with no
		// earlier score, is stored as it is.
		assertEquals(2, pictures(g, "maru.png"));
		assertEquals(1, pictures(g, "sankaku.png"));
		assertEquals(1, pictures(g, "batu.png"));
		for (String s : new String[] {"100", "80", "60", "20"}) assertEquals(1, count(g, s + d.str(R.string.Point_msg)));
		for (String s : new String[] {"◎", "○", "△", "×"}) {
			assertEquals(1, count(g, d.str(R.string.Pos_msg) + s));
			assertEquals(1, count(g, d.str(R.string.Rote_msg) + s));
		}
		// Total is not pressed here; the test only waits up to 20 s for the total line to appear.
		d.until(() -> d.shows(260 + d.str(R.string.PointGet_msg)), 20000);
		assertEquals(1, pictures(g, "goforit.png"));
		assertEquals(260, pref.getInt("robotto.png", 0));

		// The next word in the wrong order, each card exactly on a slot and upright.
		List<MojiSprite> cs = cards(landed(g));
		for (int i = 0; i < cs.size(); i++) {
			// Each card goes onto the next slot, (i + 1) mod size, so with three cards they land
			// on slots 1, 2 and 0 and none is in its place.
			cs.get(i).setPosition(slot(g, (i + 1) % cs.size()).x - 60, slot(g, (i + 1) % cs.size()).y - 60);
			cs.get(i).setRotation(0);
		}
		saiten(g);
		assertEquals("kuruma.png", png(g));
		assertEquals(cs.size(), pictures(g, "batu.png"));
		assertEquals(cs.size(), count(g, d.str(R.string.Order_msg)));
		press(R.string.Total_btn_msg);
		// A new score of 0 leaves the stored 50 in place, since only the best score is kept.
		assertTrue(d.shows(0 + d.str(R.string.PointGet_msg)));
		assertEquals(50, pref.getInt("kuruma.png", 0));
	}

	@Test
	public void averageOf90And70And50GivesThreeTwoOneStampSlotsAndLessGanbare() throws ReflectiveOperationException {
		// Runs four sets, with a Full_score of 90, 70, 50 and then 49 for one character, expecting
		// 3, 2, 1 and 0 stamp slots in turn.
		for (int stars = 3; stars >= 0; stars--) {
			GameScene g = start();
			set(g, "Now_quescount", 4);
			saiten(landed(g));
			set(g, "Full_score", stars == 0 ? 49 : 30 + 20 * stars);
			set(g, "Full_chars", 1);
			press(R.string.Total_btn_msg);
			d.until(() -> d.shows(d.str(R.string.KonkaiTokuten_msg)), 10000);
			press(R.string.Skip_btn_msg);
			int slots = stars;
			d.until(() -> d.shows(d.str(R.string.Back_btn_msg)) && count(g, d.str(R.string.Stamp_msg)) == slots, 1000);
			d.idle(100);
			assertEquals(stars, count(g, d.str(R.string.Stamp_msg)));
			// With no star, extra cards reading がんばれ and the nostar picture are added.
			assertEquals(stars == 0 ? "できばえがんばれ" : "できばえ", letters(g));
			assertEquals(stars == 0 ? 1 : 0, pictures(g, "nostar_img.png"));
			press(R.string.Back_btn_msg);
			assertTrue(d.scene() instanceof TitleScene);
		}
	}
}
