/*
 * Builds the file-system paths the app uses and creates folders on request. Most methods join a
 * base directory from AppPaths, or a root passed in by the caller, with user, design or time-stamp
 * parts as plain strings. Only createDir, getOrCreateDir, getOrCreateSubDir,
 * getOrCreateDownloadDir and createAllDirs touch the disk; the rest only return strings. Gallery
 * folders use the system's public Pictures and Movies folders plus the app name.
 */
package com.elrebex.base.util;

import android.os.Environment;
import android.util.Log;

import com.elrebex.base.AppPaths;
import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;

import java.io.File;

/**
 * 应用所有存储路径可以在这里面统一管理以便维护
 */
public class StorageUtils {
    /**
     * The log tag is the fully qualified class name.
     */
    private static String TAG = StorageUtils.class.getName();
    private static String FILE_SEPARATOR = File.separator;

    /**
     * 创建文件目录（如果文件不存在的话）
     *
     * @param dirName
     */
    public static void createDir(String dirName) {
        File dirFile = new File(dirName);
        // The mkdirs result is not checked, so a folder that could not be made shows up only when
        // it is later used.
        if (!dirFile.exists()) {
            Log.d(TAG, "create:" + dirName);
            dirFile.mkdirs();
        }
    }

    /**
     * 获取公共文件目录
     *
     * @param rootDir
     * @return 返回该文件的目录
     */
    public static String getPublicPath(String rootDir) {
        // rootDir is joined as is, so it must end with a separator; "/a/" gives "/a/public/".
        return rootDir + String.format("public/");
    }

    /**
     * 获取用户的文件夹目录
     *
     * @param userId
     * @return
     */
    public static String getUserDir(String rootDir, long userId) {
        // For root "/a/" and user 42 this gives "/a/42/".
        return rootDir + String.format("%s/", userId);
    }

    public static String getImagePath(String filename, boolean isPng) {
        // Only two extensions exist: ".png" when isPng is true, otherwise ".jpg".
        return AppPaths.imagesCacheDir + FILE_SEPARATOR + filename + (isPng ? ".png" : ".jpg");
    }

    /**
     * 获取会员新设计目录
     *
     * @param designDir
     * @param userId
     * @param timeStampDir
     * @param page
     * @return
     */
    public static String getDesignNewDir(String designDir, long userId, long timeStampDir, long page) {
        // For example ("/d/", 42, 1700, 2) gives "/d/user/42/design_new/1700/2/", the page folder
        // inside the one from getDesignDir.
        return designDir + String.format("user/%s/design_new/%s/%s/", userId, timeStampDir, page);
    }

    /**
     * 获取拷贝图片的目录
     *
     * @return
     */
    public static String getCopyDir() {
        // designCacheDir is joined directly, so it must end with a separator.
        return AppPaths.designCacheDir + "copy/";
    }

    // user/{userId}/design/{designId}/
    private static String getUserDesignRelativePath(long userId, long designId) {
        // Uses File.separator, while the draft folder methods below hard-code "/".
        return "user" + File.separator + userId + File.separator + "design" + File.separator + designId + File.separator;
    }

    /**
     * 获取相册图片保存路径
     * @return
     */
    public static String getAlbumImagePath(String filename, boolean isPng) {
        // Same file name rule as getImagePath, but inside the app folder under the public Pictures
        // folder.
        return StorageUtils.getPicturesAppDir() + FILE_SEPARATOR + filename + (isPng ? ".png" : ".jpg");
    }

    /**
     * 获取相册视频保存路径
     * @param filename
     * @return
     */
    public static String getVideoPath(String filename) {
        return  StorageUtils.getMoviesAppDir() + FILE_SEPARATOR + filename + ".mp4";
    }

    /**
     * 获取会员新设计目录
     * @param designDir
     * @param userId
     * @param timeStampDir
     * @return
     */
    public static String getDesignDir(String designDir, long userId, long timeStampDir) {
        // Same as getDesignNewDir without the page part: ("/d/", 42, 1700) gives
        // "/d/user/42/design_new/1700/".
        return designDir + String.format("user/%s/design_new/%s/", userId, timeStampDir);
    }

