/*
 * Defines the status codes shared by the web-service adapters and maps them to string resource ids
 * for user-facing error messages.
 */
package com.albetra.wsclient;

import com.albetra.R;

public class WSResponse {
    /**
     * OK is zero for both the transport result and the server's status_code, so the adapters
     * compare both against this one constant.
     */
    public static final int OK = 0;

    public static final int SYSTEM_ERROR = 100;
    public static final int APPLICATION_ERROR = 200;
    public static final int CONNECTION_ERROR = 201;
    public static final int CONNECT_TIMEOUT = 202;
    public static final int READ_TIMEOUT = 203;
    public static final int IO_ERROR = 204;
    public static final int CLIENT_PROTOCOL_ERROR = 205;

    public static final int DEFAULT_MESSAGE_ID = 0;

    /**
     * Codes without a case, such as OK, APPLICATION_ERROR or any unknown value, return
     * DEFAULT_MESSAGE_ID (0). Both timeouts share err_timeout, so 202 and 203 give the same
     * message.
     */
    public static int getMessageId(int statusCode) {
        int messageId = DEFAULT_MESSAGE_ID;
        switch (statusCode) {
            case SYSTEM_ERROR:
                messageId = R.string.err_system;
                break;

            case CONNECTION_ERROR:
                messageId = R.string.err_no_internet;
                break;

            case CONNECT_TIMEOUT:
                messageId = R.string.err_timeout;
                break;

            case READ_TIMEOUT:
                messageId = R.string.err_timeout;
                break;

            case IO_ERROR:
                messageId = R.string.err_io;
                break;

            case CLIENT_PROTOCOL_ERROR:
                messageId = R.string.err_protocol;
                break;

            default:
                break;
        }
        return messageId;
    }
}
