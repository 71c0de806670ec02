/*
 * Downloads an image once into a local cache file and decodes it to a Bitmap, posts a JSON body
 * over HTTP and returns the reply text, and measures or trims a cache directory. loadImageFromUrl
 * gets the file name from getFileName and the path from getFile and imageSaveUri, and reuses an
 * existing file instead of downloading again. Both network calls use 5-second connect and read
 * timeouts, and they log only when the handler's getIsLogger returns true. checkAndRemoveCache
 * uses getDirectorySize and getFreeSpace to decide whether to delete the oldest files, which it
 * orders with FileLastModifSort.
 */
package com.brirovia.adview.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import com.brirovia.adlayout.ad.util.Logger;
import com.brirovia.adview.constants.Constant;
import com.brirovia.adview.manager.MenueHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONObject;

public class MenueHttpUtil {

	/**
	 * Sorts files oldest first by last-modified time, so after Arrays.sort the files to evict are
	 * at the start of the array.
	 */
	class FileLastModifSort implements Comparator<File> {
		public int compare(File file1, File file2) {
			if (file1.lastModified() > file2.lastModified()) {
				return 1;
			} else if (file1.lastModified() == file2.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}

	public static int consumeTime = 0;

	/**
	 * 根据URL下载图片并将其保存到制定的位置下并
	 * 
	 * url 图片的地址
	 * 
	 * @return Bitmap 返回位图
	 */
	public static Bitmap loadImageFromUrl(Context context, String url, MenueHandler menueHandler) {

		// Returns null for a null url and for an incomplete or failed download; otherwise it
		// returns whatever BitmapFactory.decodeFile yields, which is null for a file it cannot
		// decode.
		if (menueHandler.getIsLogger()) {
			Logger.d("AdlayoutSDK", "自主广告 开始下载图片地址为： " + url, null);
		}

		Date startTime = Utils.getTime();
		if (url == null) {
			return null;
		}
		// The cache key is only the text after the last slash, so a/x.png and b/x.png both map to
		// the same file x.png.
		String fileName = getFileName(url);
		if (menueHandler.getIsLogger()) {
			Logger.d("AdlayoutSDK", "自主广告 获得图片名字为： " + fileName, null);
		}
		Bitmap bitmap = null;
		FileOutputStream outputStream = null;
		HttpURLConnection conn = null;
		int contentLength = 0;
		File file = getFile(context, fileName);
		// Downloads only when nothing exists at the path; otherwise the else branch decodes the
		// cached file without contacting the server.
		if (!file.exists() && !file.isDirectory()) {

			if (menueHandler.getIsLogger()) {
				Logger.d("AdlayoutSDK", "自主广告 图片不存在开始下载 下载超时时间为5秒", null);
			}

			try {
				// The file is created before the connection opens; an IOException after this
				// deletes the empty or partial file, so later calls do not treat it as cached.
				outputStream = new FileOutputStream(file);
				URL imageUrl = new URL(url);
				conn = (HttpURLConnection) imageUrl.openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setReadTimeout(5 * 1000);
				contentLength = conn.getContentLength();
				InputStream is = conn.getInputStream();
				// Copies bytes one at a time into the cache file with no buffer; read returns -1
				// at the end of the stream.
				int data = is.read();
				while (data != -1) {
					outputStream.write(data);
					data = is.read();
				}
				// Closing the output stream before file.length() is read lets the size check below
				// see every written byte.
				outputStream.close();
				is.close();

				// A missing Content-Length gives -1 and is not checked. Partial files are removed so
				// the exists check above does not serve them later.
				if (contentLength != -1 && contentLength != file.length()) {
					if (menueHandler.getIsLogger()) {
						Logger.d("AdlayoutSDK", "自主广告 下载的图片不完全 算作失败 ", null);
					}
					
					file.delete();

					return null;
				}

				bitmap = BitmapFactory.decodeFile(file.toString());
				
			} catch (IOException e) {
				// Closes the stream before deleting to release the file handle; close errors are
				// ignored so the delete and the null return still run.
				try {
					if (outputStream != null) {
						outputStream.close();
					}
				} catch (Exception e2) {
				}
				file.delete();
				return null;
			} finally {
				// Runs on every path, including the early returns, so the connection is always
				// released.
				if (conn != null) {
					conn.disconnect();
				}
			}
		} else {
			if (menueHandler.getIsLogger()) {
				Logger.d("AdlayoutSDK", "自主广告 图片已存在直接本地获取 路径： " + file.toString(), null);
			}

			bitmap = BitmapFactory.decodeFile(file.toString());
		}
		// The timing log covers both the cached and the downloaded paths, but not the early null
		// returns.
		Date endTime = Utils.getTime();
		if (menueHandler.getIsLogger()) {
			Logger.d("AdlayoutSDK", "自主广告 下载图片消耗时间： " + Utils.subTime(startTime, endTime) + " 毫秒", null);
		}
		return bitmap;
	}

	/**
	 * 根据图片名称获取图片
	 * 
	 * @param context
	 * @param url
	 *            图片名称
	 * @return 返回图片
	 */
	public static File getFile(Context context, String url) {
		// Any exception from imageSaveUri is swallowed, which leaves file as null.
		File file = null;
		try {
			String filePath = imageSaveUri(context, url);
			file = new File(filePath);
		} catch (Exception e) {
		}
		return file;
	}

	/**
	 * 根据URL获取图片名字
	 * 
	 * @param imageUrl
	 *            图片地址
	 * @return 图片名
	 */
	public static String getFileName(String imageUrl) {
		String fileName = "";
		// Null or empty input gives an empty name. A URL with no slash gives the whole string,
		// because lastIndexOf returns -1 and substring then starts at 0.
		if ((imageUrl == null || imageUrl.length() == 0)) {
			return fileName;
		}
		fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
		return fileName;
	}

	/**
	 * 根据URL地址和图片本地保存路径获取图片保存路径地址
	 * 
	 * @param context
	 *            上下文
	 * @param imageUrl
	 *            下载图片地址
	 * @return 图片保存地址
	 */
	public static String imageSaveUri(Context context, String imageUrl) {
		String saveUri = "";
		String fileName = getFileName(imageUrl);
		String dirPath = "";
		// Uses external storage only when its state is MEDIA_MOUNTED; otherwise images go to the
		// app's internal cache directory.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		File sdDir = null;
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
			dirPath = sdDir.toString() + Constant.SDImageUrl;
			File path = new File(dirPath);
			// mkdir creates only the last level of the path.
			if (!path.exists()) {
				path.mkdir();
			}
			saveUri = dirPath + "/" + fileName;
		} else {
			saveUri = context.getCacheDir() + "/" + fileName;
		}
		return saveUri;
	}

