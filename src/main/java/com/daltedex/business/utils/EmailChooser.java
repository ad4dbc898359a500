/*
 * Sends feedback email through an app the user picks. The constructor finds every activity that
 * can handle a mailto: address and builds a bottom sheet grid of them. show sends directly when
 * exactly one exists, opens the sheet when several do, and shows a toast when none do. sendEmail
 * fills in the version name and subject from the package info when the caller left them unset,
 * appends device, build, channel, token and install details to the body, and starts a send Intent
 * limited to the chosen package.
 */
package com.daltedex.business.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.business.R;
import com.daltedex.business.bbase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EmailChooser {
  private List<ApplicationInfo> mApplicationInfo;
  private Context mContext;
  private BottomSheetDialog mBottomSheetDialog;
  private String mEmail;
  private String mSubject = DEFAULT_SUBJECT;
  private String mVersionName;
  private String mAdditionalInfo;

  private static String DEFAULT_SUBJECT = "Feedback";

  public EmailChooser(Context context, String recipient) {
    mContext = context;
    mEmail = recipient;
    init();
  }

  private void init() {
    // Each matching ResolveInfo adds one entry, so an app with two matching activities appears
    // twice in the list and in the grid.
    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
    List<ResolveInfo> resolveInfo = mContext.getPackageManager().queryIntentActivities(emailIntent, PackageManager
        .MATCH_DEFAULT_ONLY);
    mApplicationInfo = new ArrayList<>();
    for (ResolveInfo info : resolveInfo) {
      mApplicationInfo.add(info.activityInfo.applicationInfo);
    }

    LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.email_chooser_layout,
        null, false);
    RecyclerView recyclerView = linearLayout.findViewById(R.id.recycler_view);
    GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4);
    recyclerView.setLayoutManager(gridLayoutManager);
    recyclerView.setAdapter(new AppAdapter(mContext, mApplicationInfo));
    mBottomSheetDialog = new BottomSheetDialog(mContext);
    mBottomSheetDialog.setContentView(linearLayout);
  }

  public void setVersionName(String versionName) {
    this.mVersionName = versionName;
  }

  public void setSubject(String subject) {
    this.mSubject = subject;
  }

  public void setAdditionalInfo(String info) {
    this.mAdditionalInfo = info;
  }

  private void sendEmail(Context context, String packageName, String email) {
    PackageInfo packageInfo = null;
    try {
      packageInfo = context.getPackageManager()
          .getPackageInfo(context.getPackageName(),
              0);
      // Values set by the caller win. Once filled here, mVersionName and mSubject keep their
      // values for later sends, and a subject no longer equal to the default is never prefixed
      // again.
      if (TextUtils.isEmpty(mVersionName) && !TextUtils.isEmpty(packageInfo.versionName)) {
        mVersionName = packageInfo.versionName;
      }
      if (DEFAULT_SUBJECT.equals(mSubject)) {
        // An app label of "Notes" gives the subject "Notes Feedback". A labelRes of 0 throws
        // Resources.NotFoundException, which is caught below and leaves the subject as "Feedback".
        String appName = context.getString(packageInfo.applicationInfo.labelRes);
        if (!TextUtils.isEmpty(appName)) {
          mSubject = String.format("%s %s", appName, DEFAULT_SUBJECT);
        }
      }

    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    } catch (Resources.NotFoundException e) {
      e.printStackTrace();
    }
    String buildInfo;
    // From Lollipop on, all supported ABIs are listed, such as [arm64-v8a, armeabi-v7a]; older
    // releases give the primary and secondary ABI.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      buildInfo = Arrays.toString(Build.SUPPORTED_ABIS);
    } else {
      buildInfo = Build.CPU_ABI + ", " + Build.CPU_ABI2;
    }
    StringBuilder sb = new StringBuilder();
    sb.append("applicationId: ").append(bbase.app().getPackageName()).append("\n");
    sb.append(bbase.getToken()).append("\n");
    sb.append("Manufacturer: ").append(Build.MANUFACTURER).append("\n");
    sb.append("Model: ").append(Build.MODEL).append("\n");
    sb.append("Release: ").append(Build.VERSION.RELEASE).append("\n");
    sb.append("CPU_ABI: ").append(buildInfo).append("\n");
    sb.append("Channel: ").append(bbase.getChannelCode()).append("\n");
    // The version line joins the version name and the build time with a dot. It reads null when no
    // name was set and no package info was found.
    sb.append("Version: ").append(mVersionName).append(".").append(bbase.ibc().targetAppBuildTime()).append("\n");
    // Install and update times are added only when package info was found, formatted as yyyy-MM-dd
    // HH:mm with an English locale.
    if (packageInfo != null) {
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
      sb.append("firstInstallTime: ").append(format.format(new Date(packageInfo.firstInstallTime))).append("\n");
      sb.append("lastUpdateTime: ").append(format.format(new Date(packageInfo.lastUpdateTime))).append("\n");
    }
    if (!TextUtils.isEmpty(mAdditionalInfo)) {
      sb.append(mAdditionalInfo).append("\n");
    }
    Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:" + email));
    emailIntent.setType("text/plain");
    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
    emailIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
    // NEW_TASK lets a non-activity context start the send. setPackage sends the Intent to the
    // chosen app without a system chooser, and a failure to start is only logged.
    emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    emailIntent.setPackage(packageName);
    try {
      context.startActivity(emailIntent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void show() {
    // Zero handlers shows an error toast followed by the recipient address, and one handler skips
    // the sheet. If the sheet fails to show, the first handler is used instead.
    if (mApplicationInfo.size() == 0) {
      Toast.makeText(mContext, mContext.getString(R.string.feedback_error) + mEmail, Toast.LENGTH_LONG).show();
    } else if (mApplicationInfo.size() == 1) {
      String pkgName = mApplicationInfo.get(0).packageName;
      sendEmail(mContext, pkgName, mEmail);
    } else {
      try {
        mBottomSheetDialog.show();
      } catch (Exception e) {
        e.printStackTrace();
        sendEmail(mContext, mApplicationInfo.get(0).packageName, mEmail);
      }
    }
  }

  private class AppAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<ApplicationInfo> mApplicationInfos;
    private PackageManager mPackageManager;

    AppAdapter(Context context, List<ApplicationInfo> appInfos) {
      this.mContext = context;
      this.mApplicationInfos = appInfos;
      mPackageManager = mContext.getPackageManager();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(mContext).inflate(R.layout.item_email_layout, parent, false);
      return new VH(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
      VH vh = (VH) holder;
      vh.mIcon.setImageDrawable(mApplicationInfos.get(position).loadIcon(mPackageManager));
      vh.mAppName.setText(mApplicationInfos.get(position).loadLabel(mPackageManager));

      vh.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The position is read when the click happens, not taken from the binding, so it matches
          // the item even after the list shifts. The sheet closes after the send starts.
          String pkgName = mApplicationInfos.get(holder.getAdapterPosition()).packageName;
          sendEmail(mContext, pkgName, mEmail);
          mBottomSheetDialog.dismiss();
        }
      });
    }

    @Override
    public int getItemCount() {
      return mApplicationInfos.size();
    }
  }

  private static class VH extends RecyclerView.ViewHolder {
    /**
     * Points to the same view as the inherited itemView.
     */
    View itemView;
    ImageView mIcon;
    TextView mAppName;

    VH(View itemView) {
      super(itemView);
      this.itemView = itemView;
      mIcon = itemView.findViewById(R.id.icon);
      mAppName = itemView.findViewById(R.id.appName);
    }
  }
}
