/*
 * Turns text into the lowercase hex form of the MD5 digest of its UTF-8 bytes.
 */
package common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5
{
	/**
	 * Lowercase hex MD5 of the UTF-8 bytes of text.
	 */
	public static String digest(String text)
	{
		try
		{
			byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			// The int from b & 0xff lies in 0..255, so a byte of -1 becomes 255 and prints as ff,
			// two digits per byte.
			for (byte b : hash)
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
