/*
 * Exercises AdaResource's file layer under Robolectric. setUp initializes it against the test
 * application before each test, read turns a stream into one string (null for a missing stream),
 * and put writes or appends bytes. The cases cover the base directory and its resource and update
 * folders, the lookup order when patching is on, existence checks, plain file operations and the
 * clearing of directories.
 */
package adapter;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Environment;

import com.sephxr.vkr.le.R;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdaResourceTest {
	@Before
	public void setUp() {
		AdaResource.initialize(RuntimeEnvironment.getApplication());
	}

	static String read(InputStream in) {
		// The \A delimiter matches only at the start of input, so next() returns the whole stream
		// as one token.
		return in == null ? null : new Scanner(in).useDelimiter("\\A").next();
	}

	static void put(String file, String s, boolean append) {
		AdaResource.setFileContent(file, s.getBytes(), append);
	}

	@Test
	public void initializeMakesAppDirectories() {
		Context c = RuntimeEnvironment.getApplication();
		File d = new File(Environment.getExternalStorageDirectory(), c.getString(R.string.app_name_en));
		assertEquals(d + "/", AdaResource.getBaseDirectory());
		assertTrue(new File(d, "resource").isDirectory());
		assertTrue(new File(d, "update").isDirectory());
	}

	@Test
	public void patchOrderIsUpdateResourceAssets() {
		AdaResource.usePatch(true);
		// The agent content from the app's assets comes first; a file in resource then shadows it,
		// one in update shadows both, and usePatch(false) goes back to the assets.
		assertEquals("500,2", read(AdaResource.getResourceContent("agent")));
		put("resource/agent", "r", false);
		assertEquals("r", read(AdaResource.getResourceContent("agent")));
		put("update/agent", "u", false);
		assertEquals("u", read(AdaResource.getResourceContent("agent")));
		AdaResource.usePatch(false);
		assertEquals("500,2", read(AdaResource.getResourceContent("agent")));
	}

	@Test
	public void resourceIsExist() {
		put("resource/r", "r", false);
		put("update/u", "u", false);
		AdaResource.usePatch(true);
		assertTrue(AdaResource.resourceIsExist("agent"));
		assertTrue(AdaResource.resourceIsExist("r"));
		assertTrue(AdaResource.resourceIsExist("u"));
		assertFalse(AdaResource.resourceIsExist("none"));
		assertNull(AdaResource.getResourceContent("none"));
		AdaResource.usePatch(false);
		assertTrue(AdaResource.resourceIsExist("agent"));
		assertFalse(AdaResource.resourceIsExist("r"));
		assertFalse(AdaResource.resourceIsExist("u"));
		assertNull(AdaResource.getResourceContent("u"));
	}

	@Test
	public void fileOperations() {
		put("a", "x", false);
		put("a", "y", true);
		assertEquals("xy", read(AdaResource.getFileContent("a")));
		put("a", "z", false);
		assertEquals("z", read(AdaResource.getFileContent("a")));
		String[] l = AdaResource.getFileList("");
		Arrays.sort(l);
		// Listing the base directory shows the new file beside the resource and update folders
		// that initialize made.
		assertArrayEquals(new String[] { "a", "resource", "update" }, l);
		AdaResource.deleteFile("a");
		assertFalse(AdaResource.fileIsExist("a"));
		assertNull(AdaResource.getFileContent("a"));
	}

	@Test
	public void clearDirectory() {
		AdaResource.clearDirectory("resource/sub"); // missing: created
		put("resource/sub/f", "f", false);
		put("resource/g", "g", false);
		AdaResource.clearDirectory("resource/g"); // a file: kept
		assertEquals("g", read(AdaResource.getFileContent("resource/g")));
		AdaResource.clearDirectory("resource");
		// After clearing, nothing is listed in resource, the sub folder included.
		assertEquals(0, AdaResource.getFileList("resource").length);
	}
}
