/*
 * Starts the app from the manifest's launch intent rather than a fixed class, with the server and
 * a location fix set up first. It then walks each hand-off through TestSupport.next, which fails
 * unless the intent names the expected activity. Last, it waits on the main looper for network
 * rows and renders the decor view to a PNG.
 */
package com.norletra.pelak;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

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
        // Runs first so the pelak.server property is set before any screen exists; an already set
        // property is kept, so a run can name another server.
        TestSupport.startServer();
        TestSupport.gpsAt(35.70, 51.40);
        Intent launch = TestSupport.app().getPackageManager().getLaunchIntentForPackage(TestSupport.app().getPackageName());
        // asSubclass throws ClassCastException if the launcher is not an Activity; setup drives
        // create, start and resume.
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        // Advances the main looper's clock by two seconds so messages posted with delays up to
        // that run; without the language dialog by then, getLatestDialog gives null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Dialog languages = ShadowDialog.getLatestDialog();
        languages.findViewById(R.id.eng_lang_textView).performClick();
        // Fails unless choosing English made the launcher start AppIntroActivity.
        AppIntroActivity intro = TestSupport.next(splash, AppIntroActivity.class).get();
        // Matches a visible view showing the skip_text string; clickText climbs to the nearest
        // parent that takes the click.
        TestSupport.clickText(intro.getWindow().getDecorView(), intro.getString(R.string.skip_text));

        MainActivity main = TestSupport.next(intro, MainActivity.class).get();
        assertEquals(HomePageFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.contentContainer).getClass());
        RecyclerView offers = main.findViewById(R.id.recyclerViewOffers);
        // Idles the looper every 20 ms and fails after 15 seconds without rows.
        TestSupport.waitFor(() -> offers.getChildCount() > 0);

        // A drawing by hand gets no frame clock, so the rows' fade-in would stay at its first, clear frame.
        for (int row : new int[]{R.id.recyclerViewOffers, R.id.recyclerViewTiming, R.id.recyclerViewBuy, R.id.recyclerViewRec}) {
            ((RecyclerView) main.findViewById(row)).setLayoutAnimation(null);
        }
        View root = main.getWindow().getDecorView();
        // A zero width or height, as before layout, makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
