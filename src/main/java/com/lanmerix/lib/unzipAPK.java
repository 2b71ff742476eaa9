/*
 * Extracts selected entries from a ZIP archive into a directory on disk. Only entries whose output
 * path contains "config/", "json/", or "image/" (excluding paths with "pkm") are written. Any
 * other entry, or any entry whose canonical path falls outside the target directory, is skipped.
 * The String overload wraps the File overload and only logs an IOException instead of passing it
 * on. A private helper deletes a directory tree recursively.
 */
package com.lanmerix.lib;

import android.app.Activity;

import com.lanmerix.wc4.WC4Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class unzipAPK {
	private WC4Activity mActivity;

	public unzipAPK(Activity activity)
	{
		// The cast throws ClassCastException unless the caller passes a WC4Activity.
		mActivity = (WC4Activity)activity;
	}
	public static void unZipFiles(String Path, String saveDir)
	{
		File srcFile = new File(Path);
		try {
			unZipFiles(srcFile, saveDir);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@SuppressWarnings("unchecked")
	public static void unZipFiles(File srcFile, String saveDir) throws IOException {

		ZipFile zipFile;
		InputStream in;
		OutputStream out;
		byte[] buffer = new byte[1024];
		int count;
		String zipEntryName;

		String unzipDir = saveDir;
		System.out.println("unzipDir:"+unzipDir);
		File dir = new File(unzipDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
		// The canonical parent of saveDir + "_" becomes the containment root. For "/d/res/" this
		// gives "/d/res/", but for "/d/res" it gives "/d/".
		String basePath = new File(unzipDir + "_").getCanonicalFile().getParent();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		zipFile = new ZipFile(srcFile);// 获得ZIP文件实例

		Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zipFile.entries();
		int i = 0;
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();// 获得ZIP中的文件项
			zipEntryName = entry.getName();
			in = zipFile.getInputStream(entry);
			// Entry names are appended without a separator, so saveDir is expected to end with
			// "/".
			String outPath = (unzipDir + zipEntryName).replaceAll("\\*", "/");// 清理ZIP里可能会出现的非法字符，以免生成文件时出错
			// 只解压config、json以及非pkm的image文件
			if (outPath.contains("config/") || outPath.contains("json/") || (outPath.contains("image/") && !outPath.contains("pkm"))) {
				// Entries such as "../x" resolve outside basePath and are skipped. Their stream is
				// still closed.
				if (!new File(outPath).getCanonicalPath().startsWith(basePath)) {
					in.close();
					continue;
				}
				// 判断路径所指向的文件夹是否存在，不存在，则创建文件夹
				File file = new File(outPath.substring(0, outPath.lastIndexOf('/')));
				if (!file.exists()) {
					file.mkdirs();
				}

				if (new File(outPath).isDirectory()) { // 判断文件是否为目录，如果是目录，则直接继续下一条记录
					in.close();
					continue;
				}

				out = new FileOutputStream(outPath);
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
				in.close();
				out.close();
				// Counts only files actually written. The total is printed at the end.
				i++;
			} else {
				in.close();
			}
		}
	    zipFile.close();
	    System.out.println("******************解压完毕********************" + i);
	}
		
	/**
	 * Stops and returns false at the first child that cannot be deleted, so the tree may end up
	 * partly removed.
	 */
	private static boolean deleteDir(File dir) {
	    if (dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }
	    // 目录此时为空，可以删除
	    return dir.delete();
	}
}
