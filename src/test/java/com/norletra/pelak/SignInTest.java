/*
 * Robolectric tests walk LoginActivity's two steps, phone number and then a four-digit code, and
 * the profile form of CheckProfileActivity, against the stub server started in setUp. A single
 * phone field serves both steps: once a code is asked for, the field is emptied and given the code
 * hint. Typing the fourth digit is enough to check the code, with no submit. The expected code is
 * read by reflection from the activity's expectedCode field. Outcomes are confirmed through
 * toasts, started intents, PreferencesManager values and the server's own user record. NATIVE
 * graphics mode gives real bitmap encoding and decoding, which the avatar crop test depends on.
 */
package com.norletra.pelak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norletra.pelak.model.User;
import com.norletra.pelak.repository.remote.PelakService;
import com.norletra.pelak.repository.remote.PreferencesManager;
import com.norletra.pelak.repository.remote.RetrofitClient;
import com.norletra.pelak.view.activity.CheckProfileActivity;
import com.norletra.pelak.view.activity.LoginActivity;
import com.norletra.pelak.view.activity.MainActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** Sign-in with phone and code (LoginActivity) and completing the profile (CheckProfileActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {

    /**
     * Built fresh for every test in setUp.
     */
    private LoginActivity login;
    /**
     * The field that takes the phone number first and the code after.
     */
    private EditText phone;

    @Before
    public void setUp() {
        TestSupport.startServer();
        // setup() takes the activity through create, start and resume, so its views exist when the
        // phone field is looked up.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        phone = login.findViewById(R.id.phone);
    }

    private void type(String text) {
        for (char c : text.toCharArray()) {
            // Characters are appended one at a time, so each one is a separate text change. The
            // code step reacts to this without a submit.
            phone.getText().append(c);
        }
        // The condition is already true, so the wait returns after whatever processing
        // TestSupport.waitFor does before its first check.
        TestSupport.waitFor(() -> true);
    }

    private void submit() {
        login.findViewById(R.id.submit).performClick();
    }

    private String message() {
        return ((TextView) login.findViewById(R.id.message)).getText().toString();
    }

    /** Asks for a code and waits for the code step; the code is the one in the server's reply to the app. */
    private String requestCode(String number) {
        type(number);
        submit();
        // The code step is recognised by the message changing to the enter-code text once the
        // server has replied.
        TestSupport.waitFor(() -> message().equals(login.getString(R.string.enter_code_text)));
        // expectedCode holds the code the activity compares typed digits against.
        return ReflectionHelpers.getField(login, "expectedCode");
    }

    @Test
    public void rightCodeSignsInAndOpensMain() {
        // A user of stubs/data.json who has a name.
        String code = requestCode("09120000002");
        // Entering the code step clears the number and switches the hint to the four-digit prompt.
        assertEquals("", phone.getText().toString());
        assertEquals(login.getString(R.string.four_digit_code_text), phone.getHint().toString());
        TestSupport.gpsAt(35.70, 51.40);
        // No submit follows: typing the fourth digit is what completes the sign-in.
        type(code);
        TestSupport.waitFor(login::isFinishing);
        assertEquals(login.getString(R.string.welcome_text), ShadowToast.getTextOfLatestToast());
        PreferencesManager preferences = PreferencesManager.getInstance(TestSupport.app());
        // The logged flag is stored as the string "true", not as a boolean.
        assertEquals("true", preferences.getString("logged"));
        assertEquals("09120000002", preferences.getString("phone"));
        User user = preferences.getUserProfile();
        assertEquals("Sara Ahmadi", user.getName());
        // The id comes from the server, so zero would mean the profile was not filled in from the
        // reply.
        assertTrue(user.getId() != 0);
        assertNotNull(TestSupport.next(login, MainActivity.class).get());
    }

    @Test
    public void badPhonesAreRefused() throws Exception {
        // Each of these fails the screen's own check: the prefix is 08, the number has 10 digits,
        // or it has 12 digits. The refusal toast therefore appears at once and the phone step
        // stays.
        for (String bad : new String[]{"08125550002", "0912555000", "091255500021"}) {
            phone.setText("");
            type(bad);
            submit();
            assertEquals(login.getString(R.string.phone_number_correctly_text), ShadowToast.getTextOfLatestToast());
            assertEquals(login.getString(R.string.login_intro_phone_text), message());
        }
        // 11 characters starting with 09 pass the screen's check but not the server's.
        phone.setText("");
        type("0912-555-00");
        submit();
        // Three toasts were shown by the loop, so more than three means this attempt's reply has
        // produced its toast.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 3);
        assertEquals(login.getString(R.string.not_connect_to_server_text), ShadowToast.getTextOfLatestToast());
        assertEquals(login.getString(R.string.login_intro_phone_text), message());
        // A server that answers with an HTTP error leaves the phone step as it was.
        phone.setText("");
        type("09125550001");
        // The wait runs inside withServer. The fifth toast is the one caused by the HTTP error
        // answer.
        TestSupport.withServer(() -> {
            submit();
            TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 4);
        });
        assertEquals(login.getString(R.string.not_connect_to_server_text), ShadowToast.getTextOfLatestToast());
        assertEquals(login.getString(R.string.login_intro_phone_text), message());
    }

    @Test
    public void persianDigitsAreTakenAsDigits() {
        // The phone number is typed in Persian digits.
        String code = requestCode("۰۹۱۲۵۵۵۰۰۰۳");
        type(toPersian(code));
        waitForStarted(login);
        // The number is stored in ASCII digits, so the Persian digits were converted.
        assertEquals("09125550003", PreferencesManager.getInstance(TestSupport.app()).getString("phone"));
    }

    @Test
    public void wrongCodeIsRefusedThenBackReturnsToPhone() {
        String code = requestCode("09125550004");
        // Adding one modulo 10000 always gives a different four-digit code. For example, 9999
        // becomes 0000 and 0123 becomes 0124.
        String wrong = String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
        // The fifth character is dropped: the field keeps only the wrong four digits and the
        // code-error toast is shown.
        type(wrong + "9");
        assertEquals(wrong, phone.getText().toString());
        assertEquals(login.getString(R.string.code_error_text), ShadowToast.getTextOfLatestToast());
        // A wrong code must not start any activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        // Back from the code step returns to the phone step with the number put back.
        login.findViewById(R.id.back).performClick();
        assertEquals(login.getString(R.string.login_intro_phone_text), message());
        assertEquals("09125550004", phone.getText().toString());
        type("5");
        // The phone step accepts a twelfth digit; length is only checked on submit.
        assertEquals("091255500045", phone.getText().toString());
        assertTrue(!login.isFinishing());
        // Back on the phone step finishes the activity.
        login.findViewById(R.id.back).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void withoutNetworkNoCodeIsAsked() {
        ConnectivityManager manager = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        type("09125550005");
        submit();
        // With no active network the code request is refused with a toast, and the phone step
        // stays.
        assertEquals(login.getString(R.string.check_internet_text), ShadowToast.getTextOfLatestToast());
        assertEquals(login.getString(R.string.login_intro_phone_text), message());
    }

    @Test
    public void newAccountCompletesProfileWithCroppedAvatar() throws Exception {
        String number = "09125550006";
        // This number has no name on the server yet, so the right code leads to
        // CheckProfileActivity instead of MainActivity.
        type(requestCode(number));
        TestSupport.waitFor(login::isFinishing);
        CheckProfileActivity check = TestSupport.next(login, CheckProfileActivity.class).get();
        TestSupport.waitFor(() -> check.findViewById(R.id.main_scroll_view).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, check.findViewById(R.id.save_info_button).getVisibility());
        assertEquals(number, text(check, R.id.userPhone_editText));
        // The username field arrives prefilled with a value starting with "user".
        assertTrue(text(check, R.id.userName_editText).startsWith("user"));

        check.findViewById(R.id.user_imageView).performClick();
        // The avatar tap starts a chooser for a result. The actual image request is carried in its
        // EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadowOf(check).getNextStartedActivityForResult();
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The picture is handed back as the chooser's result, in the same way a gallery returns a
        // content address.
        shadowOf(check).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picture(check)));

        ShadowActivity.IntentForResult crop = shadowOf(check).getNextStartedActivityForResult();
        // The real CropImageActivity is built from the intent the app started, and its result code
        // and data are passed back to the profile screen.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(check).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Queued intents are cleared so waitForStarted below sees only the one started by saving.
        shadowOf(check).clearNextStartedActivities();

        ((EditText) check.findViewById(R.id.name_editText)).setText("Nima Test");
        ((EditText) check.findViewById(R.id.email_editText)).setText("nima@example.com");
        check.findViewById(R.id.save_info_button).performClick();
        Intent next = waitForStarted(check);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(check.getString(R.string.success_to_update_text), ShadowToast.getTextOfLatestToast());

        PreferencesManager preferences = PreferencesManager.getInstance(TestSupport.app());
        assertEquals("true", preferences.getString("logged"));
        assertEquals(number, preferences.getString("phone"));
        User saved = preferences.getUserProfile();
        assertEquals("Nima Test", saved.getName());
        // The user is read back from the server so the saved email and avatar are compared with
        // what it actually stored.
        User onServer = RetrofitClient.createService(PelakService.class).getUserInfo(number).execute().body().getData().getUser();
        assertEquals("Nima Test", onServer.getName());
        assertEquals("nima@example.com", onServer.getEmail());
        assertEquals(onServer.getAvatar(), saved.getAvatar());
        // The avatar is downloaded from the saved URL. The 600 by 300 picture comes back as a 300
        // by 300 square.
        byte[] avatar = new OkHttpClient().newCall(new Request.Builder().url(saved.getAvatar()).build()).execute().body().bytes();
        Bitmap square = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
        assertEquals(300, square.getWidth());
        assertEquals(300, square.getHeight());
    }

    @Test
    public void profileFormRulesAndUnknownPhone() throws Exception {
        String number = "09125550007";
        // A login call is made directly so the server knows this number, unlike the unknown number
        // checked at the end.
        RetrofitClient.createService(PelakService.class).login(number).execute();
        CheckProfileActivity check = openCheckProfile(number);
        EditText name = check.findViewById(R.id.name_editText);
        name.setText("");
        check.findViewById(R.id.save_info_button).performClick();
        // An empty name is refused with a toast before any save.
        assertEquals(check.getString(R.string.enter_user_and_user_name), ShadowToast.getTextOfLatestToast());
        name.setText("Nima");
        ((EditText) check.findViewById(R.id.email_editText)).setText("nima@");
        check.findViewById(R.id.save_info_button).performClick();
        // An email without a domain is refused the same way.
        assertEquals(check.getString(R.string.email_not_valid), ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> true);
        // Neither refusal may start an activity.
        assertNull(shadowOf(check).getNextStartedActivity());

        CheckProfileActivity unknown = Robolectric.buildActivity(CheckProfileActivity.class,
                new Intent().putExtra("phone_number", "09125559999")).setup().get();
        // Two toasts were already shown, so a third means the unknown number's load has failed.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 2);
        assertEquals(check.getString(R.string.upload_error_text), ShadowToast.getTextOfLatestToast());
        // The form stays GONE when the user info cannot be loaded.
        assertEquals(View.GONE, unknown.findViewById(R.id.main_scroll_view).getVisibility());
    }

    private static CheckProfileActivity openCheckProfile(String number) {
        CheckProfileActivity check = Robolectric.buildActivity(CheckProfileActivity.class,
                new Intent().putExtra("phone_number", number)).setup().get();
        // The form becomes visible only after the user info has loaded, so waiting for it means
        // the fields are filled.
        TestSupport.waitFor(() -> check.findViewById(R.id.main_scroll_view).getVisibility() == View.VISIBLE);
        return check;
    }

    private static Intent waitForStarted(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so the one found inside the
        // condition is kept in this one-element array and not read again.
        Intent[] started = new Intent[1];
        TestSupport.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String toPersian(String digits) {
        StringBuilder out = new StringBuilder();
        for (char c : digits.toCharArray()) {
            // Each ASCII digit is shifted by its distance from '0' onto the Persian zero, so
            // "0912" becomes "۰۹۱۲". Only ASCII digits map onto Persian digits.
            out.append((char) ('۰' + c - '0'));
        }
        return out.toString();
    }

    /** A picture in the gallery, as the image picker hands it back. */
    private static Uri picture(Context context) throws Exception {
        // 600 by 300 is wider than it is tall, so a square avatar can only come from cropping.
        Bitmap bitmap = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 80, 40));
        File file = new File(context.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
