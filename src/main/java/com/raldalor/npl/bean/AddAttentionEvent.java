package com.raldalor.npl.bean;

/**
 * Posted when the user followed or unfollowed someone elsewhere in the app.
 */
public class AddAttentionEvent {
    private boolean hasAttention;

    public AddAttentionEvent(boolean hasAttention) {
        this.hasAttention = hasAttention;
    }

    public boolean isHasAttention() {
        return hasAttention;
    }
}
