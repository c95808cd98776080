package com.caldalia.models;

/**
 * The server's usual answer: whether it did what was asked, its message, and the data of the call.
 * Which members of Data are filled depends on the call.
 */
public class SocketDataSync {
    private boolean IsSuccess;
    private String Message;
    private DataPojo Data;

    public boolean isSuccess() {
        return IsSuccess;
    }

    public String getMessage() {
        return Message;
    }

    public DataPojo getData() {
        return Data;
    }
}
