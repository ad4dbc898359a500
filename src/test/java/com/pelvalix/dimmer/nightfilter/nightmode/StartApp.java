package com.pelvalix.dimmer.nightfilter.nightmode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.daltedex.backend.BackendServer;
import com.daltedex.business.bbase;
import com.pelvalix.dimmer.nightfilter.nightmode.activity.GuideActivity;
import com.pelvalix.dimmer.nightfilter.nightmode.activity.MainFilterActivity;
import com.pelvalix.dimmer.nightfilter.nightmode.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The start: runs the app in Robolectric as Android would (BaseApplication from the manifest,
 * the launcher activity, the guide on a first run, then the main screen), with the maker's
 * backend stand-in on this machine. Prints each screen it reaches and saves a screenshot of each
 * under target/screens. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        // Stopped in finally so the server shuts down even when launch throws.
        BackendServer server = BackendServer.start();
        try {
            launch(server);
        } finally {
            server.stop();
        }
    }

    /**
     * From the launcher to the main screen; returns it.
     */
    public static MainFilterActivity launch(BackendServer server) throws IOException {
        // Set before any activity starts, so requests made while launching reach the local server.
        bbase.account().getDavinci().setDomain(server.domain());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), WelcomeActivity.class.getName());
        // setup() runs create, start and resume; visible() attaches the window so show can draw
        // its decor view.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().visible().get();
        show(welcome);
        // Advances the paused main looper 6 seconds so the welcome screen's delayed work runs and
        // starts the next screen. If nothing was started, nextScreen gets null and fails with a
        // NullPointerException.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);

        Intent next = nextScreen(welcome);
        // The guide comes only on a first run; otherwise the welcome screen leads straight to the
        // main screen.
        if (next.getComponent().getClassName().equals(GuideActivity.class.getName())) {
            GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().visible().get();
            show(guide);
            // Entering the guide is what makes it start the main screen.
            guide.findViewById(R.id.guide_enter).performClick();
            next = nextScreen(guide);
        }
        MainFilterActivity main = Robolectric.buildActivity(MainFilterActivity.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        show(main);
        return main;
    }

    /**
     * The next of the app's own screens that was started; the others (the enter ad) are printed.
     */
    private static Intent nextScreen(Activity from) {
        Intent next;
        // Each call removes one started intent, oldest first, so skipped screens are consumed and
        // not returned again.
        while (!(next = shadowOf(from).getNextStartedActivity()).getComponent().getClassName()
                .startsWith("com.pelvalix.")) {
            System.out.println("Screen: " + next.getComponent().getShortClassName());
        }
        return next;
    }

    /**
     * Prints the screen's name and saves its screenshot.
     */
    public static void show(Activity activity) throws IOException {
        // Runs posted work first so the screenshot shows the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        String name = activity.getClass().getSimpleName();
        System.out.println("Screen: " + name);
        View root = activity.getWindow().getDecorView();
        int width = 1080;
        int height = 1920;
        // Exact specs give the same 1080x1920 layout on any host display.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Named by simple class name, so a screen shown twice overwrites its earlier screenshot.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
