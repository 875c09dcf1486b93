/*
 * Gson fills the private fields by their JSON names; there are no setters, so values come only
 * from parsing.
 */
package com.belvovik.http.retrofit.wrapper;

/**
 * Fields every response carries: RtnCode (1 means success) and RtnMsg.
 */
public class BaseWrapper {
    private int RtnCode;
    private String RtnMsg;

    public int getRtnCode() {
        return RtnCode;
    }

    public String getRtnMsg() {
        return RtnMsg;
    }
}
