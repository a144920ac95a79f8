// Stand-in for PRDownloader's config (com.downloader.h, library not served): g.d() hands it to the
// component holder; no member of it is called.
package com.downloader;

public class h {
}
