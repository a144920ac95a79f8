/*
 * Declares an empty interface with no methods or constants.
 */
package com.downloader;

public interface d {
}
