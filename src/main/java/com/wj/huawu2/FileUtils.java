/*
 * Static helpers for files under the external storage root. Every name taken by the SD methods is
 * a path relative to getSDPATH(), while the picture methods take full paths. The methods cover
 * creating, deleting, checking, reading and writing files, saving a bitmap as JPEG, loading one
 * with optional downscaling, and computing a SHA-1 digest with a hex form. The stream copy also
 * publishes its running byte count through HttpDownloader.FileDownloadSize.
 */
package com.wj.huawu2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public class FileUtils {

	/**
	 * These relative names end in a slash, so they can be joined directly with getSDPATH() and a
	 * file name.
	 */
	public static String APPDIR = "huawu2/";
	public static String IMAGE_CACHE_DIR = "imgcache/";
	public static String TEMPDIR ="temp/";
	public static String HOUSEDATA_DIR ="华屋楼盘资料/";
	public static String HOUSEDATA_NAME ="华屋楼盘资料";
	/**
	 * Filled once by getSDPATH() and never refreshed, so a later change of the storage root is not
	 * seen.
	 */
	private static String SDPATH = null;

	/**
	 * get the data path of SD
	 * 
	 * @return SD card's data path, with a slash in the tail
	 */
	public static String getSDPATH() {

		if (SDPATH == null) {
			SDPATH = Environment.getExternalStorageDirectory() + "/";
		}
		return SDPATH;
	}

	/**
	 * check whether SD card is available
	 * 
	 * @return true if available
	 */
	public static boolean isSDAvailable() {

		String SDStatus = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(SDStatus);
	}

	/**
	 * create a new file in SD
	 */
	public static File creatSDFile(String fileName) throws IOException {

		// An existing file is not an error here; it is returned as is and then truncated by the
		// FileOutputStream in the write methods. The parent directory must already exist (see
		// creatSDDir).
		File file = new File(getSDPATH() + fileName);
		file.createNewFile();
		return file;
	}

	/**
	 * delete a file in SD card
	 */
	public static boolean delSDFile(String fileName) {
		File file = new File(getSDPATH() + fileName);
		boolean ret = file.delete();
		if (!ret) {
			System.out.println("File del error: " + fileName);
		}
		return ret;
	}

	/**
	 * delete the files in a dir
	 */
	public static boolean delSDDirFiles(String dirName) {
		// Deletes only direct entries; non-empty subdirectories fail to delete and are just
		// logged. The result is true whenever the path is a directory, even if some deletions
		// failed.
		File dir = new File(getSDPATH() + dirName);
		if (dir.isDirectory()) {
			boolean ret = false;
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++) {
				ret = files[i].delete();
				if (!ret) {
					System.out.println("File del error: " + files[i].getName());
				}
			}
			return true;
		} else {
			return false;
		}

	}

	/**
	 * create a new directory in SD card
	 */
	public static File creatSDDir(String dirName) {
		File dir = new File(getSDPATH() + dirName);
		// The mkdirs result is ignored, so the returned File may not exist; callers needing
		// certainty should check it.
		dir.mkdirs();
		return dir;
	}

	/**
	 * check whether a file exist in SD card
	 */
	public static boolean isFileExist(String fileName) {

		File file = new File(getSDPATH() + fileName);
		return file.exists();
	}

	public static InputStream openSDFile(String fileName) throws IOException {

		File file = new File(getSDPATH() + fileName);
		return new FileInputStream(file);

	}

	/**
	 * write data from input stream to a file in SD card
	 * 
	 * @param input
	 *            stream
	 */
	public static boolean write2SDFromInput(String fileName, InputStream input) {
		File file = null;
		boolean ret = false;
		OutputStream output = null;
		try {
			file = creatSDFile(fileName);
			output = new FileOutputStream(file);

			byte buffer[] = new byte[4096];
			int temp;
			// The shared static counter restarts at zero and then holds the number of bytes
			// written so far for this copy.
			HttpDownloader.FileDownloadSize = 0;

			while ((temp = input.read(buffer)) != -1) {
				output.write(buffer, 0, temp);
				HttpDownloader.FileDownloadSize += temp;
			}
			output.flush();
			// True only after the whole input was copied and flushed; the input stream is left
			// open for the caller to close.
			ret = true;
		} catch (Exception e) {
			System.out.println("File write error: " + fileName + "|"
					+ e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				output.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}

		}
		return ret;
	}

	/**
	 * write a string as utf-8 to a file in SD card
	 */
	public static boolean write2SDFromBuffer(String fileName, String input) {
		File file = null;
		boolean ret = false;
		OutputStream output = null;
		try {
			file = creatSDFile(fileName);
			output = new FileOutputStream(file);
			byte[] tBuffer = input.getBytes("utf-8");
			int max_count = 4096;
			int pos = 0;
			int count = 0;
			// Writes in chunks of at most 4096 bytes; for example, 10000 bytes go out as 4096,
			// 4096 and 1808.
			while (pos < tBuffer.length) {
				count = tBuffer.length - pos;
				if (count > max_count)
					count = max_count;
				output.write(tBuffer, pos, count);
				pos += count;
			}
			output.flush();
			ret = true;
		} catch (Exception e) {
			System.out.println("File write buffer error: " + fileName + "|"
					+ e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				output.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * read byte array from a file in SD card
	 * 
	 * @return null on error
	 */
	public static byte[] readBufferFromSD(String fileName) {

		byte[] buffer = null;
		InputStream in = null;
		try {
			in = openSDFile(fileName);

			// The buffer is sized from available() and filled with a single read call; any
			// exception yields null.
			int length = in.available();
			buffer = new byte[length];
			in.read(buffer);
			in.close();
		} catch (Exception e) {
			System.out.println("file read error:" + fileName + "|"
					+ e.getMessage());
			buffer = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e2) {
				}
			}
		}
		return buffer;
	}

	/**
	 * write bitmap to a file in SD card
	 */
	public static boolean SavePictureToSD(String savePath, Bitmap bitmap) {
		FileOutputStream out = null;
		boolean success = false;
		if (savePath != null && bitmap != null) {
			try {
				out = new FileOutputStream(savePath);
				// JPEG at quality 100; the result is whatever compress reports, and savePath is
				// used as given, not prefixed with the SD root.
				success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} catch (FileNotFoundException e) {
				System.out.println("save picture error: " + e.getMessage());
			} finally {
				try {
					if (out != null) {
						out.flush();
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return success;
	}

	/**
	 * read picture from a file in SD card
	 * 
	 * @param limitSize 0:no scale 
	 */
	public static Bitmap ReadPictureFromSD(String filepath, int limitSize) {
		Bitmap picture = BitmapFactory.decodeFile(filepath);
		if (picture != null) {
			int bmpWidth = picture.getWidth();
			int bmpHeight = picture.getHeight();
			// A limitSize of 10 or less, including 0, disables scaling. The smaller of the two
			// ratios is kept so the aspect ratio holds. For example, a 2000x1000 image with limit
			// 500 gives scalex 0.25 and scaley 0.5, so it becomes 500x250.
			if (limitSize > 10 && (bmpWidth > limitSize || bmpHeight > limitSize)) {
				float scalex = 1.0f;
				float scaley = 1.0f;
				if (bmpWidth > limitSize) {
					scalex = (limitSize + 0.0f) / bmpWidth;
				}
				if (bmpHeight > limitSize) {
					scaley = (limitSize + 0.0f) / bmpHeight;
				}
				float scale = scalex > scaley ? scaley : scalex;
				bmpWidth = (int) (bmpWidth * scale);
				bmpHeight = (int) (bmpHeight * scale);
				Bitmap tBitmp = Bitmap.createScaledBitmap(picture, bmpWidth, bmpHeight, true);
				// The full-size bitmap is recycled once the scaled copy exists, so only the
				// returned bitmap may be used.
				picture.recycle();
				return tBitmp;
			}
		}
		else {
			System.out.println("ReadPictureFromSD error: " + filepath);
		}
		// Returns the unscaled decode when no scaling was needed, or null if decoding failed.
		return picture;
	}

	/**
	 * SHA-1 calculate
	 */
	public static byte[] GetHashValue(byte[] inBuffer) {

		MessageDigest digest;
		byte[] hashValue = null;
		try {
			digest = MessageDigest.getInstance("SHA-1");
			digest.reset();
			digest.update(inBuffer);
			hashValue = digest.digest();
		} catch (Exception e) {
			System.out.println("Hash SHA-1 error:" + e.getMessage());
			// On failure a fixed non-null placeholder array is returned instead of a 20-byte SHA-1
			// digest, so callers cannot detect failure by null.
			hashValue = "0000000000".getBytes();
		}

		return hashValue;
	}

	public static String getHexString(byte[] bytes) {

		String result = "";
		for (int i = 0; i < bytes.length; i++) {
			// Adding 0x100 forces three hex digits and substring(1) keeps the last two, giving a
			// leading zero. For example, byte 0x0a becomes "10a" and then "0a", while byte -1
			// masks to 255, becomes "1ff" and then "ff".
			result += Integer.toString((bytes[i] & 0xff) + 0x100, 16)
					.substring(1);
		}
		return result;
	}
}
