package com.zaldavex.maker.model;

/**
 * A sticker or background picture: remote (path = thumbnail, pathToDownload = file) or already on
 * disk under its group folder namePackage as name.
 */
public class PhotoModel {
    public String path;
    public boolean downloaded;
    public String namePackage;
    public String name;
    public String pathToDownload;
    public boolean isDownloading;

    public PhotoModel(String path, boolean downloaded, String namePackage, String name, String pathToDownload) {
        this.path = path;
        this.downloaded = downloaded;
        this.namePackage = namePackage;
        this.name = name;
        this.pathToDownload = pathToDownload;
    }

    public String getPath() {
        return path;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public String getNamePackage() {
        return namePackage;
    }

    public String getName() {
        return name;
    }

    public String getPathToDownload() {
        return pathToDownload;
    }
}
