/*
 * Renders glyphs of a bundled asset font into one shared GL luminance-alpha texture laid out as a
 * grid of square cells, and builds cached vertex and texture-coordinate buffers for drawing
 * strings from it. Cells come from a free stack and are tracked in a recently-used linked list
 * keyed by character; when the grid fills, older non-ASCII cells are recycled while ASCII keeps
 * its cells. Recycling cells or caching more than strBuffer characters raises a flag, and
 * checkStrMap then deletes every cached buffer.
 */
package adapter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collection;
import java.util.HashMap;

public class AdaFont
{
	/**
	 * Scratch buffers shared by all instances and refilled for each string; each drawn character
	 * adds 48 bytes (six vertices of two floats), so 24 KB holds 512 characters.
	 */
	private static ByteBuffer vBuf = getNativeByteBuffer(24 * 1024);
	private static ByteBuffer tBuf = getNativeByteBuffer(24 * 1024);
	/**
	 * Stays all zero and is copied over the drawing bitmap before each glyph; the cleared area is
	 * twice the requested font size per side, so that size must not exceed 68.
	 */
	private static int[] resetBuffer = new int[136 * 136];
	private static int[] genBuffer = new int[1];
	private Bitmap bitmap;
	private Canvas canvas;
	private Paint paint;
	/**
	 * Keys stored here are private CharKey copies, never the reusable key field, which changes on
	 * every lookup.
	 */
	private HashMap<CharKey, Node> charMap;
	private HashMap<Object, int[]> strMap;
	private Node head, tail;
	private int sourceW, sourceH, fontSize;
	/**
	 * free holds unused cell ids as a stack whose first top entries are valid; limit is the number
	 * of cells in the grid.
	 */
	private int free[], top, limit, textureID;
	private float[] charWidth = new float[128];
	private float[] textureData;
	private char[] charBuffer = new char[256];
	private CharKey key = new CharKey();
	private int curBuffer, strBuffer;
	private boolean clear;

	public AdaFont(int fontSize, int textureW, int textureH, int strBuffer)
	{
		charMap = new HashMap<CharKey, Node>();
		strMap = new HashMap<Object, int[]>();
		Typeface typeface = Typeface.createFromAsset(AdaResource.getContext().getAssets(), "font.bin");
		this.fontSize = fontSize + 2; // 行间距2
		sourceW = textureW;
		sourceH = textureH;
		// Whole cells in the grid: with fontSize 16 the cell is 18 pixels, so a 512x512 texture
		// gives 28 * 28 = 784.
		limit = textureW / this.fontSize * (textureH / this.fontSize);
		bitmap = Bitmap.createBitmap(this.fontSize * 2, this.fontSize * 2, Bitmap.Config.ARGB_4444);
		canvas = new Canvas(bitmap);
		paint = new Paint();
		paint.setTypeface(typeface);
		paint.setTextSize((this.fontSize - 2) * 2);
		paint.setAntiAlias(true);
		paint.setColor(0xffffffff);

		for (int i = 0x1f; i <= 0x7e; i++)
		{
			charBuffer[0] = (char) i;
			charWidth[i] = paint.measureText(charBuffer, 0, 1) / 2;
		}
		charWidth['\u0020'] = this.fontSize / 2; // 空格
		free = new int[limit];
		// Filled in reverse so popping free[--top] hands out ids 0, 1, 2 upward; for limit 4 the
		// array is 3, 2, 1, 0.
		for (int i = 0; i < limit; i++)
			free[i] = limit - i - 1;
		top = limit;
		this.strBuffer = strBuffer;
	}

	/**
	 * Pushes the node at the head and indexes it; a fresh CharKey is stored because the key field
	 * is mutated by lookups.
	 */
	private void appendNode(Node node)
	{
		if (head != null)
		{
			node.next = head;
			head.last = node;
			head = node;
		}
		else
			head = tail = node;
		charMap.put(new CharKey(node.ch), node);
	}

