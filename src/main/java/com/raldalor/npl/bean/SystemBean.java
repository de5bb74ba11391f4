/*
 * A read-only holder filled only by parsing. A key missing from a push leaves its field null, so
 * callers check the getters before use.
 */
package com.raldalor.npl.bean;

/**
 * A system push from the server: {"type":"system.h5","data":{"uri":"..","to_uid":"..","content":".."}}.
 */
public class SystemBean {
    private String type;
    private DataBean data;

    public String getType() {
        return type;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String uri;
        private String to_uid;
        private String content;

        public String getUri() {
            return uri;
        }

        public String getTo_uid() {
            return to_uid;
        }

        public String getContent() {
            return content;
        }
    }
}
