package com.raldalor.npl.bean;

/**
 * Socket push: status "1" masks the remote video.
 */
public class MaskingDataBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String status;

        public String getStatus() {
            return status;
        }
    }
}
