/*
 * Checks that getSortedPNGlistByPoint returns the asked number of picture names, ordered from the
 * lowest score up, and null when more are asked than datalist has rows.
 */
package jp.co.vellalio.mojinarabe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuestionManagerTest {

	@Test
	public void picksTheLowestScoresFirstAndNoneWhenTooFewRows() {
		QuestionManager qm = new QuestionManager(RuntimeEnvironment.getApplication());
		// datalist.csv has 8 rows: all of them come back, and asking for one more gives null.
		List<String> all = qm.getSortedPNGlistByPoint(8);
		assertNull(qm.getSortedPNGlistByPoint(9));
		for (int i = 0; i < all.size(); i++) {
			// Scores fall with the index (100, 90, … 30), so the five lowest are indexes 7 down to
			// 3, which is subList(3, 8) reversed.
			qm.setPointPngName(all.get(i), 100 - 10 * i);
		}
		List<String> lowest = new ArrayList<>(all.subList(3, 8));
		Collections.reverse(lowest);
		assertEquals(lowest, qm.getSortedPNGlistByPoint(5));
	}
}
