/*
 * Checks AdaFont's glyph atlas with a GLES20 shadow that counts glTexSubImage2D uploads in place
 * of the GL call. Each test builds a font through font(), which resets the upload count. It then
 * checks the int arrays getDrawData returns, caching by identity, charWidth against Paint
 * measurements of the font.bin asset, and when checkStrMap or clearTexture forces new draw data.
 */
package adapter;

import static org.junit.Assert.*;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AdaFontTest.Gl.class)
public class AdaFontTest {
	static final String S = "Hi 你好";
	AdaEGL20 gl = new AdaEGL20();

	/** Counts glyph uploads and keeps the top alpha of the last one. */
	@Implements(GLES20.class)
	public static class Gl extends ShadowGLES20 {
		/**
		 * These are static, so the counts outlive the shadow instance and font() must reset n
		 * before each test.
		 */
		static int n, alpha;

		@Implementation
		protected static void glTexSubImage2D(int t, int l, int x, int y, int w, int h, int f, int ty, Buffer p) {
			ByteBuffer b = (ByteBuffer) p;
			n++;
			alpha = 0;
			// The buffer is read as two bytes per pixel and only the odd bytes are scanned, so
			// alpha ends as the largest of those w*h bytes in the last upload.
			for (int i = 1; i < w * h * 2; i += 2)
				alpha = Math.max(alpha, b.get(i) & 255);
		}
	}

	static AdaFont font(int textureW, int strBuffer) {
		AdaResource.initialize(RuntimeEnvironment.getApplication());
		Gl.n = 0;
		return new AdaFont(14, textureW, textureW, strBuffer);
	}

	@Test
	public void drawDataIsBuiltOnceAndCached() {
		AdaFont f = font(512, 100);
		int[] d = f.getDrawData(gl, S);
		assertEquals(4, d.length);
		assertNotEquals(0, d[0]);
		assertEquals(30, d[3]);
		assertSame(d, f.getDrawData(gl, S));
		assertEquals(12, f.getDrawData(gl, "a\nb")[3]); // control chars are not shown
		assertEquals(6, f.getDrawData(gl, 'A')[3]);
	}

	@Test
	public void charWidth() {
		AdaFont f = font(512, 100);
		Paint p = new Paint();
		p.setTypeface(Typeface.createFromAsset(AdaResource.getContext().getAssets(), "font.bin"));
		p.setTextSize(28);
		// Paint at size 28 is twice the font's size of 14, so half the measured width is the
		// expected char width.
		assertEquals(p.measureText("i") / 2, f.charWidth('i'), 0.01);
		assertEquals(p.measureText("W") / 2, f.charWidth('W'), 0.01);
		assertNotEquals(f.charWidth('i'), f.charWidth('W'), 0.5);
		assertEquals(p.measureText("~") / 2, f.charWidth('~'), 0.01);
		assertEquals(8, f.charWidth(' '), 0);
		assertEquals(14, f.charWidth('你'), 0);
	}

	@Test
	public void eachNewGlyphIsDrawnAndUploaded() {
		AdaFont f = font(512, 100);
		f.getDrawData(gl, S);
		assertEquals(128 + 2, Gl.n); // the ASCII cells, then 你 and 好
		assertTrue(Gl.alpha > 100);
		f.getDrawData(gl, "好i你");
		// There is no new upload, because 好, i and 你 are already in the atlas; 再 then adds one,
		// giving 131.
		assertEquals(130, Gl.n);
		f.getDrawData(gl, "再");
		assertEquals(131, Gl.n);
		assertTrue(Gl.alpha > 100);
	}

	@Test
	public void checkStrMapDropsStringsOnceBufferOrAtlasIsFull() {
		AdaFont f = font(512, 5);
		int[] d = f.getDrawData(gl, S);
		f.checkStrMap(gl);
		assertSame(d, f.getDrawData(gl, S));
		f.getDrawData(gl, "x");
		f.checkStrMap(gl);
		assertNotSame(d, f.getDrawData(gl, S));
		// 400 cells: 128 ASCII, 你, 好, then 272 more glyphs overflow the atlas
		f = font(320, 9999);
		d = f.getDrawData(gl, S);
		StringBuilder b = new StringBuilder();
		for (char c = 0x4e00; c < 0x4e00 + 272; c++)
			b.append(c);
		f.getDrawData(gl, b.toString());
		f.checkStrMap(gl);
		assertNotSame(d, f.getDrawData(gl, S));
	}

	@Test
	public void clearTextureBuildsNewAtlas() {
		AdaFont f = font(512, 100);
		int[] d = f.getDrawData(gl, S);
		f.clearTexture(gl);
		int[] e = f.getDrawData(gl, S);
		assertNotEquals(d[0], e[0]);
		// 260 is two builds of 130 uploads each, because after clearTexture the next call uploads
		// the ASCII cells and both glyphs again.
		assertEquals(260, Gl.n);
	}
}
