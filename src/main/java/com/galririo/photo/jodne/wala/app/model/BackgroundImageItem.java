package com.galririo.photo.jodne.wala.app.model;

/**
 * One image of the image server's list, named by its file name.
 */
public class BackgroundImageItem {

    private String fileName;

    public BackgroundImageItem(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFilename(String fileName) {
        this.fileName = fileName;
    }
}
