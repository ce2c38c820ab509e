package com.lanvora.calculator.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 复制目录
 */
public class FileCopier {

	/**
	 * Copies the folder's files and subfolders into target, creating missing target folders and
	 * overwriting files of the same name.
	 * @throws IOException when source is not a readable folder, or a file cannot be copied
	 */
	public static void copyDirectory(File source, File target) throws IOException {
		File[] files = source.listFiles();
		if (files == null) {
			throw new IOException("不是可读的目录: " + source);
		}
		target.mkdirs();
		for (File file : files) {
			File targetFile = new File(target, file.getName());
			if (file.isDirectory()) {
				copyDirectory(file, targetFile);
			} else {
				copyFile(file, targetFile);
			}
		}
	}

	private static void copyFile(File source, File target) throws IOException {
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
