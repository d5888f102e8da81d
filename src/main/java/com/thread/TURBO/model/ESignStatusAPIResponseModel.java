package com.thread.TURBO.model;

/**
 * Reply of the e-sign order-status request.
 */
public class ESignStatusAPIResponseModel {

    public int statusCode;
    public Data data;

    public static class Data {
        public String orderStatus;
    }
}
