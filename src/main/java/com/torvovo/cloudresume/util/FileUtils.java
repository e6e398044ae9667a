/*
 * Builds the fixed path under external storage that is used for a taken photo.
 */
package com.torvovo.cloudresume.util;

import android.os.Environment;

/**
 * 拍照文件路径
 */
public class FileUtils {

	/** 拍照保存的图片路径 */
	public static String getTakePhotoPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/CloudResume/take_photo.jpg";
	}
}
