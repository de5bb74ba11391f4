package com.raldalor.npl.bean;

/**
 * A gift of the gift lists. requestId is the gift id; giftData names its animation file, which
 * is downloaded and unpacked into filesFold from zipFile.
 */
public class GiftBean {
    private String requestId;
    private String name;
    private String icon;
    private String price;
    private String giftData;
    private int repeatNum;
    private String filesFold;
    private String zipFile;

    public String getRequestId() {
        return requestId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getPrice() {
        return price;
    }

    public String getGiftData() {
        return giftData;
    }

    public int getRepeatNum() {
        return repeatNum;
    }

    public void setRepeatNum(int repeatNum) {
        this.repeatNum = repeatNum;
    }

    public String getFilesFold() {
        return filesFold;
    }

    public void setFilesFold(String filesFold) {
        this.filesFold = filesFold;
    }

    public void setZipFile(String zipFile) {
        this.zipFile = zipFile;
    }
}
