// Stand-in for the Easemob chat SDK: a file size as text.
package com.easemob.util;

import java.text.DecimalFormat;

public class TextFormater {
	public static String getDataSize(long size) {
		DecimalFormat f = new DecimalFormat("0.00");
		if (size < 1024)
			return size + "B";
		if (size < 1024 * 1024)
			return f.format(size / 1024f) + "KB";
		if (size < 1024 * 1024 * 1024)
			return f.format(size / 1024f / 1024f) + "MB";
		return f.format(size / 1024f / 1024f / 1024f) + "GB";
	}
}