	private int[] bufferStr(AdaEGL20 egl20, String str, Object key)
	{
		int length = str.length(), ch, textureID;
		boolean isAscii;
		float x = 0, size, _y, _h;
		vBuf.clear();
		tBuf.clear();
		for (int i = 0; i < length; i++)
		{
			ch = str.charAt(i);
			if (ch >= '\u0020' && (ch < '\u0080' || ch >= '\u0100'))// 不显示控制字符、扩展ASCII部分\u0080-\u00ff不显示
			{
				textureID = getTextureID(egl20, ch);
				isAscii = ch > 0 && ch < 0x80;
				// ASCII uses its measured width and sits 2 pixels lower; other characters fill a
				// square of fontSize-2.
				size = isAscii ? charWidth[ch] : fontSize - 2;
				_y = isAscii ? 2 : 0;
				_h = (_y + fontSize - 2);

				// Vertex order is top-left, bottom-left, bottom-right, then top-left,
				// bottom-right, top-right; the texture coordinates below follow the same order.
				vBuf.putFloat(x);
				vBuf.putFloat(_y);
				vBuf.putFloat(x);
				vBuf.putFloat(_h);
				vBuf.putFloat(x + size);
				vBuf.putFloat(_h);
				vBuf.putFloat(x);
				vBuf.putFloat(_y);
				vBuf.putFloat(x + size);
				vBuf.putFloat(_h);
				vBuf.putFloat(x + size);
				vBuf.putFloat(_y);

				textureID *= 4; // 有多少项数据
				float textureL = textureData[textureID], textureT = textureData[textureID + 1], textureR = textureData[textureID + 2], textureB = textureData[textureID + 3];

				tBuf.putFloat(textureL);
				tBuf.putFloat(textureT);
				tBuf.putFloat(textureL);
				tBuf.putFloat(textureB);
				tBuf.putFloat(textureR);
				tBuf.putFloat(textureB);
				tBuf.putFloat(textureL);
				tBuf.putFloat(textureT);
				tBuf.putFloat(textureR);
				tBuf.putFloat(textureB);
				tBuf.putFloat(textureR);
				tBuf.putFloat(textureT);
				x += size;
			}
		}
		vBuf.flip();
		tBuf.flip();
		// Entries are the atlas texture name, vertex buffer, texture-coordinate buffer and vertex
		// count; each vertex is 8 bytes, so 3 characters give 144 / 8 = 18.
		int[] cBuffer = new int[] { this.textureID, buildBuffer(egl20, egl20.GL_ARRAY_BUFFER, vBuf), buildBuffer(egl20, egl20.GL_ARRAY_BUFFER, tBuf), vBuf.limit() / 8 };
		// Compared before this string's length is added, so the flag is raised by the first string
		// cached after the count reaches strBuffer.
		if (curBuffer >= strBuffer)
			clear = true;
		strMap.put(key, cBuffer);
		curBuffer += length;
		return cBuffer;
	}

	/**
	 * 生成缓冲
	 */
	private static int buildBuffer(AdaEGL20 egl20, int genType, ByteBuffer bBuffer)
	{
		egl20.glGenBuffers(1, genBuffer, 0);
		egl20.glBindBuffer(genType, genBuffer[0]);
		egl20.glBufferData(genType, bBuffer.limit(), bBuffer, egl20.GL_STATIC_DRAW);
		return genBuffer[0];
	}

	private int buildTexture(AdaEGL20 egl20)
	{
		// Creates the atlas and rebinds the previous texture; storage comes from a zero-filled
		// direct buffer of two bytes per pixel, so every cell starts transparent.
		egl20.glGenTextures(1, genBuffer, 0);
		int current = egl20.bindTexture(egl20.GL_TEXTURE_2D, genBuffer[0]);
		egl20.glTexParameterf(egl20.GL_TEXTURE_2D, egl20.GL_TEXTURE_WRAP_S, egl20.GL_CLAMP_TO_EDGE);
		egl20.glTexParameterf(egl20.GL_TEXTURE_2D, egl20.GL_TEXTURE_WRAP_T, egl20.GL_CLAMP_TO_EDGE);
		egl20.glTexParameterf(egl20.GL_TEXTURE_2D, egl20.GL_TEXTURE_MIN_FILTER, egl20.GL_LINEAR);
		egl20.glTexParameterf(egl20.GL_TEXTURE_2D, egl20.GL_TEXTURE_MAG_FILTER, egl20.GL_LINEAR);

		ByteBuffer buffer = getNativeByteBuffer(sourceW * sourceH * 2);
		egl20.glTexImage2D(egl20.GL_TEXTURE_2D, 0, egl20.GL_LUMINANCE_ALPHA, sourceW, sourceH, 0, egl20.GL_LUMINANCE_ALPHA, egl20.GL_UNSIGNED_BYTE, buffer);
		egl20.bindTexture(egl20.GL_TEXTURE_2D, current);
		return genBuffer[0];
	}

