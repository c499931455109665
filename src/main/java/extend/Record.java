package extend;

import adapter.AdaResource;

import engine.detail.Value;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * A named record of string values in the app's private files. open makes a record current; the
 * other calls work on the current one.
 */
public class Record
{
	private static File file;
	private static Properties values = new Properties();

	/**
	 * Makes the named record current, empty until load; true when it is stored.
	 */
	public static boolean open(String name)
	{
		file = new File(AdaResource.getContext().getFilesDir(), name + ".record");
		values = new Properties();
		return file.exists();
	}

	public static void put(String key, Value value)
	{
		values.setProperty(key, value.getString());
	}

	public static Value get(String key)
	{
		return new Value(values.getProperty(key));
	}

	public static void save() throws IOException
	{
		OutputStream out = new FileOutputStream(file);
		try
		{
			values.store(out, null);
		}
		finally
		{
			out.close();
		}
	}

	public static void load() throws IOException
	{
		InputStream in = new FileInputStream(file);
		try
		{
			values.load(in);
		}
		finally
		{
			in.close();
		}
	}

	public static void delete()
	{
		file.delete();
		values.clear();
	}
}
