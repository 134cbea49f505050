/*
 * Path-based file helpers for existence checks, recursive deletion, copying and moving, UTF-8 text
 * reading and writing, size lookup and display, and splitting a path into directory and name.
 * Copying goes through FileCopyUtils. moveDir tries a rename first and otherwise combines copyDir
 * with deleteFile. Most methods turn an empty path into a false, zero or empty result instead of
 * throwing. writeString, copyFile and readFileToString catch IOException, print it and return
 * false or null, while copyDir and moveDir let it propagate.
 */
package com.elrebex.base.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class FileUtils {
    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * 删除文件或整个目录
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteRecursively(new File(path));
    }

    /**
     * Children are deleted depth-first before the directory itself, because File.delete only
     * removes an empty directory. A missing file counts as success, and child results are ignored,
     * so the return value reflects only the final delete.
     */
    private static boolean deleteRecursively(File file) {
        if (!file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            // listFiles returns null when the directory cannot be listed; in that case only the
            // delete of the directory itself is attempted.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean copyFile(String sourcePath, String targetPath) {
        // The source must exist. An IOException from the copy is printed and reported as false
        // rather than thrown.
        if (!exists(sourcePath) || TextUtils.isEmpty(targetPath)) {
            return false;
        }
        try {
            FileCopyUtils.copyFile(sourcePath, targetPath, true);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 复制目录内容到目标目录
     */
    public static boolean copyDir(String sourceDir, String targetDir) throws IOException {
        // Unlike copyFile, an IOException from the copy reaches the caller.
        if (TextUtils.isEmpty(sourceDir) || !new File(sourceDir).isDirectory() || TextUtils.isEmpty(targetDir)) {
            return false;
        }
        FileCopyUtils.copyFile(sourceDir, targetDir, true);
        return true;
    }

    /**
     * 移动目录，不能直接改名时复制后删除源目录
     */
    public static boolean moveDir(String sourceDir, String targetDir) throws IOException {
        if (TextUtils.isEmpty(sourceDir) || TextUtils.isEmpty(targetDir)) {
            return false;
        }
        File source = new File(sourceDir);
        File target = new File(targetDir);
        if (!source.isDirectory()) {
            return false;
        }
        // The target's parent is created first so that renameTo has an existing directory to move
        // into.
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Rename is only tried when the target does not exist. If the target exists or the rename
        // fails, for example across file systems, the contents are copied instead.
        if (!target.exists() && source.renameTo(target)) {
            return true;
        }
        // deleteFile runs only if copyDir returned true, so the source is kept when no copy
        // happened; the result is true only if both steps succeed.
        return copyDir(sourceDir, targetDir) && deleteFile(sourceDir);
    }

    public static boolean writeString(String content, String path) {
        // A null content is rejected, but an empty string writes an empty file, truncating any
        // existing one.
        if (content == null || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // try-with-resources closes the writer, which flushes the encoded bytes. FileOutputStream
        // opened this way overwrites rather than appends.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 读取文本文件，失败时返回null
     */
    public static String readFileToString(File file) {
        // Directories and missing files return null, the same as a read failure, so callers cannot
        // tell these cases apart.
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            FileCopyUtils.copyStream(in, out);
            // All bytes are collected first and decoded once, so a multi-byte UTF-8 character
            // split across read chunks still decodes correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static long getFileSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        // Directories and missing paths report 0, just like an empty file.
        return file.isFile() ? file.length() : 0;
    }

    /**
     * 格式化文件大小，如 1536 -> "1.50KB"
     */
    public static String formatFileSize(long size) {
        // Each step is a factor of 1024, so for 1536 the KB branch gives 1536 / 1024.0 = 1.5,
        // printed as "1.50KB". Negative sizes land here as "-5B". Locale.US keeps the decimal
        // point a dot in every device language.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    public static String getFileProviderAuthority(Context context) {
        // The authority is the package name plus ".fileprovider". FileProvider.getUriForFile only
        // accepts it if it matches a provider declared for the app.
        return context.getPackageName() + ".fileprovider";
    }

    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // lastIndexOf gives -1 when there is no separator, so +1 yields 0 and the whole path is
        // returned. A path ending in a separator yields "".
        return path.substring(path.lastIndexOf(File.separatorChar) + 1);
    }

    /**
     * 文件所在目录，带结尾的分隔符
     */
    public static String getDirName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int index = path.lastIndexOf(File.separatorChar);
        // For "/a/b.txt" the separator at index 2 gives "/a/". A bare name with no separator gives
        // "".
        return index < 0 ? "" : path.substring(0, index + 1);
    }
}
