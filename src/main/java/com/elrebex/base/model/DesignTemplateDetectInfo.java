package com.elrebex.base.model;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Which elements of a template page show the brand profile values (the detect json of a page).
 */
public class DesignTemplateDetectInfo {
    public DesignDetectItem brand;
    public DesignDetectItem company;
    public DesignDetectItem personName;
    public DesignDetectItem address;
    public DesignDetectItem mobile;
    public DesignDetectItem areaCode;
    public DesignDetectItem telephone;
    public DesignDetectItem email;
    public DesignDetectItem wechat;
    public DesignDetectItem qq;
    public DesignDetectItem website;
    public DesignDetectItem logo;
    public DesignDetectItem qrcode;

    /**
     * Reads a detect json file; null when it is missing or not valid.
     */
    public static DesignTemplateDetectInfo parseFromJsonFile(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
            return new Gson().fromJson(reader, DesignTemplateDetectInfo.class);
        } catch (Exception e) {
            return null;
        }
    }
}
