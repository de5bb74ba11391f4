package com.raldalor.npl.bean;

/**
 * Socket push: a gift was sent in the room. is_integral "1" names a gift of the integral list.
 */
public class GiftSocketBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String is_integral;
        private int gift_id;
        private int repeat_num;

        public String getIs_integral() {
            return is_integral;
        }

        public int getGift_id() {
            return gift_id;
        }

        public int getRepeat_num() {
            return repeat_num;
        }
    }
}
