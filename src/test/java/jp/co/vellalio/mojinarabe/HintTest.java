package jp.co.vellalio.mojinarabe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class HintTest {
	/**
	 * Set only by the test that needs a full server; stopServer ends it after each test.
	 */
	private ServerProcess server;
	private Driver d;
	private GameScene game;
	private ButtonSprite hint;
	private String png;

	@After
	public void stopServer() throws InterruptedException {
		if (server != null) {
			server.stop();
		}
	}

	/** Starts a game from the title and waits until its hint button takes touches. */
	private void startGame() {
		d = new Driver();
		// Seven seconds of game time on the title before Start is tapped.
		d.idle(7000);
		d.tap(d.find(d.str(R.string.GameStart_msg)));
		d.until(() -> d.scene() instanceof GameScene, 60000);
		game = (GameScene) d.scene();
		// The lambda stores each lookup in the field, so hint holds the tag-2 button once it
		// exists and takes touches.
		d.until(() -> (hint = button(2)) != null && game.getTouchAreas().contains(hint), 20000);
		@SuppressWarnings("unchecked")
		List<String> pngs = (List<String>) Driver.field(game, "QuesPNGList");
		png = pngs.get(0);
	}

	private ButtonSprite button(int tag) {
		return Driver.tagged(game, ButtonSprite.class, tag);
	}

	private int hintFlag() {
		return (Integer) Driver.field(game, "hint_flag");
	}

	/** The app's own pictures, by file name. */
	private Map<?, ?> pool() {
		// Regions loaded from the app's assets, keyed by file name.
		return (Map<?, ?>) Driver.field(d.activity.getResourceUtil(), "textureRegionPool");
	}

	/** The picture in the open hint frame (hint_waku.png), or null with no hint open. */
	private Sprite picture() {
		for (Sprite s : Driver.all(game, Sprite.class)) {
			if (s.getTextureRegion() == pool().get("hint_waku.png")) {
				// The shown picture is the frame's first child.
				return (Sprite) s.getChildByIndex(0);
			}
		}
		return null;
	}

	private void closeHint() {
		d.tap(button(5));
		d.until(() -> picture() == null, 2000);
	}

	@Test
	public void hintShowsFetchedPictureSpeaksAnswerAndCloses() throws Exception {
		server = new ServerProcess().start();
		startGame();
		// Waits for the question's fetch to finish successfully.
		d.until(() -> hintFlag() == 0, 10000);
		d.tap(hint);
		Sprite picture = picture();
		// The fetched file, not one of the app's own pictures.
		assertFalse(pool().containsValue(picture.getTextureRegion()));
		// The saved file must equal the server's file byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/hint", png)),
				Files.readAllBytes(d.activity.getFileStreamPath(png).toPath()));
		// While a hint is open, the hint button and scene touch are both off.
		assertFalse(game.getTouchAreas().contains(hint));
		assertNull(game.getOnSceneTouchListener());
		d.tap(button(6));
		// The tag-6 button speaks the question's word.
		assertEquals(new QuestionManager(d.activity).getKeyDataformPngKey("word", png),
				shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
		closeHint();
		assertTrue(game.getTouchAreas().contains(hint));
		// The scene is its own touch listener again once the hint closes.
		assertSame(game, game.getOnSceneTouchListener());
	}

	@Test
	public void failedFetchShowsNoImageFetchesAgainAndLeavesNoPartialFile() throws Exception {
		startGame(); // nothing listens on 18080: the question's fetch fails
		// Waits for the failed fetch to be reported.
		d.until(() -> hintFlag() == -1, 10000);
		// Binding the port now lets the next fetch connect, but it gets no reply until the test
		// writes one.
		try (ServerSocket stalled = new ServerSocket(18080, 50, InetAddress.getByName("127.0.0.1"))) {
			d.tap(hint);
			assertSame(pool().get(d.str(R.string.NoImg_file)), picture().getTextureRegion());
			stalled.setSoTimeout(10000);
			// Accepting the connection shows that a new request was made.
			try (Socket fetch = stalled.accept()) {
				// The no-image picture started a new fetch of the question's picture.
				assertEquals("GET /hint/" + png + " HTTP/1.1",
						new BufferedReader(new InputStreamReader(fetch.getInputStream())).readLine());
				closeHint();
				d.tap(hint);
				// While that fetch is stalled, the downloading picture is shown.
				assertSame(pool().get(d.str(R.string.NowDownload_file)), picture().getTextureRegion());
				// The server breaks off in the middle of the picture.
				OutputStream out = fetch.getOutputStream();
				// The chunk header promises 0x3e8 = 1000 bytes but only 10 are sent before the
				// socket closes, so the app's read fails.
				out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n3e8\r\n0123456789".getBytes(StandardCharsets.US_ASCII));
				out.flush();
			}
		}
		d.until(() -> hintFlag() == -1, 10000);
		// The partial file has been deleted after the failure.
		assertFalse(d.activity.getFileStreamPath(png).exists());
	}

	@Test
	public void fetchEndingAfterTheNextQuestionStartedLeavesThatQuestionsPictureComing() throws Exception {
		// Bound before the game starts, so the first question's fetch stalls from the beginning.
		try (ServerSocket stalled = new ServerSocket(18080, 50, InetAddress.getByName("127.0.0.1"))) {
			startGame();
			// Scoring and totalling without placing any card is enough to move on to the second
			// question.
			d.tap(d.find(d.str(R.string.Saiten_msg)));
			d.until(() -> d.shows(d.str(R.string.Total_btn_msg)), 10000);
			d.tap(d.find(d.str(R.string.Total_btn_msg)));
			String next = ((List<?>) Driver.field(game, "QuesPNGList")).get(1).toString();
			// StandBy_f_name naming the second picture shows that the scene is now waiting for
			// that question's file.
			d.until(() -> next.equals(Driver.field(game, "StandBy_f_name")) && (hint = button(2)) != null
					&& game.getTouchAreas().contains(hint), 20000);
			stalled.setSoTimeout(10000);
			// The first accept is the first question's fetch and the second is the fetch for the
			// next question.
			try (Socket first = stalled.accept(); Socket second = stalled.accept()) {
				// The first question's picture arrives only now.
				first.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 3\r\nConnection: close\r\n\r\npng".getBytes(StandardCharsets.US_ASCII));
				first.setSoTimeout(10000);
				InputStream request = first.getInputStream();
				// Reading to the end waits until the app has closed its side of the connection.
				while (request.read() != -1) {
				}
				Thread.sleep(200); // the fetch has closed its connection and now reports
				d.tap(hint);
				// The first picture arriving late does not make the second question ready; it
				// still shows the downloading picture.
				assertSame(pool().get(d.str(R.string.NowDownload_file)), picture().getTextureRegion());
				closeHint();
				// The second question's own picture makes it ready.
				byte[] body = Files.readAllBytes(Paths.get("stubs/server/hint", next));
				OutputStream out = second.getOutputStream();
				out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				out.write(body);
				out.flush();
				// Only the second question's own file brings the flag to 0.
				d.until(() -> hintFlag() == 0, 10000);
			}
		}
	}
}
