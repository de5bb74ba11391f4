/*
 * Config fields held as strings and string lists, each with only a getter. The list getters return
 * null when the field was never filled.
 */
package com.common.sns.bean;

import java.util.List;

/**
 * The app configuration answered by api/User.Info/getConfig.
 */
public class SystemConfigurationBean {
    private List<String> professions;
    private List<String> hobbys;
    private String reply_time_limit;
    private String gift_download_delay;
    private String user_sex_status;
    private UpgradeBean upgrade;

    public List<String> getProfessions() {
        return professions;
    }

    public List<String> getHobbys() {
        return hobbys;
    }

    public String getReply_time_limit() {
        return reply_time_limit;
    }

    public String getGift_download_delay() {
        return gift_download_delay;
    }

    public String getUser_sex_status() {
        return user_sex_status;
    }

    public UpgradeBean getUpgrade() {
        return upgrade;
    }

    /**
     * Has no accessors, yet AppPreferences.saveUpgrade still writes its fields through Gson, which
     * reads private fields directly.
     */
    public static class UpgradeBean {
        private String version;
        private String url;
        private String content;
        private String force;
    }
}
