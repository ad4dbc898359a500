package com.daltedex.business.anticheat;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This is a serialized touch record. The short SerializedName keys form the JSON field names that
 * are uploaded, so changing them changes what the server receives. It is also stored with Java
 * serialization inside UploadInfo.
 */
public class CollectInfo implements Serializable {
    @SerializedName("m_is")
    public String obscured; // isObscured
    @SerializedName("m_pv")
    public String pressure;
    @SerializedName("m_ma")
    public String touch_major_distance;
    @SerializedName("m_mi")
    public String touch_minor_distance;
    /**
     * Null except for ACTION_UP events, and Gson leaves null fields out of the output by default.
     */
    @SerializedName("m_ps")
    public String press_time;
    @SerializedName("m_pvs")
    public String accumulated_pressure;
    @SerializedName("m_mas")
    public String accumulated_touch_major_distance;
    @SerializedName("m_mis")
    public String accumulated_touch_minor_distance;
    /**
     * Position is in dp, rounded with no scaling by 100, unlike the touch sizes.
     */
    @SerializedName("m_x")
    public String horizontal_distance;
    @SerializedName("m_y")
    public String vertical_distance;
    @SerializedName("m_src")
    public String source;
    @SerializedName("m_tool")
    public String tool_type;
    @SerializedName("m_phy")
    public String device_id;
    @SerializedName("m_id")
    public String group;
    @SerializedName("m_act")
    public String action;
    /**
     * Being transient, this is left out of both Gson output and the Java-serialized cache files,
     * so a cached record loses it.
     */
    public transient int keyword;
    /**
     * This has no SerializedName, so the field name itself is the JSON key.
     */
    public String m_is_ok;
    @SerializedName("m_in")
    public String in_active_area;

    @Override
    public String toString() {
        return "CollectInfo{" +
                "\n horizontal_distance=" + horizontal_distance +
                "\n vertical_distance=" + vertical_distance +
                "\n press_time=" + press_time +
                "\n pressure=" + pressure +
                "\n touch_major_distance=" + touch_major_distance +
                "\n obscured=" + obscured +
                "\n accumulated_pressure=" + accumulated_pressure +
                "\n accumulated_touch_major_distance=" + accumulated_touch_major_distance +
                "\n source=" + source +
                "\n tool_type=" + tool_type +
                "\n device_id=" + device_id +
                "\n touch_minor_distance=" + touch_minor_distance +
                "\n accumulated_touch_minor_distance=" + accumulated_touch_minor_distance +
                "\n keyword=" + keyword +
                "\n group=" + group +
                "\n action=" + action +
                "\n }";
    }
}
