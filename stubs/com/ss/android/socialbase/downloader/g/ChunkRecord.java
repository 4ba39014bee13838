// Stands in for the missing part of the ByteDance downloader fragment (com.ss.android.socialbase.downloader):
// a stored record of one chunk; the fragment reads none of its fields.
package com.ss.android.socialbase.downloader.g;

public class ChunkRecord {
}
