/*
 * Copies files or directory trees, zips a directory and supplies the buffered stream copy shared
 * by these methods and BitmapUtils.fileToBase64. copy recurses through directories and creates
 * target folders as needed; compressDir walks the tree with addToZip, writing a slash-terminated
 * entry for every directory so empty folders survive. Errors surface as IOException.
 */
package com.elrebex.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileCopyUtils {
    /**
     * 复制文件或目录（目录时复制其内容到目标目录）
     *
     * @param overwrite 目标已存在时是否覆盖
     */
    public static void copyFile(String sourcePath, String targetPath, boolean overwrite) throws IOException {
        copy(new File(sourcePath), new File(targetPath), overwrite);
    }

    private static void copy(File source, File target, boolean overwrite) throws IOException {
        // A missing source throws, but overwrite applies only to files: existing target
        // directories are merged into, not replaced.
        if (!source.exists()) {
            throw new FileNotFoundException(source.getPath());
        }
        if (source.isDirectory()) {
            if (!target.exists() && !target.mkdirs()) {
                throw new IOException("cannot create " + target);
            }
            // listFiles returns null on an I/O error or missing permission, which is treated as
            // empty.
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children) {
                    copy(child, new File(target, child.getName()), overwrite);
                }
            }
            return;
        }
        // With overwrite false an existing file is skipped silently and its old contents stay.
        if (target.exists() && !overwrite) {
            return;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            copyStream(in, out);
        }
    }

    /**
     * 把目录压缩为zip文件
     *
     * @param keepRoot 为true时zip内的条目以目录名开头
     */
    public static void compressDir(String dirPath, String zipPath, boolean keepRoot) throws IOException {
        File dir = new File(dirPath);
        if (!dir.isDirectory()) {
            throw new FileNotFoundException(dirPath);
        }
        File zipFile = new File(zipPath);
        File parent = zipFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
            // Example: dir "photos" with keepRoot true stores "photos/a.jpg"; with false just
            // "a.jpg".
            String prefix = keepRoot ? dir.getName() + "/" : "";
            if (keepRoot) {
                zos.putNextEntry(new ZipEntry(prefix));
                zos.closeEntry();
            }
            addToZip(zos, dir, prefix);
        }
    }

    private static void addToZip(ZipOutputStream zos, File dir, String prefix) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = prefix + child.getName();
            if (child.isDirectory()) {
                // Directory entries end with "/", the zip convention that marks them as folders.
                zos.putNextEntry(new ZipEntry(name + "/"));
                zos.closeEntry();
                addToZip(zos, child, name + "/");
            } else {
                zos.putNextEntry(new ZipEntry(name));
                try (InputStream in = new FileInputStream(child)) {
                    copyStream(in, zos);
                }
                // Closing the entry ends its data so the next putNextEntry starts fresh; only the
                // file stream is closed, zos stays open.
                zos.closeEntry();
            }
        }
    }

    static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Neither stream is closed here, callers own them; data moves in 8 KB chunks until read
        // returns -1.
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
