package jp.co.vellalio.mojinarabe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.andengine.entity.sprite.ButtonSprite;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class RankingTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ServerProcess server;
	/**
	 * Set only by tapRanking; it stays null until then.
	 */
	private Driver d;

	@After
	public void stopServer() throws InterruptedException {
		// Only the ranking-on test starts a server process; the other tests leave the field null.
		if (server != null) {
			server.stop();
		}
	}

	/** Starts the app and taps the title's Ranking button; returns that button. */
	private ButtonSprite tapRanking() {
		d = new Driver();
		// Gives the title scene 7000 ms to settle before the Ranking button is looked up by its
		// label.
		d.idle(7000);
		ButtonSprite ranking = (ButtonSprite) d.find(d.str(R.string.Ranking_msg));
		d.tap(ranking);
		return ranking;
	}

	private void waitFor(String text) {
		// Polls for up to 20000 ms, because the ranking texts appear only after the network reply.
		d.until(() -> d.shows(text), 20000);
	}

	@Test
	public void rankingOffShowsCautionWhoseButtonGivesRankingBack() {
		ButtonSprite ranking = tapRanking();
		d.idle(100);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(d.str(R.string.RankingCaution_msg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertFalse(d.scene().getTouchAreas().contains(ranking));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		d.idle(1000);
		assertFalse(dialog.isShowing());
		assertTrue(d.scene().getTouchAreas().contains(ranking));
		assertTrue(d.scene() instanceof TitleScene);
		assertTrue(d.music().isPlaying());
	}

	@Test
	public void rankingOnSendsScoreShowsRankTopFiveAndReturns() throws Exception {
		// The server, settings and scores are all set up before tapRanking starts the app, so the
		// game reads them on its first run.
		server = new ServerProcess().start();
		SettingManager sm = new SettingManager(app);
		sm.setRankingSetting(true);
		sm.setNickname("たろう");
		QuestionManager qm = new QuestionManager(app);
		qm.setPointPngName("inu.png", 900);
		qm.setPointPngName("neko.png", 800);
		tapRanking();
		d.until(() -> d.scene() instanceof RankingScene, 60000);
		waitFor(d.str(R.string.Transmit_msg));
		waitFor(d.str(R.string.TotalPoint_msg));
		// The total is the two stored scores, 900 + 800 = 1700.
		waitFor("1700" + d.str(R.string.Point_msg));
		waitFor(d.str(R.string.RankingHappyou_msg));
		// The server's six players and this one: 1700 points is third of seven.
		waitFor(d.str(R.string.JyuniDisp_msg, 3, 7));
		List<String> stored = Files.readAllLines(server.players);
		assertEquals(7, stored.size());
		// The server appended this player last, as a line of UUID, score, URL-encoded nickname and
		// one more field.
		assertTrue(stored.get(6).startsWith(sm.getUUID() + ",1700," + URLEncoder.encode("たろう", "UTF-8") + ","));
		ButtonSprite[] back = new ButtonSprite[1];
		// The back button is found by tag 1 and by being a live touch area, polled because it is
		// added only after the results are in.
		d.until(() -> {
			for (ButtonSprite b : Driver.all(d.scene(), ButtonSprite.class)) {
				if (b.getTag() == 1 && d.scene().getTouchAreas().contains(b)) {
					back[0] = b;
				}
			}
			return back[0] != null;
		}, 20000);
		// The expected top five comes from the server's players file, with this player third at
		// 1700.
		String[] names = {"はなこ", "けんた", "たろう", "さくら", "ゆうき"};
		int[] scores = {2400, 1980, 1700, 1500, 1200};
		for (int i = 0; i < 5; i++) {
			assertTrue(d.shows(d.str(R.string.RankingDisp_msg, i + 1, names[i], scores[i])));
		}
		d.tap(back[0]);
		assertTrue(d.scene() instanceof TitleScene);
	}

	@Test
	public void serverDownShowsErrorAndBackKeyTwiceOrBackButtonReturns() {
		new SettingManager(app).setRankingSetting(true);
		tapRanking();
		d.until(() -> d.scene() instanceof RankingScene, 60000);
		waitFor(d.str(R.string.ServerError_msg));
		waitFor(d.str(R.string.Back_btn_msg));
		// The first back key only shows the BackStart toast and stays on RankingScene; the second
		// returns to the title.
		d.back();
		d.idle(100);
		assertEquals(d.str(R.string.BackStart_msg), ShadowToast.getTextOfLatestToast());
		assertTrue(d.scene() instanceof RankingScene);
		d.back();
		assertTrue(d.scene() instanceof TitleScene);
		// A second try, with the server still down, reaches the error screen again, and this time
		// its Back button returns to the title.
		d.tap(d.find(d.str(R.string.Ranking_msg)));
		d.until(() -> d.scene() instanceof RankingScene, 60000);
		waitFor(d.str(R.string.Back_btn_msg));
		d.tap(d.find(d.str(R.string.Back_btn_msg)));
		assertTrue(d.scene() instanceof TitleScene);
	}

	@Test
	public void managerReadsRankLinesAndMalformedNumberGivesError() throws Exception {
		SettingManager sm = new SettingManager(app);
		sm.setNickname("a b");
		new QuestionManager(app).setPointPngName("inu.png", 40);
		AtomicReference<String> answer = new AtomicReference<>();
		AtomicReference<String> query = new AtomicReference<>();
		// The test binds the same port that RankingManager sends to, and then controls the reply
		// text through answer.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		http.createContext("/ranking", ex -> {
			// Keeps the raw query so the request encoding can be checked.
			query.set(ex.getRequestURI().getRawQuery());
			byte[] body = answer.get().getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		http.start();
		try {
			// The reply has two ranked lines, a "2,9" line giving my rank 2 of 9 players, and a
			// junk line that is skipped. The ranked lines give rank 1 as あ with 500 and rank 2 as
			// "b c".
			answer.set("1,u1,500,%E3%81%82,123\n2,9\nnot a rank line\n2,u2,300,b%20c,456\n");
			RankingManager rm = request("finished");
			// The query is uuid&total&nickname with the space form-encoded as '+'; the total is
			// the one stored score of 40.
			assertEquals(sm.getUUID() + "&40&a+b", query.get());
			assertTrue(rm.Ready_flag);
			assertEquals(2, rm.MyRank);
			assertEquals(9, rm.TotalMem);
			assertEquals("あ", rm.getNameRank(1));
			assertEquals(500, rm.getScoreRank(1));
			assertEquals(2, rm.getJuniRank(2));
			assertEquals("b c", rm.getNameRank(2));
			// A non-numeric rank ("x") and a non-numeric score ("5oo") must each end in getError
			// with Ready_flag false.
			for (String bad : new String[] {"x,9\n", "1,u1,5oo,a,123\n"}) {
				answer.set(bad);
				assertFalse(request("error").Ready_flag);
			}
		} finally {
			http.stop(0);
		}
	}

	/** Builds a RankingManager (which sends at once) and checks which callback it gives. */
	private RankingManager request(String expected) throws InterruptedException {
		// The callback may come from another thread; the queue hands it over. poll waits up to 10
		// s and gives null, failing the assert, if neither callback fires.
		BlockingQueue<String> outcome = new LinkedBlockingQueue<>();
		RankingManager rm = new RankingManager(app, new RankingListener() {
			@Override
			public void getFinished() {
				outcome.add("finished");
			}

			@Override
			public void getError() {
				outcome.add("error");
			}
		});
		assertEquals(expected, outcome.poll(10, TimeUnit.SECONDS));
		return rm;
	}
}
