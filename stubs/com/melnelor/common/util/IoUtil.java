/*
 * Small working replacement of the maker's common library (com.melnelor.common), which cannot be had.
 */
package com.melnelor.common.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import org.springframework.util.FileSystemUtils;

public class IoUtil {

	public static void closeQuietly(AutoCloseable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (Exception e) {
			LogUtil.error(IoUtil.class, e.getMessage());
		}
	}

	/**
	 * 删除文件或整个目录
	 */
	public static void deleteQuietly(File file) {
		if (file != null) {
			FileSystemUtils.deleteRecursively(file);
		}
	}

	public static void write(File file, OutputStream outputStream) throws IOException {
		Files.copy(file.toPath(), outputStream);
	}
}
