package jp.garbevo.jflib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Handwriting recognition through libadapter.so in the working directory (the stand-in
 * built by stubs/build_zinnia_adapter.sh) and Debian's Japanese Zinnia model.
 */
public class ZinniaTest {

	private static final String MODEL = "/usr/share/tegaki/models/zinnia/handwriting-ja.model";

	@Test
	public void recognizesStrokes() {
		// 十: a horizontal stroke, then a vertical one, each ended by (-1,-1).
		int[] pixels = {20, 150, 150, 150, 280, 150, -1, -1, 150, 20, 150, 150, 150, 280, -1, -1};
		Zinnia.Word word = Zinnia.create().retrunWord(300, 300, pixels, MODEL);
		assertEquals("十", word.value());
		assertTrue(word.score() > 0);
	}
}
