package com.raldalor.npl.bean;

/**
 * A game offered in the live room (api/Room.Game/lists).
 */
public class GameBean {
    private String id;
    private String name;
    private String icon;
    private boolean select;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