	private void buildTextureBuffer(AdaEGL20 egl20)
	{
		// textureID is set before the ASCII preload below, so the nested getTextureID calls find a
		// texture and do not rebuild it.
		textureID = buildTexture(egl20); // 创建新的纹理缓冲
		int xCount = sourceW / fontSize;
		textureData = new float[limit * 4];
		float x, y, w, h, textureL, textureT, textureR, textureB;
		for (int i = 0, index = 0; i < limit; i++)
		{
			x = i % xCount * fontSize;
			y = i / xCount * fontSize;
			w = fontSize - 2;
			h = fontSize - 2;
			if (i < 128)
				w = charWidth[i];
			textureL = x / sourceW;
			textureT = y / sourceH;
			textureR = (x + w) / sourceW;
			textureB = (y + h) / sourceH;

			textureData[index++] = textureL;
			textureData[index++] = textureT;
			textureData[index++] = textureR;
			textureData[index++] = textureB;
		}

		// Renders characters 0 to 127 in order; since ids pop in ascending order, character i
		// lands in cell i, matching the widths set above.
		for (int i = 0; i < 128; i++)
			getTextureID(egl20, i);
	}

	private void clearStr(AdaEGL20 egl20)
	{
		Collection<int[]> values = strMap.values();
		for (int[] cBuffer : values)
		{
			// Deletes entries 1 and 2 of each array, the vertex and texture-coordinate buffers;
			// the shared texture at entry 0 is kept.
			egl20.glDeleteBuffers(2, cBuffer, 1);
		}
		strMap.clear();
	}

	private static ByteBuffer getNativeByteBuffer(int size)
	{
		ByteBuffer result = ByteBuffer.allocateDirect(size);
		result.order(ByteOrder.nativeOrder());
		return result;
	}

	/**
	 * Finds the node through the reusable key and moves it to the head; returns null for an
	 * uncached character.
	 */
	private Node getNode(int ch)
	{
		Node node = charMap.get(key.setKey(ch));
		if (node != null && node != head)
		{
			if (node != tail) // 把使用过的放到表头
			{
				node.last.next = node.next;
				node.next.last = node.last;
			}
			else
			{
				tail = tail.last;
				tail.next = null;
			}
			node.last = null;
			node.next = head;
			head.last = node;
			head = node;
		}
		return node;
	}

