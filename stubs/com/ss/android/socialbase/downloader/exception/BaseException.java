// Stand-in for the ByteDance downloader (com.ss.android.socialbase.downloader), not served: a download error.
package com.ss.android.socialbase.downloader.exception;

public class BaseException extends Exception {

    /** errorCode: the downloader's error number; nothing here reads it back. */
    public BaseException(int errorCode, String message) {
        super(message);
    }

    public BaseException(int errorCode, Throwable cause) {
        super(cause);
    }
}