	/**
	 * post方式请求获取服务端内容
	 * 
	 * @param url
	 *            地址
	 * @param data
	 *            post提交的json参照
	 * @param menueHandler
	 * @return 服务端返回json字符串
	 */
	public static String post(String url, JSONObject data, MenueHandler menueHandler) {

		// Returns the response body, or null on any IOException; ConnectException is a subclass of
		// IOException, so it is caught first.
		String result = null;

		OutputStream out = null;
		InputStream is = null;
		HttpURLConnection conn = null;

		Date post_start = Utils.getTime();
		try {

			URL getUrl = new URL(url);
			conn = (HttpURLConnection) getUrl.openConnection();

			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");

			// Sends the JSON text as UTF-8 bytes, which form the whole request body.
			byte[] bytes = data.toString().getBytes("UTF-8");
			out = conn.getOutputStream();
			out.write(bytes);

			// getResponseCode completes the request, and the code is only logged. For error
			// statuses, getInputStream below throws IOException, so the method returns null.
			int code = conn.getResponseCode();

			if (menueHandler.getIsLogger()) {
				Logger.d("AdlayoutSDK", "自主广告 http请求端口返回代码： " + code, null);
			}

			is = conn.getInputStream();

			InputStreamReader isr = new InputStreamReader(is, "UTF-8");

			StringBuilder builders = new StringBuilder();
			char[] buffer = new char[1024];
			int i = -1;

			String every = null;
			// Reads in chunks of 1024 chars and appends only the i characters that were actually
			// read.
			while ((i = isr.read(buffer, 0, 1024)) != -1) {
				every = new String(buffer, 0, i);
				builders.append(every);
			}

			isr.close();

			result = builders.toString();

			Date post_end = Utils.getTime();

			if (menueHandler.getIsLogger()) {
				Logger.d("AdlayoutSDK", "自主广告 网络连接创建到收到到结果消耗时间： " + Utils.subTime(post_start, post_end) + " 毫秒", null);
			}

			return result;

		} catch (ConnectException e) {

			if (menueHandler.getIsLogger()) {
				Logger.d("AdlayoutSDK", "自主广告 http ConnectException 信息为： " + e.getMessage(), null);
			}
			
			e.printStackTrace();
		} catch (IOException e) {
			if (menueHandler.getIsLogger()) {
				Logger.d("AdlayoutSDK", "自主广告 http IOException 信息为： " + e.getMessage(), null);
			}
			e.printStackTrace();
		} finally {

			// Each close has its own try, so a failure closing one stream still lets the other
			// stream close and the connection disconnect.
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}

			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * 清除目录下文件
	 */
	private long checkAndRemoveCache(final String dirPath) {
		// Returns the number of bytes deleted from dirPath. It returns 0 when the directory cannot
		// be listed, or when it holds at most 5 MB and external storage has at least 5 MB free.
		File file = new File(dirPath);
		File[] files = file.listFiles();

		if (null == files) {
			return 0;
		}

		long totalRemovedBytes = 0;
		double availMem = getFreeSpace();
		long dirCacheSize = getDirectorySize(dirPath);
		// getDirectorySize counts bytes while getFreeSpace reports megabytes, so both limits here
		// are 5 MB.
		if ((dirCacheSize <= 5 * 1024 * 1024) && (5 <= availMem)) {
			return 0;
		}

		// 筛选待删的缓存图像文件
		int removeFactor = Math.min((int) (0.2 * files.length + 1), files.length);
		Arrays.sort(files, new FileLastModifSort());

		for (int i = 0; i < removeFactor; i++) {
			// Reads the length before deleting, because a deleted file reports 0. Only files that
			// are actually deleted add to the total.
			long tmpLen = files[i].length();
			if (files[i].delete()) {
				totalRemovedBytes += tmpLen;
			}
		}
		return totalRemovedBytes;
	}

	/**
	 * Sums file sizes in bytes under dirPath and recurses into subdirectories. A missing or
	 * unlistable directory counts as 0.
	 */
	public static long getDirectorySize(final String dirPath) {
		File file = new File(dirPath);
		long dirCacheSize = 0;

		if (null == file) {
			return dirCacheSize;
		}

		File[] files = file.listFiles();

		if (null == files) {
			return dirCacheSize;
		}
		for (int i = 0; i < files.length; i++) {
			if ((null != files[i]) && (files[i].isFile())) {
				dirCacheSize += files[i].length();
			} else if ((null != files[i]) && (files[i].isDirectory())) {
				dirCacheSize += getDirectorySize(files[i].getAbsolutePath());
			}
		}
		return dirCacheSize;
	}

	/**
	 * 获取SD卡剩余空间，单位MB
	 */
	public static double getFreeSpace() {
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Free bytes are available blocks times block size, divided by 1024*1024 to give MB.
			// For example, 2000 blocks of 4096 bytes give 8,192,000 bytes, about 7.81 MB. Any
			// exception returns 0, which checkAndRemoveCache treats as low space.
			double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()) / (1024 * 1024);
			return sdFreeMB;
		} catch (Exception e) {
			return 0;
		}
	}
}
