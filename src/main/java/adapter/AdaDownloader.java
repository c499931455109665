package adapter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdaDownloader
{
	/**
	 * HTTP GET of the url; the response is read and dropped, errors are swallowed.
	 */
	public static void httpNotify(String url)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in != null)
			{
				while (in.read() != -1)
					;
				in.close();
			}
			connection.disconnect();
		}
		catch (Exception e)
		{
		}
	}
}
