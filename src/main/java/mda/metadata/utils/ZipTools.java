/*
 * Zips a directory tree into an archive beside it and extracts an archive into an output
 * directory, using the Apache Ant zip classes. doZip opens the output stream, stores it in the
 * zipOut field and hands the tree to handleDir, which recurses and copies each file through the
 * shared buf. unZip walks the archive entries, drops any whose resolved path lands outside the
 * output directory according to isWithin, and copies the rest. IO errors are printed, not
 * rethrown.
 */
package mda.metadata.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

/**
 * 压缩解压Zip文件工具类
 *
 */
public class ZipTools {

	private ZipFile zipFile;

	private ZipOutputStream zipOut;
	private ZipEntry zipEntry;

	/**
	 * Static, so every instance shares one value and the last constructor or setBufSize call wins;
	 * buf is sized from it only at construction.
	 */
	private static int bufSize; // size of bytes

	/**
	 * One buffer per instance, reused for every file that handleDir copies.
	 */
	private byte[] buf;
	private int readedBytes;

	public ZipTools() {
		this(1024);
	}

	public ZipTools(int bufSize) {
		this.bufSize = bufSize;
		this.buf = new byte[this.bufSize];
	}

	public void doZip(String zipDirectory) {
		File zipDir = new File(zipDirectory);
		// For "/data/out" the archive is "/data/out.zip", next to the directory rather than inside
		// it.
		String zipFileName = zipDir.getAbsolutePath() + ".zip";
		try {
			zipOut = new ZipOutputStream(
					new BufferedOutputStream(new FileOutputStream(zipFileName)));
			// Entry names are written in GBK, so readers must decode them the same way to get the
			// right non-ASCII names.
			zipOut.setEncoding("GBK");
			handleDir(zipDir, zipOut);
			zipOut.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	private void handleDir(File dir, ZipOutputStream zipOut) throws IOException {
		FileInputStream fileIn;
		File[] files = dir.listFiles();
		// Entry names come from File.toString, so they carry the path as passed in, e.g.
		// doZip("out") yields "out/a.txt"; the trailing "/" marks an empty directory as a
		// directory entry.
		if (files.length == 0) { // 如果目录为空,则单独压缩成一个目录实体
			this.zipOut.putNextEntry(new ZipEntry(dir.toString() + "/"));
			this.zipOut.closeEntry();
		} else {
			for (File fileName : files) {
				if (!fileName.isDirectory()) { // 如果是文件，则调用文件压缩方法
					fileIn = new FileInputStream(fileName);
					this.zipOut.putNextEntry(new ZipEntry(fileName.toString()));
					// Copies in chunks of up to buf.length bytes until read reports no more data.
					while ((readedBytes = fileIn.read(buf)) > 0) {
						this.zipOut.write(buf, 0, readedBytes);
					}
					fileIn.close();
					this.zipOut.closeEntry();
				} else { // 如果是目录，则递归调用
					// A non-empty directory gets no entry of its own, only entries for the files
					// under it; nested levels reuse the same stream.
					handleDir(fileName, this.zipOut);
				}
			}
		}
	}

	public void unZip(String zipFilePath, String outPutPath) {
		try {
			ZipFile zipFile = new ZipFile(zipFilePath);
			Enumeration e = zipFile.getEntries();
			ZipEntry zipEntry = null;
			File listFile = new File(outPutPath);
			if (!listFile.exists()) {
				listFile.mkdir();
			}
			while (e.hasMoreElements()) {
				zipEntry = (ZipEntry) e.nextElement();
				if (zipEntry.isDirectory()) {
					String name = zipEntry.getName();
					// Drops the trailing "/" of a directory entry, e.g. "docs/" becomes "docs".
					name = name.substring(0, name.length() - 1);
					File f = new File(outPutPath+ File.separator  +name);
					if (!isWithin(listFile, f)) {
						continue;
					}
					// mkdir creates only the last path level and returns false without throwing if
					// it cannot.
					f.mkdir();
				} else {
					String fileName = zipEntry.getName();
					fileName = fileName.replace("\\", "/");
					// The entry name is appended with no separator, so outPutPath must end in one,
					// e.g. "D:/out/" + "a/b.txt".
					File f = new File(outPutPath
							+ zipEntry.getName());
					if (!isWithin(listFile, f)) {
						continue;
					}
					// Missing parent directories are made here, so file entries need no directory
					// entries before them.
					File parent = f.getParentFile();
					if (!parent.exists()) {
						parent.mkdirs();
					}
					f.createNewFile();
					InputStream in = zipFile.getInputStream(zipEntry);
					FileOutputStream out = new FileOutputStream(f);
					byte[] buffer = new byte[1024];
					int count = 0;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
					out.flush();
					out.close();
					in.close();
				}
			}
			zipFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Canonical paths resolve "..", "." and links before comparing. The separator-terminated
	 * prefix keeps "/out2/x" from counting as inside "/out", while "/out/x" matches.
	 */
	private static boolean isWithin(File dir, File f) throws IOException {
		String base = dir.getCanonicalPath();
		String path = f.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	public void setBufSize(int bufSize) {
		this.bufSize = bufSize;
	}

	public static void main(String[] args) throws Exception {
		 ZipTools zip = new ZipTools();
		 zip.unZip("D:/javaTool/eclipse-rcp-indigo-SR1-win32/eclipse/plugins/TechnologyPlug_1.0.0.201112142009/project/FrameworkFlex3.zip", "D:/unzipOutput3.4/");
	}

}
