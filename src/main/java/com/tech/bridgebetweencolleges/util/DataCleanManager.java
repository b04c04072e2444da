package com.tech.bridgebetweencolleges.util;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

import android.content.Context;

/**
 * Sizes and cleans the app's cache and databases.
 */
public class DataCleanManager {

	/** Total bytes of the files under the folder; 0 when it does not exist. */
	public static long getFolderSize(File file) {
		long size = 0;
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFolderSize(f);
			}
		}
		return size;
	}

	/** Readable size: "0.0Byte" for nothing, then KB, MB, GB, TB with two decimals. */
	public static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return size + "Byte";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			return scale(kiloByte) + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return scale(megaByte) + "MB";
		}
		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			return scale(gigaByte) + "GB";
		}
		return scale(teraBytes) + "TB";
	}

	private static String scale(double value) {
		return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** Deletes everything in the app's internal cache folder. */
	public static void cleanInternalCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	/** Deletes all of the app's databases. */
	public static void cleanDatabases(Context context) {
		for (String name : context.databaseList()) {
			context.deleteDatabase(name);
		}
		File dir = context.getDatabasePath("x").getParentFile();
		deleteContents(dir);
	}

	private static void deleteContents(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteContents(f);
			}
			f.delete();
		}
	}
}
