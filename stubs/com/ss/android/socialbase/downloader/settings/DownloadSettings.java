// Stand-in for the ByteDance downloader (com.ss.android.socialbase.downloader), not served: per-download settings. None are set here, so each key gives its default.
package com.ss.android.socialbase.downloader.settings;

public class DownloadSettings {

    public static DownloadSettings forDownload(int downloadId) {
        return new DownloadSettings();
    }

    public int getInt(String key, int defaultValue) {
        return defaultValue;
    }
}
