package com.raldalor.npl.bean;

/**
 * Socket push: a tip about the room's closing, shown in a message dialog.
 */
public class LiveCloseTipsSocketBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
