package com.common.sns.bean;

/**
 * Event carrying the recharge packages answer (the raw result of package_pd).
 */
public class ChargeObjBean {
    private final Object data;

    public ChargeObjBean(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
