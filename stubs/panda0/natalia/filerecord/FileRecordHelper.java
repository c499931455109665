// Stand-in for the account-file helper, which can't be had here: keeps a user/password pair in a hidden file on external storage.
package panda0.natalia.filerecord;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class FileRecordHelper {
	private static File file() {
		return new File(Environment.getExternalStorageDirectory(), ".paymessage");
	}

	public static void savePayMessage(String user, String password) throws IOException {
		Files.write(file().toPath(), Arrays.asList(user, password), StandardCharsets.UTF_8);
	}

	// Throws NoSuchFileException (an IOException) when nothing is stored.
	public static Object[] readPayMesssage() throws IOException {
		List<String> lines = Files.readAllLines(file().toPath(), StandardCharsets.UTF_8);
		return new Object[] { lines.get(0), lines.get(1) };
	}

	public static void deletePayMessage() {
		file().delete();
	}
}
