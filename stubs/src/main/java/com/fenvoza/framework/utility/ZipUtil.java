/* Stand-in for the host platform: framework utilities (ZipUtil). */
package com.fenvoza.framework.utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import com.fenvoza.framework.collection.Mapx;

/**
 * Zip files on java.util.zip. Entry names use "/" and are relative to the zipped folder. I/O errors are
 * thrown as UncheckedIOException.
 */
public class ZipUtil {

	/** Name and size of every file entry (folders left out). */
	public static Mapx<String, Long> getFileListInZip(String zipFile) {
		Mapx<String, Long> map = new Mapx<String, Long>();
		try (ZipFile zf = new ZipFile(zipFile)) {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry e = entries.nextElement();
				if (!e.isDirectory()) {
					map.put(e.getName(), e.getSize());
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return map;
	}

	/** The entry's content, or null when the zip has no such entry. */
	public static byte[] readFileInZip(String zipFile, String entryName) {
		try (ZipFile zf = new ZipFile(zipFile)) {
			ZipEntry e = zf.getEntry(entryName);
			return e == null ? null : zf.getInputStream(e).readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Zips every file under the folder src (or the single file src) into the file dest. */
	public static void zip(String src, String dest) {
		File root = new File(src);
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(dest))) {
			if (root.isDirectory()) {
				addFolder(zos, root, "");
			} else {
				addFile(zos, root, root.getName());
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Zips the given files, named by their path under root, into the file stream, which is closed. */
	public static void zipBatch(String root, String[] files, FileOutputStream out) {
		try (out) {
			zipBatch(root, files, (OutputStream) out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Zips the given files, named by their path under root, into the stream, which stays open. Missing files are skipped. */
	public static void zipBatch(String root, String[] files, OutputStream out) {
		String prefix = FileUtil.normalizePath(root + "/");
		ZipOutputStream zos = new ZipOutputStream(out);
		try {
			for (String name : files) {
				File f = new File(name);
				if (!f.isFile()) {
					continue;
				}
				String entry = FileUtil.normalizePath(name);
				addFile(zos, f, entry.startsWith(prefix) ? entry.substring(prefix.length()) : f.getName());
			}
			zos.finish();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void addFolder(ZipOutputStream zos, File dir, String path) throws IOException {
		for (File f : dir.listFiles()) {
			if (f.isDirectory()) {
				addFolder(zos, f, path + f.getName() + "/");
			} else {
				addFile(zos, f, path + f.getName());
			}
		}
	}

	private static void addFile(ZipOutputStream zos, File f, String entryName) throws IOException {
		zos.putNextEntry(new ZipEntry(entryName));
		Files.copy(f.toPath(), zos);
		zos.closeEntry();
	}
}
