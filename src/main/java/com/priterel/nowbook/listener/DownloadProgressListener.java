/*
 * Callback reporting bytes read so far against the content length, with a done flag.
 */
package com.priterel.nowbook.listener;

public interface DownloadProgressListener {
    void update(long bytesRead, long contentLength, boolean done);
}
