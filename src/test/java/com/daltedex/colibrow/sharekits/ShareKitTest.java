package com.daltedex.colibrow.sharekits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import com.daltedex.backend.BackendServer;
import com.daltedex.business.TestBackend;
import com.daltedex.colibrow.sharekits.channel.facebook.FacebookParam;
import com.daltedex.colibrow.sharekits.channel.instagram.InstagramParam;
import com.daltedex.colibrow.sharekits.daltedex.ImageUtils;
import com.daltedex.colibrow.sharekits.pattern.ShareStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareKitTest {

    private Application app;
    private Activity caller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Grants what the share needs to read the picture and reach the network.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
        // The Facebook dependency must be set up before any share starts.
        ShareInitHelper.getInstance().initialFacebookDependency(app);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private ShareActivity startShare() {
        // ShareNavigator only starts ShareActivity from the caller, so the activity is built from
        // the intent it sent.
        return Robolectric.buildActivity(ShareActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    /**
     * The parameters of the feed dialog that the share started.
     */
    private static Bundle feedParams(Intent sent) {
        // The share must go through FacebookActivity. The dialog's arguments sit in the
        // METHOD_ARGS bundle under "params".
        assertEquals("com.facebook.FacebookActivity", sent.getComponent().getClassName());
        return sent.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
    }

    @Test
    public void facebookLinkShareOpensTheFeedDialogWithTheLink() {
        FacebookParam param = new FacebookParam();
        param.setLinkUrl("https://example.com/night?x=1");
        param.setHashTag("#dim");
        // Called with a link and no file, this is expected to open the feed dialog for the link.
        ShareNavigator.get().startFacebookPictureShare(caller, param);

        Bundle params = feedParams(shadowOf(startShare()).getNextStartedActivity());
        assertEquals("https://example.com/night?x=1", params.getString("link"));
        assertEquals("#dim", params.getString("hashtag"));
    }

    @Test
    public void facebookLinkShareWithoutALinkFailsAndFinishes() {
        FacebookParam param = new FacebookParam();
        param.setHashTag("#dim");
        ShareNavigator.get().startFacebookPictureShare(caller, param);
        ShareActivity activity = startShare();

        // A missing link ends the share at once, with an error result code.
        assertTrue(activity.isFinishing());
        assertEquals(ShareStatus.Share_Stauts_Facebook_Share_Error, shadowOf(activity).getResultCode());
    }

    /**
     * On an xhdpi screen an xhdpi picture decodes at its own size.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scaledDrawableOfThePicturesOwnSizeIsDrawable() {
        Bitmap picture = BitmapFactory.decodeResource(app.getResources(), R.drawable.alpha_thumb_on);
        BitmapDrawable drawable = ImageUtils.getScaledDrawable(app, R.drawable.alpha_thumb_on, picture.getWidth(), picture.getHeight(), true);

        // Drawing a recycled bitmap throws, so this draw and the check after it show that the
        // scaled drawable kept a live bitmap.
        drawable.draw(new Canvas(Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888)));
        assertFalse(drawable.getBitmap().isRecycled());
    }

    @Test
    public void instagramShareSendsThePictureToInstagram() {
        // The content URI is expected to be passed on to Instagram unchanged as the stream.
        ShareNavigator.get().startInstagramShare(caller, new InstagramParam("content://pictures/night.png"));
        ShareActivity activity = startShare();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.instagram.android", sent.getPackage());
        assertEquals("content://pictures/night.png", sent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // The activity finishes as soon as it has handed the picture off.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pictureShareUploadsThePictureAndSharesTheReturnedLink() throws Exception {
        BackendServer server = TestBackend.start();
        File picture = new File(app.getCacheDir(), "night.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8x8 PNG is enough to give the share a file to upload.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FacebookParam param = new FacebookParam();
        param.setFilePath(picture.getPath());
        param.setValidToken("token-share");
        param.setTitle("Night & day");
        param.setDescription("Dim it");
        ShareNavigator.get().startFacebookBigPictureShare(caller, param);
        ShareActivity activity = startShare();

        BackendServer.Request upload = server.await("/share/picture", 1, 5000);
        assertNotNull(upload);
        assertEquals("auth_token=token-share", upload.header("Cookie"));
        // The upload's answer comes off the main thread, so the test waits for the feed dialog.
        // peek leaves the intent for getNextStartedActivity below.
        assertTrue(TestBackend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Bundle params = feedParams(shadowOf(activity).getNextStartedActivity());
        // The link is the backend's share URL with the returned id and the text percent-encoded:
        // "&" becomes %26 and each space %20.
        assertEquals("https://" + server.domain() + "/share/picture?id=1&title=Night%20%26%20day&description=Dim%20it",
                params.getString("link"));
        server.stop();
    }
}
