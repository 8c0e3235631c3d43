// Stand-in for the ByteDance downloader (com.ss.android.socialbase.downloader), not served: one download: its id and where it is saved.
package com.ss.android.socialbase.downloader.model;

public class DownloadInfo {

    private final int id;
    private final String savePath;
    private final String name;

    public DownloadInfo(int id, String savePath, String name) {
        this.id = id;
        this.savePath = savePath;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getName() {
        return name;
    }
}
