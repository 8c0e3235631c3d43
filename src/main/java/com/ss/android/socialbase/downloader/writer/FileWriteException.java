/*
 * Exception for a failed file write: the base always gets code 1072, and the given code stays in
 * its own field.
 */
package com.ss.android.socialbase.downloader.writer;

import com.ss.android.socialbase.downloader.exception.BaseException;

class FileWriteException extends BaseException {
    private int code;

    FileWriteException(int code, String message) {
        super(1072, message);
        this.code = code;
    }
}
