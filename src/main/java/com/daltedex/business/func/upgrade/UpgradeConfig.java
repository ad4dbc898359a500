package com.daltedex.business.func.upgrade;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The upgrade config that the backend serves at /muse/app/upgrade: whether this install may and
 * must upgrade, how often to ask, and the texts of the prompt.
 */
public class UpgradeConfig implements Parcelable {

    private int error_code;
    private boolean can_upgrade;
    private boolean force_upgrade;
    private String frequence;
    private String change_log;
    private String style;
    private ConfigBean config;

    public static class ConfigBean {
        private String title;
        private String subtitle;

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes; a new field has to go into both at the same
     * place, or every later field is read wrong.
     */
    protected UpgradeConfig(Parcel in) {
        error_code = in.readInt();
        // Booleans travel as one byte each, 1 for true and 0 for false.
        can_upgrade = in.readByte() != 0;
        force_upgrade = in.readByte() != 0;
        frequence = in.readString();
        change_log = in.readString();
        style = in.readString();
        if (in.readByte() != 0) {
            config = new ConfigBean();
            config.title = in.readString();
            config.subtitle = in.readString();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(error_code);
        dest.writeByte((byte) (can_upgrade ? 1 : 0));
        dest.writeByte((byte) (force_upgrade ? 1 : 0));
        dest.writeString(frequence);
        dest.writeString(change_log);
        dest.writeString(style);
        // A flag byte marks whether config follows, so a null config comes back as null rather
        // than as one with null texts.
        dest.writeByte((byte) (config == null ? 0 : 1));
        if (config != null) {
            dest.writeString(config.title);
            dest.writeString(config.subtitle);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UpgradeConfig> CREATOR = new Creator<UpgradeConfig>() {
        @Override
        public UpgradeConfig createFromParcel(Parcel in) {
            return new UpgradeConfig(in);
        }

        @Override
        public UpgradeConfig[] newArray(int size) {
            return new UpgradeConfig[size];
        }
    };

    public int getError_code() {
        return error_code;
    }

    public boolean canUpgrade() {
        return can_upgrade;
    }

    public boolean shouldForce() {
        return force_upgrade;
    }

    /**
     * "1|day", "1|version" or "1|0" (every time).
     */
    public String getFrequence() {
        return frequence;
    }

    public String getChange_log() {
        return change_log;
    }

    public String getStyle() {
        return style;
    }

    public ConfigBean getConfig() {
        return config;
    }
}
