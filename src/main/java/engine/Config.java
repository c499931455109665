package engine;

import java.util.HashMap;

/**
 * The engine's named settings, shared by the whole process.
 */
public class Config
{
	private static final HashMap<String, Object> values = new HashMap<String, Object>();

	public static void setBoolean(String name, boolean value)
	{
		values.put(name, value);
	}

	public static void setInt(String name, int value)
	{
		values.put(name, value);
	}

	public static void setString(String name, String value)
	{
		values.put(name, value);
	}

	/**
	 * False when the setting is unset or no boolean.
	 */
	public static boolean getBoolean(String name)
	{
		return Boolean.TRUE.equals(values.get(name));
	}

	/**
	 * 0 when the setting is unset or no number.
	 */
	public static int getInt(String name)
	{
		Object value = values.get(name);
		return value instanceof Integer ? (Integer) value : 0;
	}

	public static String getString(String name)
	{
		Object value = values.get(name);
		return value instanceof String ? (String) value : null;
	}
}
