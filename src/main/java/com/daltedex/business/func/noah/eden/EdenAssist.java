/*
 * Supplies the Eden SDK with what activation needs: app name, context, device identifier, server
 * domain, channel codes, debug and token-version switches, extra device parameters, and a sink for
 * its usage events. Activator creates it with the application context and passes it to
 * EdenActive.initialize. Apart from the stored context and the fixed values, each answer is read
 * from bbase or a utility helper at the time of the call.
 */
package com.daltedex.business.func.noah.eden;

import android.content.Context;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.DavinciHelper;
import com.daltedex.business.utils.MetaData;
import com.daltedex.business.utils.Utility;
import com.daltedex.business.utils.Utils;
import com.daltedex.eden.AbsEdenAssist;
import com.daltedex.eden.EdenParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EdenAssist extends AbsEdenAssist {

    private Context mContext;

    public EdenAssist(Context context) {
        mContext = context;
    }

    @Override
    protected String getAppName() {
        return bbase.account().getPkg();
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    protected String getCurrentIdentifier() {
        return Utils.getIdentifier(mContext);
    }

    @Override
    protected boolean isDebugMode() {
        return bbase.isDebug();
    }

    @Override
    protected String getServerAddress() {
        return DavinciHelper.getDomain();
    }

    @Override
    protected String getRecommendChannelCode() {
        return bbase.getRecommendChannelCode();
    }

    @Override
    protected void onInputError() {
        //do nothing
    }


    /**
     * 是否使用v2的token生成方式
     */
    @Override
    protected boolean useV2() {
        // Decided by bbase.ibc() on each call.
        return bbase.ibc().useTokenV2();
    }

    @Override
    protected boolean useHttps() {
        return true;
    }

    @Override
    protected int getHttpPort() {
        return 80;
    }

    @Override
    protected String getChannelCode() {
        return bbase.getChannelCode();
    }

    @Override
    protected void saveActive(String eventName, Map params) {
        bbase.loge("EdenAssist saveActive->" + eventName);
        // Eden's events go to the usage recorder under their own name, with their parameters
        // unchanged.
        bbase.usage().recordNoFireBase(eventName, params);
    }

    @Override
    protected List<EdenParam> getOtherParams() {
        // Builds four key-value pairs in a fixed order: android_id, package_name, the string from
        // MetaData.getAllMetaDataString, and gaid. Each is read through bbase.app() rather than
        // the stored mContext.
        List<EdenParam> params = new ArrayList<>();
        EdenParam androidID = new EdenParam();
        androidID.setKey("android_id");
        androidID.setValue(Utils.getAndroidID(bbase.app()));
        params.add(androidID);

        EdenParam packageName = new EdenParam();
        packageName.setKey("package_name");
        packageName.setValue(bbase.app().getPackageName());
        params.add(packageName);

        EdenParam metaData = new EdenParam();
        metaData.setKey("meta_data");
        metaData.setValue(MetaData.getAllMetaDataString(bbase.app()));
        params.add(metaData);

        EdenParam gaidParam = new EdenParam();
        gaidParam.setKey("gaid");
        gaidParam.setValue(Utils.getGAID(bbase.app()));
        params.add(gaidParam);

        return params;
    }

    @Override
    public String getSO() {
        return Utility.getMncSim(bbase.app());
    }

    @Override
    public String getDID() {
        return "";
    }

    @Override
    public String getSSN() {
        return "";
    }


}
