/*
 * Maps a string key to a file in one cache directory and saves bitmaps there as PNG. The directory
 * is a static field, so all instances and getCacheDir share it, and the latest constructor call
 * picks it. Each method cuts the key at "udid", then hashes it with Utils.makeSHA1Hash for the
 * file name, so getFile and putFile resolve a key to the same file.
 */
package net.evneza.instapoker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class FileCache {
	private static File cacheDir = null;

	public FileCache(Context context) {
		// determine storage
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// When external storage is mounted, a TempImages folder under the app's files
			// directory is used; otherwise the system cache directory is used.
			cacheDir = new File(context.getFilesDir(), "TempImages");

		} else {
			cacheDir = context.getCacheDir();
		}

		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}

	public static File getCacheDir(Context context) {
		if (cacheDir == null) {
			// the constructor initializes the static cache directory
			new FileCache(context);
		}
		return cacheDir;

	}

	public String getFileUri(String file) {
		String filename = null;
		// remove udid
		try {
			// If "udid" is absent, indexOf gives -1, substring throws and the catch keeps the key
			// whole; "a.png?udid=7" becomes "a.png?".
			file = file.substring(0, file.indexOf("udid"));
		} catch (Exception e) {
		}
		// calculate filename with sha-1
		try {
			filename = String.valueOf(Utils.makeSHA1Hash(file));
		} catch (Exception ex) {
		}
		return filename;
	}

	public File getFile(String file) {
		String filename = null;

		// remove udid
		try {
			file = file.substring(0, file.indexOf("udid"));
		} catch (Exception e) {
		}
		// calculate filename with sha-1
		try {
			filename = String.valueOf(Utils.makeSHA1Hash(file));
		} catch (Exception ex) {
		}

		File f = new File(cacheDir, filename);
		return f;
	}

	public void putFile(Bitmap bitmap, String file) {
		String filename = null;
		// remove udid
		try {
			file = file.substring(0, file.indexOf("udid"));
		} catch (Exception e) {
		}
		// calculate filename with sha-1
		try {
			filename = String.valueOf(Utils.makeSHA1Hash(file));
		} catch (Exception ex) {
		}

		try {
			File f = new File(cacheDir, filename);
			// An existing file is never overwritten, so the first bitmap stored under a key stays.
			if (!f.exists()) {
				FileOutputStream out = new FileOutputStream(cacheDir + "/"
						+ filename);
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clear() {
		// listFiles gives null when the directory is missing or unreadable; only direct children
		// are deleted.
		File[] files = cacheDir.listFiles();
		if (files == null)
			return;
		for (File f : files)
			f.delete();
	}

}
