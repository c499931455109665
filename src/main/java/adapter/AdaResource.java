/*
 * Static access to files in an app folder on external storage and to bundled resources; initialize
 * must run before any other call. Resource reads try the update folder, then the resource folder,
 * when patching is enabled, and otherwise fall back to assets, opened by name or, once
 * resource.map is loaded, found by name hash inside numbered .pak assets. Small .wav entries and
 * all .fs/.vs entries are copied into one shared buffer and returned as an in-memory stream.
 */
package adapter;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AdaResource
{
	public static final String UpdateDirectory = "update";
	public static final String ResourceDirectory = "resource";

	// 手机等外部存储默认资源目录
	private static String directory;
	// 上下文对象
	protected static Context context;
	// 最大图片缓冲,用于提取压缩的图片,wav等数据
	private static byte[] packBuffer;
	// 映射map
	private static int[] resMapping;
	// 使用patch搜索加载
	private static boolean usePatch;

	/**
	 * 清空指定目录
	 * 
	 * @param fileName
	 *            搜索路径
	 */
	public static void clearDirectory(String fileName)
	{
		// Runs unless the path is a regular file: an existing folder is emptied and a missing one
		// created.
		File file = new File(directory + fileName);
		if (!file.isFile())
		{
			delDirectory(file);
			file.mkdirs();
		}
	}

	/**
	 * Deletes children before the folder itself, since File.delete fails on a non-empty folder.
	 */
	private static void delDirectory(File file)
	{
		if (file.isDirectory())
		{
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++)
				delDirectory(files[i]);
		}
		file.delete();
	}

	/**
	 * 删除文件
	 * 
	 * @param fileName
	 *            文件路径
	 */
	public static void deleteFile(String fileName)
	{
		new File(directory + fileName).delete();
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param fileName
	 *            文件路径
	 * @return true=存在， false=不存在
	 */
	public static boolean fileIsExist(String fileName)
	{
		return new File(directory + fileName).exists();
	}

	/**
	 * Entries are triples of name hash, pak number and byte offset, matched by hash alone, so they
	 * must be sorted by ascending hash; the result is the index of the pak number.
	 */
	private static int findMapping(String fileName)
	{
		int key = fileName.hashCode();
		// 二分法查找映射
		int low = 0, high = resMapping.length / 3, middle;
		while (high >= low)
		{
			middle = low + ((high - low) >> 1);
			int keyOf = resMapping[middle * 3];
			if (key == keyOf)
				return middle * 3 + 1;
			else if (key > keyOf)
				low = middle + 1;
			else
				high = middle - 1;
		}
		return -1;
	}

	/**
	 * 获得默认路径,以"/"结尾
	 */
	public static String getBaseDirectory()
	{
		return directory;
	}

	/**
	 * 获得上下文
	 */
	public static Context getContext()
	{
		return context;
	}

	/**
	 * 获取指定路径的缓冲
	 * 
	 * @param fileName
	 *            缓冲路径
	 * @return 缓冲数据,null=并不存在
	 */
	public static InputStream getFileContent(String fileName)
	{
		try
		{
			return new FileInputStream(directory + fileName);
		}
		catch (Exception e)
		{
			e.printStackTrace(System.out);
		}
		return null;
	}

	/**
	 * 获取局部目录下的文件名称数组
	 * 
	 * @param dir
	 *            目录
	 */
	public static String[] getFileList(String dir)
	{
		return new File(directory + dir).list();
	}

	/**
	 * 取得指定文件路径剩余空间,注意有误差存在
	 */
	@SuppressWarnings("deprecation")
	public static long getFreeSpace()
	{
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		int blockSize = statFs.getBlockSize();
		int blockCount = statFs.getAvailableBlocks();
		// Widened to long before multiplying: 4096-byte blocks times 1,000,000 blocks is
		// 4,096,000,000, past the int range.
		return (long) blockSize * blockCount;
	}

	/**
	 * Zero-pads to four digits: 7 gives 0007.pak, 42 gives 0042.pak.
	 */
	private static String getMappingPath(int pNum)
	{
		if (pNum < 10)
			return "000" + pNum + ".pak";
		else if (pNum < 100)
			return "00" + pNum + ".pak";
		else if (pNum < 1000)
			return "0" + pNum + ".pak";
		else
			return pNum + ".pak";
	}

	/**
	 * 读取资源数据, 在本地先找,没找到再从assets找
	 * 
	 * @param fileName
	 *            文件
	 * @return 数据，null=并不存在
	 */
	public static InputStream getResourceContent(String fileName)
	{
		InputStream stream = null;
		if (usePatch)
		{
			// Update files take precedence over resource files.
			String file = UpdateDirectory + "/" + fileName;
			if (fileIsExist(file))
				return getFileContent(file);
			file = ResourceDirectory + "/" + fileName;
			if (fileIsExist(file))
				return getFileContent(file);
		}
		try
		{
			if (resMapping == null)
				stream = context.getAssets().open(fileName);
			else
			{
				// A name absent from the map gives -1, and the resulting array index exception is
				// caught below, returning null.
				int index = findMapping(fileName);
				stream = context.getAssets().open(getMappingPath(resMapping[index]));
				stream.skip(resMapping[index + 1]);
				boolean resolve = false;
				// && binds tighter than ||, so the size test applies only to .wav; .fs and .vs
				// entries are always copied.
				if (fileName.endsWith(".wav") && stream.available() < 256 * 1024 || fileName.endsWith(".fs") || fileName.endsWith(".vs")) // 在pack buffer中被解析
					resolve = true;
				if (resolve)
				{
					// Copied entries start with a big-endian length; the returned stream reads the
					// shared packBuffer, so the next copied read overwrites it, and a length
					// beyond its size throws and yields null.
					int length = readInt(stream);
					new DataInputStream(stream).readFully(packBuffer, 0, length); // 小于256kb尽快解析
					stream.close();
					stream = new ByteArrayInputStream(packBuffer, 0, length);
				}

			}
		}
		catch (Exception e)
		{
			stream = null;
		}
		return stream;
	}

	/**
	 * 初始化资源,在应用进入时调用
	 * 
	 * @param context
	 *            上下文
	 */
	public static void initialize(Context context)
	{
		AdaResource.context = context;
		// The folder name comes from the app_name_en string resource.
		String name = context.getString(context.getResources().getIdentifier("app_name_en", "string", context.getPackageName()));
		directory = Environment.getExternalStorageDirectory() + "/" + name + "/";
		new File(directory).mkdirs();
		new File(directory + ResourceDirectory).mkdirs();
		new File(directory + UpdateDirectory).mkdirs();
		try
		{
			DataInputStream dataStream = new DataInputStream(new BufferedInputStream(context.getAssets().open("resource.map")));
			// resource.map holds a count then that many int triples; if it cannot be read,
			// resMapping stays null and assets are opened by name.
			resMapping = new int[dataStream.readInt() * 3];
			for (int i = 0; i < resMapping.length; i++)
				resMapping[i] = dataStream.readInt();
			dataStream.close();
			packBuffer = new byte[256 * 1024 + 1024]; // 最大resolve 256kb
		}
		catch (Exception e)
		{
		}
	}

	private static int readInt(InputStream stream) throws IOException
	{
		int ch1 = stream.read();
		int ch2 = stream.read();
		int ch3 = stream.read();
		int ch4 = stream.read();
		// Any byte of -1 makes the OR negative, signalling end of stream; the four bytes combine
		// big-endian.
		if ((ch1 | ch2 | ch3 | ch4) < 0)
			throw new EOFException();
		return ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
	}

	/**
	 * 判断资源是否存在
	 * 
	 * @param fileName
	 *            资源
	 * @return true=可以找到，false=并不存在
	 */
	public static boolean resourceIsExist(String fileName)
	{
		if (usePatch && (fileIsExist(ResourceDirectory + "/" + fileName) || fileIsExist(UpdateDirectory + "/" + fileName)))
			return true;
		try
		{
			// Without a map the asset is opened to test it; with one, only the map is consulted.
			if (resMapping == null)
			{
				context.getAssets().open(fileName).close();
				return true;
			}
			else if (findMapping(fileName) >= 0)
				return true;
		}
		catch (Exception e)
		{
		}
		return false;
	}

	/**
	 * 设置对应文件的数据,如果文件不存在,则会创建一个文件
	 * 
	 * @param fileName
	 *            文件路径
	 * @param data
	 *            文件所有需要存放的数据
	 * @param append
	 *            true=在文件后面添加，false=删除文件原先存在的数据
	 */
	public static void setFileContent(String fileName, byte[] data, boolean append)
	{
		try
		{
			// append chooses between adding to the file and replacing it; errors are printed, not
			// thrown.
			OutputStream outputStream = new FileOutputStream(directory + fileName, append);
			try
			{
				outputStream.write(data);
			}
			finally
			{
				outputStream.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace(System.out);
		}
	}

	/**
	 * 设置是否升级资源
	 * <p>
	 * 升级资源应以(resource中拉取,在update覆盖的策略)
	 * 
	 * @param usePatch
	 *            true=使用升级资源,否则只能使用resource(assets)里的
	 */
	public static void usePatch(boolean usePatch)
	{
		AdaResource.usePatch = usePatch;
	}
}
