/*
 * Holds the app's fixed storage paths and three color palettes as static constants. Each path is
 * built once, when the class loads, from the files and cache directories of
 * BaseApplication.getInstance(), so the application object must exist before any field here is
 * first read. Subdirectories nest by string concatenation: design holds edit, works and cache, and
 * ai holds painting and photo2cartoon. The string arrays hold hex color codes plus one PALETTE
 * entry each.
 */
package com.elrebex.base;

import java.io.File;

// 存储对字符串类型静态资源的统一管理
public class AppPaths {
    // Inner directory paths
    public static final String filesDir = BaseApplication.getInstance().getFilesDir().getPath() + File.separator; // /<package>/files/
    /**
     * filesDir already ends with File.separator, so each name below is appended directly, giving
     * <files>/fonts/.
     */
    public static final String fontsDir = filesDir + "fonts/";
    public static final String designDir = filesDir + "design/";
    public static final String editDir = designDir + "edit/";      // /<package>/files/design/edit/
    public static final String worksDir = designDir + "works/";     // /<package>/files/design/works/
    public static final String designCacheDir = designDir + "cache/";   // /<package>/files/design/cache/
    public static final String aiDir = filesDir + "ai/";   // /<package>/files/ai/
    public static final String paintingDir = aiDir + "painting/";  // /<package>/files/ai/painting/
    public static final String photo2CartoonDir = aiDir + "photo2cartoon/";    // /<package>/files/ai/photo2cartoon/
    /**
     * Built the same way as filesDir, so it holds the same string; the directories below hang off
     * it.
     */
    public static final String filesDirWithSeparator = BaseApplication.getInstance().getFilesDir().getPath() + File.separator; // /<package>/files/
    public static final String tempDesignDir = filesDirWithSeparator + "tempDesign/";  // /<package>/files/tempDesign/
    public static final String localDesignDir = filesDirWithSeparator + "localDesign/";  // /<package>/files/localDesign/
    public static final String saveFailedDesignDir = filesDirWithSeparator + "saveFailedDesign/";    // /<package>/files/saveFailedDesign/
    public static final String tempDesignZipDir = filesDirWithSeparator + "tempDesign_zip/";   // /<package>/files/tempDesign_zip/
    public static final String localVideosDir = filesDirWithSeparator + "localVideos/"; // /<package>/files/localVideos/
    public static final String textTemplateDir = filesDirWithSeparator + "textTemplate/"; // /<package>/files/textTemplate/

    // Cache directory paths
    public static final String cacheDir = BaseApplication.getInstance().getCacheDir().toString();   // /<package>/cache/
    /**
     * cacheDir comes from File.toString(), which carries no trailing separator, so each cache
     * subpath adds File.separator first, giving <cache>/json/.
     */
    public static final String jsonCacheDir = cacheDir + File.separator + "json/";
    public static final String cropTempDir = cacheDir + File.separator + "crop_temp/";  // /<package>/cache/crop_temp/
    public static final String imagesCacheDir = cacheDir + File.separator + "images/";  // /<package>/cache/images/
    public static final String videosCacheDir = cacheDir + File.separator + "videos/";  // /<package>/cache/videos/
    public static final String zipCacheDir = cacheDir + File.separator + "zip/";    // /<package>/cache/zip/

    /**
     * 24 entries: PALETTE at index 0, then 23 hex codes of the form #RRGGBB. Code reading these
     * must treat the PALETTE string apart from the colors.
     */
    public static final String[] paletteColorsA = new String[]{
            "PALETTE",
            "#333333",
            "#5D8B00",
            "#009CAA",
            "#004AAD",
            "#5E17EB",
            "#FF914D",
            "#F63939",
            "#000000",
            "#666666",
            "#7ED957",
            "#1BCADA",
            "#5271FF",
            "#B052FA",
            "#FFBE5A",
            "#FB597D",
            "#FFFFFF",
            "#999999",
            "#C9E265",
            "#8FFFF2",
            "#39B6FF",
            "#9C79E4",
            "#F6EE55",
            "#FF97D7"
    };

    /**
     * 24 entries with PALETTE at index 1, not 0. The #00000000 at index 16 is an 8-digit #AARRGGBB
     * value with zero alpha, which is fully transparent.
     */
    public static final String[] paletteColorsB = new String[]{
            "#FFFFFF",
            "PALETTE",
            "#FFA6B3",
            "#66A1FF",
            "#B0D8A6",
            "#876B9C",
            "#F58971",
            "#FF5D74",
            "#000000",
            "#E5E6FA",
            "#FBD2E5",
            "#99F3FF",
            "#DAF4CA",
            "#C0B5FA",
            "#FFC166",
            "#FF87A1",
            "#00000000",
            "#FEEBE4",
            "#F3E4C3",
            "#DCF4FF",
            "#D6E4DC",
            "#C9C9D8",
            "#F9DE8D",
            "#FF97D7"
    };

    /**
     * 16 entries: PALETTE first, then 15 hex codes.
     */
    public static final String[] paletteColorsC = new String[]{
            "PALETTE",
            "#000000",
            "#008038",
            "#04989F",
            "#004AAD",
            "#5E17EB",
            "#FF914D",
            "#F63939",
            "#FFFFFF",
            "#666666",
            "#7ED957",
            "#03C2CB",
            "#39B6FF",
            "#5CE1E6",
            "#FFBE5A",
            "#FF66C4"
    };

    static {
        // Search key words
        String search_keyword = BaseApplication.getInstance().getString(R.string.search_keyword);
    }
}
