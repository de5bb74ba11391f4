package com.raldalor.npl.bean;

/**
 * Socket push: the room's heartbeat. status "1" both sides in, "2" ended; times in seconds.
 */
public class LiveHeartBean {
    private String status;
    private String total_time;
    private String surplus_time;

    public String getStatus() {
        return status;
    }

    public String getTotal_time() {
        return total_time;
    }

    public String getSurplus_time() {
        return surplus_time;
    }
}
