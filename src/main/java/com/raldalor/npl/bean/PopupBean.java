package com.raldalor.npl.bean;

/**
 * A popup pushed by the socket. popup_type "u_points" carries the anchor's new points.
 */
public class PopupBean {
    private String type;
    private DataBean data;

    public String getType() {
        return type;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String popup_type;
        private String anchor_points;

        public String getPopup_type() {
            return popup_type;
        }

        public String getAnchor_points() {
            return anchor_points;
        }
    }
}
