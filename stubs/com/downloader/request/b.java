// Stand-in for PRDownloader's request builder (com.downloader.request.b, library not served): the
// constructor g.c() calls; it keeps where to download what.
package com.downloader.request;

public class b {
    private final String url;
    private final String dirPath;
    private final String fileName;

    public b(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }
}
