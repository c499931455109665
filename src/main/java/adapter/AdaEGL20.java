package adapter;

import android.opengl.GLES20;

/**
 * GL ES 2.0 access for the adapter: the GLES20 constants and calls, plus bindTexture, which keeps
 * track of the bound texture so the previous binding can be restored.
 */
public class AdaEGL20 extends GLES20
{
	private int boundTexture;

	/**
	 * Binds id to target and returns the id bound before.
	 */
	public int bindTexture(int target, int id)
	{
		int last = boundTexture;
		glBindTexture(target, id);
		boundTexture = id;
		return last;
	}
}
