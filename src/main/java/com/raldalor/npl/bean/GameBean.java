/*
 * Read-only id and name, plus one mutable select flag that a list can toggle on the client to mark
 * the chosen game.
 */
package com.raldalor.npl.bean;

/**
 * A game offered in the live room (api/Room.Game/lists).
 */
public class GameBean {
    private String id;
    private String name;
    private boolean select;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
