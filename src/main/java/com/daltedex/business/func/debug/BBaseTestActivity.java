/*
 * Debug screen that lists one row per DebugItem constant, each row showing the string from
 * display(). onCreate first compares the caller's signing-certificate fingerprint and finishes on
 * a mismatch; only then does it build the list, pull-to-refresh and a token listener. Every
 * refresh goes through updateList, which posts UPDATE_LIST to a static main-looper handler that
 * refills the adapter. Clicks map a row position straight to DebugItem.values()[position], so row
 * order must equal enum order. The options menu toggles the debug flag and emails all item info.
 */
package com.daltedex.business.func.debug;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.daltedex.business.R;
import com.daltedex.business.bbase;
import com.daltedex.business.config.SettingId;
import com.daltedex.business.func.noah.eden.Activator;
import com.daltedex.business.func.noah.eden.TokenProvider;
import com.daltedex.business.utils.EmailChooser;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.business.utils.Utils;
import com.daltedex.tark.serverlocating.ServerLocator;
import com.daltedex.tark.serverlocating.ServerRegion;
import com.daltedex.tark.serverlocating.Settings;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.firebase.iid.FirebaseInstanceId;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BBaseTestActivity extends AppCompatActivity {

    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ArrayAdapter<String> mStringArrayAdapter;
    /**
     * Static so the static updateList, called from the enum's dialogs, can reach it; it is nulled
     * in onDestroy, which turns later refreshes into no-ops.
     */
    private static Handler mHandler;
    private static final int UPDATE_LIST = 100;
    /**
     * Kept in a field so the same instance is passed to both register and unregister.
     */
    private Activator.OnTokenAvailable mOnTokenAvailable = s -> updateList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView, so a rejected caller gets no UI; the return keeps the
        // rest of onCreate from running after finish().
        if (!checkReferrer()) {
            Toast.makeText(this, "Wrong Signature", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_bbase_test);
        setTitle(getString(R.string.app_name));
        // Created before the token listener is registered, so an early token callback already
        // finds a handler.
        initHandler();
        mListView = findViewById(R.id.list_view);
        mStringArrayAdapter = new ArrayAdapter<>(this, R.layout.item_debug_layout, getData());
        mListView.setAdapter(mStringArrayAdapter);
        initItemClickListener();
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        // The refresh waits 1000 ms on the layout's queue, rebuilds the list, then stops the
        // spinner.
        mSwipeRefreshLayout.setOnRefreshListener(() -> mSwipeRefreshLayout.postDelayed(() -> {
            updateList();
            mSwipeRefreshLayout.setRefreshing(false);
        }, 1000));
        Activator.getInstance(this).registerActivateListener(mOnTokenAvailable);
    }

    // Only opens when the calling package is signed with the expected certificate
    private boolean checkReferrer() {
        // Without the extra, a fixed default package name is checked instead.
        String pkgName = getIntent().getStringExtra("packageName");
        // The constant is on the left, so a null from a failed lookup simply yields false.
        return "61:7A:8D:97:22:02:67:75:A0:1A:35:EC:5B:C8:12:FF:1B:86:DD:2E".equals(getPackageSignatureSHA1(this, TextUtils.isEmpty(pkgName) ? "matrix.bbase.debug" : pkgName));
    }

    private String getPackageSignatureSHA1(Context context, String pkgName) {
        try {
            // Only the first signature is hashed; an uninstalled package throws and ends in the
            // catch, returning null.
            Signature sign = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES).signatures[0];
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] digest = md.digest(sign.toByteArray());
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // Masking turns a signed byte into 0..255 before conversion: byte -1 gives 255,
                // "FF"; byte 10 gives "A", padded to "0A".
                int v = digest[i] & 0xff;
                String hexString = Integer.toHexString(v).toUpperCase(Locale.US);
                if (hexString.length() == 1) {
                    builder.append("0");
                }
                builder.append(hexString);
                // The colon goes between bytes only, so a 20-byte SHA-1 yields 59 characters.
                if (i != digest.length - 1) {
                    builder.append(":");
                }
            }
            return builder.toString();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    private void initHandler(){
        // Bound to the main looper so the adapter is always changed on the UI thread, whichever
        // thread sent the message.
        mHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == UPDATE_LIST) {
                    getData();
                    mStringArrayAdapter.clear();
                    // The adapter's contents are replaced with freshly computed display strings.
                    mStringArrayAdapter.addAll(getData());
                    mStringArrayAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_test, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Re-synced each time the menu is shown, so the check mark follows the current flag.
        menu.findItem(R.id.debug_mode).setChecked(bbase.isDebug());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.debug_mode) {
            // The check state is flipped by hand and the new state is then written to the debug
            // flag.
            item.setChecked(!item.isChecked());
            bbase.Ext.setDebug(item.isChecked());
        } else if (id == R.id.send_email) {
            EmailChooser email = new EmailChooser(this, "");
            // The email gets one line per debug item.
            email.setAdditionalInfo(DebugItem.getAllInfo());
            email.show();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initItemClickListener() {
        // Position doubles as the enum ordinal, matching the order getData() built.
        mListView.setOnItemClickListener((parent, view, position, id) -> DebugItem.values()[position].clickAction(this));
        mListView.setOnItemLongClickListener((parent, view, position, id) -> {
            DebugItem.values()[position].longClickAction(this);
            // Returning true consumes the long press.
            return true;
        });
    }

    public List<String> getData() {
        List<String> data = new ArrayList<>();

        for (DebugItem item : DebugItem.values()) {
            // display() calls info() on each build, so rows reflect the state at refresh time.
            data.add(item.display());
        }
        return data;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending UPDATE_LIST messages are dropped so none reaches this destroyed activity's
        // adapter.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        Activator.getInstance(this).unregisterActivateListener(mOnTokenAvailable);
    }

    private static void updateList() {
        // Safe to call from any thread; the message is handled on the main looper.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(UPDATE_LIST);
        }
    }

    /**
     * Each constant supplies info(); Server and Token add click actions, and all share the
     * copy-on-long-press behavior.
     */
    enum DebugItem {
        ApplicationId {
            @Override
            String info() {
                return bbase.app().getPackageName();
            }
        },
        AppVersion {
            @Override
            String info() {
                return String.valueOf(Utils.getVersionCode(bbase.app()));
            }
        },
        BBaseVersion {
            @Override
            String info() {
                return "5.5.2.3.201812041716-anti_cheat";
            }
        },
        HadesVersion {
            @Override
            String info() {
                return "6.7.4.6-anti_cheat";
            }
        },
        Server {
            @Override
            String info() {
                return ServerLocator.getServerAddress();
            }

            @Override
            void clickAction(Context context) {
                // Dialog index i is stored as region i + 1, so the array order GLOBAL, CHINA, EU,
                // AP must stay as is.
                String[] servers = new String[]{ServerRegion.GLOBAL.getServerAddress(),
                        ServerRegion.CHINA.getServerAddress(),
                        ServerRegion.EU.getServerAddress(),
                        ServerRegion.AP.getServerAddress()};
                int serverRegion = ServerLocator.getServerRegion(true);
                // A one-element array lets the choice lambda change the value. Region 0 and region
                // 1 both preselect index 0; region 3 preselects index 2, the EU entry.
                int[] checked = {serverRegion == 0 ? 0 : serverRegion - 1};
                new AlertDialog.Builder(context)
                        .setTitle("Select Server Address")
                        .setSingleChoiceItems(servers, checked[0], (dialog, which) -> checked[0] = which)
                        .setPositiveButton("Activate", (dialog, which) -> {
                            // Picking the AP entry, index 3, stores region 4.
                            Settings.setServerRegion(context, checked[0] + 1);
                            // All three stored tokens are cleared before checkToken runs, so none
                            // from the previous region remains stored.
                            SharePreUtils.getInstance(context)
                                    .setStringValue(SettingId.ACTIVATE_OLD_TOKEN, null);
                            SharePreUtils.getInstance(context)
                                    .setStringValue(SettingId.ACTIVATE_TOKEN, null);
                            bbase.app().getSharedPreferences("token_recommendchannel", 0)
                                    .edit().putString("token", null).apply();
                            TokenProvider.checkToken(context);
                            // The dialog is closed only on Activate; the list is not refreshed
                            // here.
                            dialog.dismiss();
                        })
                        .show();
            }
        },
        Token {
            @Override
            String info() {
                // An empty or null token is shown as the text "null".
                return TextUtils.isEmpty(bbase.getToken()) ? "null" : bbase.getToken();
            }

            @Override
            void clickAction(Context context) {

                AppCompatEditText editText = new AppCompatEditText(context);
                editText.setText(bbase.getToken());
                // Multi-line text lets a long token wrap in the dialog.
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                // 16 dp converted to pixels, used on all four sides.
                int padding = Utils.dp2px(context, 16.0F);
                editText.setPadding(padding, padding, padding, padding);
                AlertDialog tokenDialog = new AlertDialog.Builder(context)
                        .setTitle("Modify Current Token")
                        .setView(editText)
                        .setPositiveButton("Modify", (dialog, which) -> {
                            String token = editText.getText().toString();
                            // The edited text is written unchanged to all three token stores, even
                            // when empty.
                            SharePreUtils.getInstance().setStringValue(SettingId.ACTIVATE_OLD_TOKEN, token);
                            SharePreUtils.getInstance().setStringValue(SettingId.ACTIVATE_TOKEN, token);
                            bbase.app().getSharedPreferences("token_recommendchannel", 0)
                                    .edit().putString("token", token).apply();
                            // Refreshes the rows so the Token row shows the new value.
                            updateList();
                        })
                        .show();
                // getButton returns the button only after show(), so this must follow it.
                tokenDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
            }
        },
        FirebaseToken {
            @Override
            String info() {
                try {
                    // Any exception is logged and shown as "null".
                    return FirebaseInstanceId.getInstance().getToken();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    return "null";
                }
            }
        },
        FacebookKeyHash {
            @Override
            String info() {
                // Stays "null" if any step fails.
                String hashKey = "null";
                try {
                    PackageInfo info = bbase.app().getPackageManager().getPackageInfo(
                            bbase.app().getPackageName(), PackageManager.GET_SIGNATURES);
                    MessageDigest md = MessageDigest.getInstance("SHA1");
                    byte[] digest = md.digest(info.signatures[0].toByteArray());
                    // Base64 flag 0 appends a line break, which trim() removes.
                    hashKey = new String(Base64.encode(digest, 0));
                    hashKey = hashKey.trim();
                } catch (NoSuchAlgorithmException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return hashKey;
            }
        },
        KeystoreSHA1 {
            @Override
            String info() {
                String digest = "null";
                try {
                    PackageInfo info = bbase.app().getPackageManager().getPackageInfo(
                            bbase.app().getPackageName(), PackageManager.GET_SIGNATURES);
                    MessageDigest md = MessageDigest.getInstance("SHA256");
                    if (md != null) {
                        byte[] digestBytes = md.digest(info.signatures[0].toByteArray());
                        StringBuilder hexString = new StringBuilder();
                        for (byte b : digestBytes) {
                            // OR-ing 0x100 forces three hex digits and substring(1, 3) keeps the
                            // last two: byte 0x0A becomes "10a", then "0a". Output is lowercase.
                            hexString.append(Integer.toHexString(0xFF & b | 0x100).substring(1, 3));
                        }
                        digest = hexString.toString();

                        hexString = new StringBuilder();
                        // A colon follows every odd index except the last, so "0a1b" becomes
                        // "0a:1b".
                        for (int i = 0; i < digest.toCharArray().length; i++) {
                            char c = digest.toCharArray()[i];
                            hexString.append(c);
                            if (i % 2 != 0) {
                                if (i != digest.toCharArray().length - 1) {
                                    hexString.append(":");
                                }
                            }
                        }
                        digest = hexString.toString();
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                // The leading line break puts the long fingerprint on its own line below the name.
                return "\n" + digest;
            }
        };

        abstract String info();

        /**
         * Row text is the constant name, a colon, and the current info value.
         */
        String display() {
            return name() + ": " + info();
        }

        /**
         * No action by default; only Server and Token override it.
         */
        void clickAction(Context context) {

        }

        void longClickAction(Context context) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // The label is null; only the info text is placed on the clipboard.
                ClipData clip = ClipData.newPlainText(null, info());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, String.format("%s: %s", "Copy", info()), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * One line per constant in enum order, each ending with a line break.
         */
        static String getAllInfo() {
            StringBuilder info = new StringBuilder();
            for (DebugItem item : values()) {
                info.append(item.display()).append("\n");
            }
            return info.toString();
        }
    }
}
