/*
 * Clears the app cache and a temporary design directory file by file, sums the bytes in a
 * directory tree, and formats a byte count with a unit. Both tree walks recurse and skip named
 * subdirectories. Folders are never deleted, only the files in them.
 */
package com.elrebex.base.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elrebex.base.AppPaths;

import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CacheUtils
{
    /**
     * Directory names that deleteRecursive never enters, at any depth and including the starting
     * path, so their files survive a cache clear.
     */
    private static Set<String> skipDirNames = new HashSet<>(Arrays.asList("Typeface", "Draft", "Crash", "AutoSave"));

    /**
     * 清楚缓存
     */
    public static void clearAppCache(Context context)
    {
        // 清理应用的缓存文件
        deletePath(context.getCacheDir().getPath());
        // 清理存储的临时文件
        deletePath(AppPaths.tempDesignDir);
    }

    public static void deletePath(String path)
    {
        deleteRecursive(path, true);
    }

    /**
     * Null or empty paths do nothing. Children are always recursed with deleteDir true, so
     * deleteDir only decides whether a plain file passed in directly is removed. An exception,
     * such as listFiles returning null, is printed and ends only this call, so the parent's loop
     * goes on.
     */
    public static void deleteRecursive(String fileFullPath, boolean deleteDir)
    {
        if (TextUtils.isEmpty(fileFullPath))
            return;

        try
        {
            File file = new File(fileFullPath);
            if (file.isDirectory() && !skipDirNames.contains(file.getName()))
            {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++)
                {
                    File f = files[i];
                    deleteRecursive(f.getAbsolutePath(), true);
                }
            }
            if (deleteDir && !file.isDirectory())
            {
                file.delete();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 获取文件夹大小
     */
    public static long getFolderSize(File file)
    {
        return computeFolderSize(file);
    }

    /**
     * Only Typeface is skipped here, not the other skipDirNames. A plain file argument returns 0,
     * since listFiles gives null and the exception is caught.
     */
    public static long computeFolderSize(File dir)
    {
        long size = 0;
        try
        {
            File[] fileList = dir.listFiles();
            for (int i = 0; i < fileList.length; i++)
            {
                // 如果下面还有文件
                if (fileList[i].isDirectory())
                {
                    // 跳过字体文件
                    if (fileList[i].getName().equals("Typeface"))
                        continue;

                    size = size + computeFolderSize(fileList[i]);
                }
                else
                {
                    size = size + fileList[i].length();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 格式化单位
     */
    public static String formatSize(double sizeByte)
    {
        // Picks the first unit below 1024 and rounds half up to two places. For example, 1536
        // bytes gives "1.50KB", 5242880 gives "5.00MB", and 512 bytes still shows as "0.50KB".
        double kiloByte = sizeByte / 1024;

        double megaByte = kiloByte / 1024;
        if (megaByte < 1)
        {
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }


        double gigaByte = megaByte / 1024;
        if (gigaByte < 1)
        {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }


        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1)
        {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }
}
