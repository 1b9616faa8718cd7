package com.norletra.pelak;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.norletra.pelak.model.User;
import com.norletra.pelak.repository.remote.RetrofitClient;
import com.norletra.pelak.repository.remote.PreferencesManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import stubserver.PelakServer;

/** What the jobs' tests share: the stand-in server, the device's state, and waiting for the app. */
public final class TestSupport {

    private static PelakServer server;

    private TestSupport() {
    }

    /** Points the app at the stand-in server, started here on a free port unless pelak.server names one. */
    public static void startServer() {
        if (server == null && System.getProperty("pelak.server") == null) {
            server = PelakServer.start(0);
            System.setProperty("pelak.server", "http://127.0.0.1:" + server.port() + "/");
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive from the network. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** GPS on, location permissions held, and a fix at the given point. */
    public static void gpsAt(double latitude, double longitude) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(manager).setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).setLastKnownLocation(provider, location);
        }
    }

    /** Signs in as a user of the server's data, as LoginActivity leaves it. */
    public static void signIn(String phone) {
        User user = new User();
        user.setPhone(phone);
        PreferencesManager.getInstance(app()).saveString("phone", phone);
        PreferencesManager.getInstance(app()).saveUserProfile(user);
    }

    /**
     * Clicks the first view under root that shows the given text, as a person's tap would: the tap is
     * taken by the nearest view under it that has a click listener.
     */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        assertTrue("no view shows " + text, view != null);
        while (!view.performClick() && view.getParent() instanceof View) view = (View) view.getParent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts the activity that the given one started last, as Android would. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue("started " + intent.getComponent(), expected.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Whether every call the app sent has been answered and its callback has run (for waitFor). */
    public static boolean answered() {
        try {
            Field client = RetrofitClient.class.getDeclaredField("client");
            client.setAccessible(true);
            Dispatcher calls = ((OkHttpClient) client.get(null)).dispatcher();
            if (calls.runningCallsCount() + calls.queuedCallsCount() > 0) return false;
            shadowOf(Looper.getMainLooper()).idle();
            return calls.runningCallsCount() + calls.queuedCallsCount() == 0;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the steps with the app pointed at a server that answers 200 and the body given for the
     * end of a request's path, and 500 with no body to any other request.
     */
    public static void withServer(Runnable steps, String... pathEndsAndBodies) throws IOException {
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", exchange -> {
            int code = 500;
            byte[] body = new byte[0];
            for (int i = 0; i < pathEndsAndBodies.length; i += 2) {
                if (exchange.getRequestURI().getPath().endsWith(pathEndsAndBodies[i])) {
                    code = 200;
                    body = pathEndsAndBodies[i + 1].getBytes(StandardCharsets.UTF_8);
                }
            }
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        fake.start();
        String server = System.getProperty("pelak.server");
        System.setProperty("pelak.server", "http://127.0.0.1:" + fake.getAddress().getPort() + "/");
        try {
            steps.run();
        } finally {
            System.setProperty("pelak.server", server);
            fake.stop(0);
        }
    }
}
