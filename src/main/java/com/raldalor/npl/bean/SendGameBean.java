package com.raldalor.npl.bean;

/**
 * A game invitation: its log id and the game.
 */
public class SendGameBean {
    private String log_id;
    private String game_name;

    public String getLog_id() {
        return log_id;
    }

    public String getGame_name() {
        return game_name;
    }
}
