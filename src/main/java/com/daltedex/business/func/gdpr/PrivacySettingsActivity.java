package com.daltedex.business.func.gdpr;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.daltedex.business.R;
import com.daltedex.business.base.BBaseActivity;
import com.daltedex.business.bbase;
import com.daltedex.business.config.ServerLocatorAssist;
import com.daltedex.business.ui.PrivacyConsentDialog;
import com.daltedex.tark.privacy.IRegionURL;
import com.daltedex.tark.privacy.PrivacyPolicyHelper;
import com.daltedex.tark.serverlocating.ServerLocator;
import com.daltedex.tark.serverlocating.ServerRegion;

/**
 * The privacy settings page: switches for usage collection and personalised ads, and the links
 * to the privacy policy and the user agreement for the device's server region.
 */
public class PrivacySettingsActivity extends BBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbase_activity_privacy_settings);

        CompoundButton usage = findViewById(R.id.bbase_privacy_usage_switch);
        // Set before the listener is attached, so the initial state is not written back.
        usage.setChecked(bbase.gdprV2().isUsageCollectEnabled());
        // The cast holds only while bbase.gdprV2() is a GdprV2ManagerImpl; any other manager
        // throws ClassCastException on the first toggle.
        usage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((GdprV2ManagerImpl) bbase.gdprV2()).setUsageCollectEnabled(isChecked);
            }
        });
        final CompoundButton ads = findViewById(R.id.bbase_privacy_ads_switch);
        final PrivacyPolicyHelper privacy = PrivacyPolicyHelper.getInst(this);
        ads.setChecked(privacy.isSubscribeAdvertisementEnabled());
        // The consent to personalised ads is given or withdrawn in the consent dialog; the switch
        // then shows what the user chose there.
        ads.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Equal when the dismiss listener below resets the switch, so that reset does not
                // open the dialog again.
                if (isChecked == privacy.isSubscribeAdvertisementEnabled()) {
                    return;
                }
                PrivacyConsentDialog dialog = new PrivacyConsentDialog(PrivacySettingsActivity.this);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        // Whatever the user chose, or nothing on a plain dismiss, the switch ends
                        // up showing the stored consent.
                        ads.setChecked(privacy.isSubscribeAdvertisementEnabled());
                    }
                });
                dialog.show();
            }
        });
        bindLink(R.id.bbase_privacy_policy, bbase.ibc().getPrivacyPolicyURL());
        bindLink(R.id.bbase_privacy_agreement, bbase.ibc().getUserAgreementURL());
    }

    private void bindLink(int id, IRegionURL urls) {
        // A null URL set, or an empty URL for this region, hides the link.
        final String url = urls == null ? null : regionUrl(urls);
        View link = findViewById(id);
        if (TextUtils.isEmpty(url)) {
            link.setVisibility(View.GONE);
            return;
        }
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A device with no app for the URL only logs.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    bbase.loge("no browser for " + url);
                }
            }
        });
    }

    /**
     * The URL for the server region, as the SDK names regions elsewhere: the global server is
     * the United States one.
     */
    private static String regionUrl(IRegionURL urls) {
        int region;
        try {
            // Any exception from the first call is taken to mean ServerLocator is not set up yet;
            // it is initialised and asked once more, and a second failure propagates.
            region = ServerLocator.getServerRegion(true);
        } catch (Exception e) {
            ServerLocator.initialize(new ServerLocatorAssist());
            region = ServerLocator.getServerRegion(true);
        }
        if (region == ServerRegion.CHINA.getRegion()) {
            return urls.getCN();
        } else if (region == ServerRegion.EU.getRegion()) {
            return urls.getEEA();
        } else if (region == ServerRegion.AP.getRegion()) {
            // Asia-Pacific takes the "other" URL; any region not listed falls through to the US
            // one.
            return urls.getOther();
        }
        return urls.getUS();
    }
}
