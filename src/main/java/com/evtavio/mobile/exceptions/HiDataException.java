/*
 * Checked exception carrying the numeric code and message of a server error reply. DataParser
 * throws it.
 */
package com.evtavio.mobile.exceptions;

/**
 * 服务器返回的错误
 */
public class HiDataException extends Exception {
    public int ErrorCode;
    public String Message;

    public HiDataException(int errorCode, String message) {
        super(message);
        ErrorCode = errorCode;
        Message = message;
    }
}
