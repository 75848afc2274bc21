package com.ixnevel.corelib.entity;

/**
 * One file for DownLoadManagerNew: url (absolute, or relative to the server URL) into dir, named
 * fileName or else after the url's last segment.
 */
public class FileDownloadEntity {
    public String url;
    public String dir;
    public String fileName;

    public void setFileDownloadInfo(String tag, String url, String dir) {
        this.url = url;
        this.dir = dir;
    }

    public void setFileDownloadInfo(String tag, String url, String dir, String type, String fileName) {
        setFileDownloadInfo(tag, url, dir);
        this.fileName = fileName;
    }
}
