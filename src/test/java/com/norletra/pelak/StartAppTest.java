package com.norletra.pelak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.norletra.pelak.view.activity.AppIntroActivity;
import com.norletra.pelak.view.activity.MainActivity;
import com.norletra.pelak.view.fragment.HomePageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start: the manifest's LAUNCHER activity under Robolectric, as Android would start it,
 * through the language dialog and the intro to the main screen, left as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void launcherReachesMainScreen() throws Exception {
        TestSupport.startServer();
        TestSupport.gpsAt(35.70, 51.40);
        Intent launch = TestSupport.app().getPackageManager().getLaunchIntentForPackage(TestSupport.app().getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Dialog languages = ShadowDialog.getLatestDialog();
        languages.findViewById(R.id.eng_lang_textView).performClick();
        AppIntroActivity intro = TestSupport.next(splash, AppIntroActivity.class).get();
        TestSupport.clickText(intro.getWindow().getDecorView(), intro.getString(R.string.skip_text));

        MainActivity main = TestSupport.next(intro, MainActivity.class).get();
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.contentContainer));
        assertEquals(HomePageFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.contentContainer).getClass());
        TestSupport.waitFor(() -> true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
