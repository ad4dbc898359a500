package com.daltedex.business.func.firebase.push.model;

import com.daltedex.business.bbase;
import com.daltedex.business.func.firebase.FirebaseInfoUtils;
import com.daltedex.business.utils.Utils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * The subscription request: this device's Firebase id and token, the app, its version and the
 * device's language; the topics that the server answers are subscribed on the client.
 */
public class SubscribeRequestBody {

    @SerializedName("firebase_id")
    private String firebaseId;
    @SerializedName("firebase_token")
    private String firebaseToken;
    @SerializedName("sub_on_client")
    private boolean subOnClient;
    @SerializedName("pkg")
    private String pkg;
    @SerializedName("version")
    private int version;
    @SerializedName("lang")
    private String lang;

    /**
     * Every field is read when the body is built, so build it again after the token or the
     * language changes.
     */
    public static SubscribeRequestBody createSubscribeRequestBody() {
        SubscribeRequestBody body = new SubscribeRequestBody();
        body.firebaseId = FirebaseInstanceId.getInstance().getId();
        // Null before Firebase has a token; Gson then leaves firebase_token out of the JSON.
        body.firebaseToken = FirebaseInfoUtils.getFirebaseToken();
        body.subOnClient = true;
        body.pkg = bbase.app().getPackageName();
        body.version = Utils.getVersionCode(bbase.app());
        // The language code only, without the country: "en" for en_US.
        body.lang = Locale.getDefault().getLanguage();
        return body;
    }

    public String getFirebaseId() {
        return firebaseId;
    }

    public String getFirebaseToken() {
        return firebaseToken;
    }

    public boolean isSubOnClient() {
        return subOnClient;
    }

    @Override
    public String toString() {
        return "SubscribeRequestBody{firebase_id=" + firebaseId + ", firebase_token=" + firebaseToken + "}";
    }
}
