/* Stand-in for the host platform: framework utilities (FileUtil). */
package com.fenvoza.framework.utility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers on paths with "/" separators. Text is UTF-8 unless an encoding is given. Reading a missing
 * file throws UncheckedIOException; writing and copying create the parent folders and return false on failure.
 */
public class FileUtil {

	/** "\" to "/", and runs of "/" collapsed to one. */
	public static String normalizePath(String path) {
		return path.replace('\\', '/').replaceAll("/{2,}", "/");
	}

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	public static void mkdir(String path) {
		new File(path).mkdirs();
	}

	/** Extension without the dot ("" when the name has none). */
	public static String getExtension(String fileName) {
		String name = fileName.substring(normalizePath(fileName).lastIndexOf('/') + 1);
		int i = name.lastIndexOf('.');
		return i < 0 ? "" : name.substring(i + 1);
	}

	/** Deletes a file, or a folder with everything in it; true when nothing is left. */
	public static boolean delete(String path) {
		File f = new File(path);
		if (f.isDirectory()) {
			deleteFromDir(path);
		}
		f.delete();
		return !f.exists();
	}

	/** Deletes everything inside the folder, keeping the folder. */
	public static void deleteFromDir(String dir) {
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f.getPath());
			}
		}
	}

	/** Renames a file or folder, copying and deleting when a rename is not possible. */
	public static void move(String src, String dest) {
		File from = new File(src);
		File to = new File(dest);
		if (to.getParentFile() != null) {
			to.getParentFile().mkdirs();
		}
		if (!from.renameTo(to) && copy(from, dest)) {
			delete(src);
		}
	}

	public static boolean copy(String src, String dest) {
		return copy(new File(src), dest);
	}

	/** Copies a file to dest, or a folder's content into the folder dest. */
	public static boolean copy(File src, String dest) {
		if (!src.exists()) {
			return false;
		}
		File to = new File(dest);
		try {
			if (src.isDirectory()) {
				to.mkdirs();
				boolean ok = true;
				for (File f : src.listFiles()) {
					ok &= copy(f, new File(to, f.getName()).getPath());
				}
				return ok;
			}
			if (to.getParentFile() != null) {
				to.getParentFile().mkdirs();
			}
			Files.copy(src.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			LogUtil.warn("Copy " + src + " to " + dest + " failed: " + e.getMessage());
			return false;
		}
	}

	public static byte[] readByte(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static byte[] readByte(String fileName) {
		return readByte(new File(fileName));
	}

	/** Reads the stream to its end and closes it. */
	public static byte[] readByte(InputStream is) {
		try (is) {
			return is.readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static String readText(File file) {
		return new String(readByte(file), StandardCharsets.UTF_8);
	}

	public static String readText(String fileName) {
		return readText(new File(fileName));
	}

	public static String readText(String fileName, String encoding) {
		return new String(readByte(fileName), Charset.forName(encoding));
	}

	public static boolean writeText(String fileName, String text) {
		return writeText(fileName, text, "UTF-8");
	}

	public static boolean writeText(String fileName, String text, String encoding) {
		return write(new File(fileName), text.getBytes(Charset.forName(encoding)));
	}

	public static void writeByte(File file, byte[] bs) {
		write(file, bs);
	}

	public static void writeByte(String fileName, byte[] bs) {
		write(new File(fileName), bs);
	}

	private static boolean write(File file, byte[] bs) {
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			Files.write(file.toPath(), bs);
			return true;
		} catch (IOException e) {
			LogUtil.warn("Write " + file + " failed: " + e.getMessage());
			return false;
		}
	}
}