    /**
     * 创建文件夹
     *
     * @param dirName
     * @return
     */
    public static String getOrCreateDir(String dirName) {
        // Creates the folder under the image cache and returns it with a trailing separator.
        String dirPath = AppPaths.imagesCacheDir + dirName + File.separator;
        createDir(dirPath);
        return dirPath;
    }

    /**
     * 获取二级目录，并自动创建
     */
    public static String getOrCreateSubDir(String subDir) {
        // Makes the folder under localVideosDir with its own mkdirs instead of createDir, so
        // nothing is logged.
        String subDirPath = AppPaths.localVideosDir + subDir + "/";
        File file = new File(subDirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return subDirPath;
    }

    // 系统Pictures目录下的应用目录
    public static String getPicturesAppDir() {
        // The app name string resource names the folder, so the folder follows the resource value
        // for the current language.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + FILE_SEPARATOR + BaseApplication.getInstance().getString(R.string.app_name);
    }

    public static String getDraftADir(long userId, long designId) {
        // Draft A and draft B share the parent saveFailedDesignDir/userId/designId/ and differ
        // only in the final "A/" or "B/".
        return AppPaths.saveFailedDesignDir + userId + "/" + designId + "/" + "A/";
    }

    public static String getDraftBDir(long userId, long designId) {
        return AppPaths.saveFailedDesignDir + userId + "/" + designId + "/" + "B/";
    }

    public static String getUserDesignDir(long userId, long designId) {
        // This folder has the extra "user/" and "design/" parts, so it is kept apart from the
        // draft A and B folders for the same ids.
        return AppPaths.saveFailedDesignDir + getUserDesignRelativePath(userId, designId);
    }

    /**
     * 获取相对于根目录的路径
     * @param resourcePath
     * @return
     */
    public static String getResourceDir(String resourcePath) {
        // Resource paths are taken as relative to the fonts folder.
        return AppPaths.fontsDir + resourcePath;
    }

    // 系统Movies目录下的应用目录
    public static String getMoviesAppDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).toString() + FILE_SEPARATOR + BaseApplication.getInstance().getString(R.string.app_name);
    }

    /**
     * 获取或者创建下载目录
     * @param dirName
     * @return
     */
    public static String getOrCreateDownloadDir(String dirName) {
        // Same pattern as getOrCreateDir, but under the zip cache folder.
        String dirPath = AppPaths.zipCacheDir + dirName + File.separator;
        createDir(dirPath);
        return dirPath;
    }

    /**
     *  创建整个软件使用的文件目录结构
     */
    public static void createAllDirs() {
        // 程序缓存路径
        createDir(AppPaths.filesDir);
        // 设计路径
        createDir(AppPaths.designDir);
        // 编辑路径
        createDir(AppPaths.editDir);
        // 作品路径
        createDir(AppPaths.worksDir);
        // 设计缓存路径
        createDir(AppPaths.designCacheDir);
        // AI相关
        createDir(AppPaths.aiDir);
        // 画风路径
        createDir(AppPaths.paintingDir);
        // 照片转卡通
        createDir(AppPaths.photo2CartoonDir);
        // 应用缓存路径
        createDir(AppPaths.cacheDir);
        // json缓存路径
        createDir(AppPaths.jsonCacheDir);
        // 应用数据路径
        createDir(AppPaths.filesDirWithSeparator);
        // 文本模版路径
        createDir(AppPaths.textTemplateDir);
        // 本地设计路径
        createDir(AppPaths.localDesignDir);
        // 裁剪缓存路径
        createDir(AppPaths.cropTempDir);
        // 临时编辑路径
        createDir(AppPaths.tempDesignDir);
        //临时设计zip路径
        createDir(AppPaths.tempDesignZipDir);
        // 缓存字体文件路径
        createDir(AppPaths.fontsDir);
        // 保存失败草稿
        createDir(AppPaths.saveFailedDesignDir);
        //视频缓存
        createDir(AppPaths.localVideosDir);
        //下载目录
        createDir(AppPaths.zipCacheDir);
        //图片缓存
        createDir(AppPaths.imagesCacheDir);
        //视频缓存
        createDir(AppPaths.videosCacheDir);

        // 相册路径
        createDir(getPicturesAppDir());
        // 视频路径
        createDir(getMoviesAppDir());
    }
}
