/*
 * Sums the lengths of all files under a directory, walking subdirectories recursively.
 */
package com.torvovo.cloudresume.util;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtil {

	/** 文件夹(含子文件夹)的大小(字节)，不存在时为0 */
	public static long getFolderSize(File file) throws Exception {
		long size = 0;
		File[] files = file.listFiles();
		// listFiles gives null for a plain file or a missing path. A plain file reports its own
		// length and anything else counts as 0.
		if (files == null) {
			return file.isFile() ? file.length() : 0;
		}
		for (File f : files) {
			size += f.isDirectory() ? getFolderSize(f) : f.length();
		}
		return size;
	}
}
