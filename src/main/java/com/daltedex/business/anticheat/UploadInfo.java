/*
 * Packs one finished gesture's touch records together with device and session context, with every
 * value stored as a string. All fields are filled in the constructor. If any step throws, the
 * exception is printed, sent to Crashlytics and counted as a Firebase usage event, and the fields
 * after the failing step stay null. toString dumps all fields for debugging.
 */
package com.daltedex.business.anticheat;

import android.content.Context;
import android.text.TextUtils;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.NetworkUtils;
import com.daltedex.business.utils.Utility;
import com.daltedex.business.utils.Utils;
import com.crashlytics.android.Crashlytics;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class UploadInfo implements Serializable {

    // le: 语言-国家
    public String le;
    // ip: IP地址
    public String ip;
    // tz: 时区
    public String tz;
    // ts： 客户端时间戳
    public String ts;
    // nt: 该次采集时的网络类型
    public String nt;
    // type: 该次采集的界面，0,1,2, 分别对应main_activity, lock_screen,gdpr_dialog
    public String type;
    // is_s: 该条数据是否可疑
    public String is_s;
    // mes: 记录数组
    public ArrayList<CollectInfo> mes;

    // mnc: 运营商代码
    public String mnc;
    // cap:电池电量
    public String cap;
    // sx: 手机屏幕的像素宽度
    public String sx;
    // sy: 手机屏幕的像素高度
    public String sy;
    // mlen: 该条数据的记录个数
    public String mlen;

    public UploadInfo(Context context, int type, ArrayList<CollectInfo> collectInfos, int collectCount) {
        try {
            // Language and country joined by a dash. If the default locale has no country, the
            // result ends with a bare dash, such as "en-".
            this.le = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
            this.ip = NetworkUtils.getIpAddressString();
            // Integer division of the raw offset gives whole hours and ignores daylight saving.
            // For example, +5:30 is 19800000 ms, which becomes 5 and then "utc+5". A negative
            // offset keeps its own minus sign ("utc-5"), and zero gives "utc0".
            long tz = TimeZone.getDefault().getRawOffset() / (1000 * 60 * 60);
            if (tz > 0) {
                this.tz = "utc+" + tz;
            } else {
                this.tz = "utc" + tz;
            }
            this.ts = String.valueOf(System.currentTimeMillis());
            this.nt = NetworkUtils.getNetworkStateDisplayName(context);
            this.type = String.valueOf(type);
            // Starts as "0" and turns to "1" at the first record whose keyword is 1.
            this.is_s = String.valueOf(0);
            // Holds the caller's list itself, so later changes to that list show up here.
            this.mes = collectInfos;
            for (CollectInfo collectInfo : collectInfos) {
                if (collectInfo.keyword == 1) {
                    this.is_s = String.valueOf(1);
                    break;
                }
            }
            String mnc = Utility.getMncSim(bbase.app());
            // A missing operator code is stored as an empty string, not null.
            if (TextUtils.isEmpty(mnc)) {
                mnc = "";
            }
            this.mnc = mnc;
            this.cap = String.valueOf(BBaseBatteryReceiver.BatteryHolder.getLevel());
            this.sx = String.valueOf(Utils.getTrueScreenWidth(bbase.app()));
            this.sy = String.valueOf(Utils.getTrueScreenHeight(bbase.app()));
            // The count from before sampling, so it can exceed the size of mes.
            this.mlen = String.valueOf(collectCount);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Crashlytics.logException(e);
            bbase.usage().recordForFirebase("exception_create_uploadinfo", "1");
        }
    }

    @Override
    public String toString() {
        return "UploadInfo{" +
                "\n le=\'" + le + '\'' +
                "\n ip=\'" + ip + '\'' +
                "\n tz=\'" + tz + '\'' +
                "\n ts=" + ts +
                "\n nt=\'" + nt + '\'' +
                "\n type=" + type +
                "\n is_s=" + is_s +
                "\n cap=" + cap +
                "\n mnc=" + mnc +
                "\n sx=" + sx +
                "\n sy=" + sy +
                "\n mlen=" + mlen +
                "\n mes=" + mes +
                "\n}";
    }
}
