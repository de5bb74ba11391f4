package com.common.sns.bean;

/**
 * Event carrying the first-recharge info answer, its type and the packages it goes with.
 */
public class FirstChargeObjBean {
    private final Object data;
    private final String type;
    private final ChargeObjBean chargeObjBean;

    public FirstChargeObjBean(Object data, String type, ChargeObjBean chargeObjBean) {
        this.data = data;
        this.type = type;
        this.chargeObjBean = chargeObjBean;
    }

    public Object getData() {
        return data;
    }

    public String getType() {
        return type;
    }

    public ChargeObjBean getChargeObjBean() {
        return chargeObjBean;
    }
}