	private int getTextureID(AdaEGL20 egl20, int ch)
	{
		if (textureID == 0)
			buildTextureBuffer(egl20); // 第一次调用生成纹理缓冲
		Node node = getNode(ch);
		if (node != null)
			return node.id;
		// With every cell used, tail nodes are removed until 256 non-ASCII cells are freed; ids
		// below 128 are appended back at the head and never returned to the free stack.
		if (charMap.size() == limit)
		{
			while (charMap.size() > limit - 256) // ASCII不被删除
			{
				node = removeNode();
				if (node.id >= 128) // 在ASCII前面，在这里没有对应关系
					free[top++] = node.id;
				else
					appendNode(node);
			}
			// Recycled cells may now hold glyphs other than those cached string buffers expect, so
			// those buffers are marked for deletion.
			clear = true;
		}
		node = new Node(ch, free[--top]); // 按ascii排序
		appendNode(node);
		// 纹理图片索引
		int size = fontSize - 2;
		bitmap.setPixels(resetBuffer, 0, size * 2, 0, 0, size * 2, size * 2);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		float _y = (-metrics.top - metrics.bottom);
		if (ch > 0 && ch < 0x80)
			_y -= 2; // 减低撑大高度
		else
			_y += 3;
		charBuffer[0] = (char) ch;
		canvas.drawText(charBuffer, 0, 1, 0, _y, paint);
		ByteBuffer buffer = ByteBuffer.allocate(size * size * 2);
		int[] bufferPx = new int[size * 4 * 2];
		int r;
		// 2x2像素取平均值作为透明度
		for (int i = 0, Y = 0; i < size; i++, Y += 2)
		{
			bitmap.getPixels(bufferPx, 0, size * 2, 0, Y, size * 2, 2);
			for (int x = 0, X = 0; x < size; x++, X += 2)
			{
				r = 0;
				// The low byte of an ARGB pixel is blue, which with white paint follows glyph
				// coverage; four samples summing 0 to 1020 average to an alpha of 0 to 255.
				r += bufferPx[X] & 255;
				r += bufferPx[X + 1] & 255;
				r += bufferPx[X + size * 2] & 255;
				r += bufferPx[X + size * 2 + 1] & 255;
				buffer.put((byte) 0xff);
				buffer.put((byte) (r / 4));
			}
		}
		buffer.flip();
		int xCount = sourceW / fontSize;
		int id = node.id;
		int current = egl20.bindTexture(egl20.GL_TEXTURE_2D, textureID);
		// Places the glyph in its cell; with 28 columns of 18 pixels, id 65 goes to x 162, y 36.
		egl20.glTexSubImage2D(egl20.GL_TEXTURE_2D, 0, id % xCount * fontSize, id / xCount * fontSize, size, size, egl20.GL_LUMINANCE_ALPHA, egl20.GL_UNSIGNED_BYTE, buffer);
		if (current != textureID)
			egl20.bindTexture(egl20.GL_TEXTURE_2D, current);
		return node.id;
	}

	private Node removeNode()
	{
		Node node = tail;
		if (tail != head)
		{
			tail = tail.last;
			tail.next = null;
		}
		else
			head = tail = null;
		charMap.remove(key.setKey(node.ch));
		return node;
	}

	public float charWidth(int ch)
	{
		return ch > 0 && ch < 0x80 ? charWidth[ch] : (fontSize - 2);
	}

	/**
	 * Deletion happens only here, so arrays returned earlier keep valid buffer names until this
	 * runs.
	 */
	public void checkStrMap(AdaEGL20 egl20)
	{
		if (clear)
		{
			curBuffer = 0;
			clear = false;
			clearStr(egl20);
		}
	}

	/**
	 * Drops the texture and every cell assignment; with textureID back at 0, the next lookup
	 * rebuilds the texture and re-renders ASCII.
	 */
	public void clearTexture(AdaEGL20 egl20)
	{
		if (textureID != 0)
		{
			genBuffer[0] = textureID;
			egl20.glDeleteTextures(1, genBuffer, 0);
			textureID = 0;
		}
		charMap.clear();
		head = tail = null;
		for (int i = 0; i < limit; i++)
			free[i] = limit - i - 1;
		top = limit;
		clear = true;
		checkStrMap(egl20);
	}

	public void destroy()
	{
		bitmap.recycle();
	}

	public int[] getDrawData(AdaEGL20 egl20, int ch)
	{
		// Single characters are cached under CharKey, whose equals rejects Strings, so a String
		// key with the same hash never matches.
		int[] cBuffer = strMap.get(key.setKey(ch));
		if (cBuffer == null)
			cBuffer = bufferStr(egl20, String.valueOf((char) ch), new CharKey(ch));
		return cBuffer;
	}

	public int[] getDrawData(AdaEGL20 egl20, String str)
	{
		int[] cBuffer = strMap.get(str);
		if (cBuffer == null)
			cBuffer = bufferStr(egl20, str, str);
		return cBuffer;
	}

	private class Node
	{
		public Node next, last;
		public int ch, id;

		public Node(int ch, int id)
		{
			this.ch = ch;
			this.id = id;
		}

		public boolean equals(Object obj)
		{
			return ch == ((Node) obj).ch;
		}
	}

	private class CharKey
	{
		public int ch;

		public CharKey()
		{
		}

		public CharKey(int ch)
		{
			this.ch = ch;
		}

		public boolean equals(Object obj)
		{
			return obj instanceof CharKey && ch == ((CharKey) obj).ch;
		}

		public int hashCode()
		{
			return ch;
		}

		public CharKey setKey(int ch)
		{
			this.ch = ch;
			return this;
		}
	}
}
