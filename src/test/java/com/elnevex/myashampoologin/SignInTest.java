/*
 * Tests LoginActivity and RegisterActivity end to end against the in-memory HTTP server of
 * SignInServiceStandIn. A new server is started on a free local port before each test, its address
 * is written into the library's settings, and it is stopped afterwards. The helpers fill fields,
 * click the same buttons a user would, and then call awaitTask. awaitTask waits for the background
 * request's real network round trip and the main-thread result. Accounts, issued tokens and the
 * ad-free set live in the server only for one test. The token and ad-free flag stored by
 * SharedPrefsUtils are what the screens read on the next open.
 */
package com.elnevex.myashampoologin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnevex.myashampoologin.Communication.SignInServiceStandIn;
import com.elnevex.myashampoologin.Utils.SharedPrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static final String EMAIL = "user@example.com";
    private final Context context = RuntimeEnvironment.getApplication();
    private SignInServiceStandIn service;

    @Before
    public void startService() throws Exception {
        service = new SignInServiceStandIn();
        // The address must be stored before any screen is opened, so that every request of the
        // test goes to this server's port.
        SharedPrefsUtils.setServiceAddress(context, service.getAddress());
    }

    @After
    public void stopService() {
        service.stop();
    }

    private LoginActivity openLogin() {
        // Version code 7 and the credits text are what infoShowsAboutWithCreditsAndBuildVersion
        // later finds in the about message.
        return Robolectric.buildActivity(LoginActivity.class,
                LoginActivity.createIntent(context, "Credits of the app", 7, "key", "category")).setup().get();
    }

    private RegisterActivity register(RegisterActivity activity, String email, String password, String repeat) {
        type(activity, R.id.edRegisterEmail, email);
        type(activity, R.id.edRegisterPassword, password);
        type(activity, R.id.edRegisterPasswordRepeat, repeat);
        activity.findViewById(R.id.btnDoRegister).performClick();
        // The register screen's progress view has a different id from the login screen's
        // progressView.
        awaitTask(activity, R.id.reLaProgressView);
        return activity;
    }

    private RegisterActivity register(String email, String password) {
        return register(Robolectric.buildActivity(RegisterActivity.class,
                RegisterActivity.createIntent(context, "key", "category")).setup().get(), email, password, password);
    }

    private LoginActivity login(String email, String password) {
        LoginActivity activity = openLogin();
        // btnLogin first reveals the input form. The fields are typed only after that, and
        // btnDoLogin sends the request.
        activity.findViewById(R.id.btnLogin).performClick();
        type(activity, R.id.edEmail, email);
        type(activity, R.id.edPassword, password);
        activity.findViewById(R.id.btnDoLogin).performClick();
        awaitTask(activity, R.id.progressView);
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets the running task reach the service and hand its answer to the screen. */
    private static void awaitTask(Activity activity, int progressId) {
        // Polls at most 500 times, 10 ms apart (about 5 seconds), while the progress view is
        // visible. Sleeping lets the request finish on its own thread, and idle runs the result
        // posted to the main looper. If the progress never appears, as when input is rejected, the
        // loop ends at once. When the limit is reached it returns quietly and leaves the failure
        // to the assertions.
        for (int i = 0; i < 500 && activity.findViewById(progressId).getVisibility() == View.VISIBLE; i++) {
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void goOffline() {
        // A null active network is how the screens see the device as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void registerFromLoginShowsConfirmationWithAddress() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.btnRegister).performClick();
        // Building the register screen from the intent the login screen started carries over
        // whatever extras the login screen passed along.
        RegisterActivity activity = register(Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get(), EMAIL, "secret1", "secret1");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.liLaSuccessInfo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.liLaRegister).getVisibility());
        assertTrue(text(activity, R.id.tvInfo).contains(EMAIL));
        assertTrue(service.hasAccount(EMAIL));
    }

    @Test
    public void registerTakenAddressShowsServiceError() {
        register(EMAIL, "secret1");
        // The second attempt gets the server's 409 answer, and the screen must show its error text
        // exactly as sent.
        RegisterActivity activity = register(EMAIL, "other12");
        assertEquals(View.GONE, activity.findViewById(R.id.liLaSuccessInfo).getVisibility());
        assertEquals("This e-mail address is already registered.", text(activity, R.id.tvError));
    }

    @Test
    public void invalidInputShowsItsErrorAndSendsNothing() {
        // Each row holds the email, password, repeat and expected message id. The third row shows
        // that five characters are too short while seven are accepted.
        Object[][] cases = {{"", "secret1", "secret1", R.string.login_error_empty},
                {"no-address", "secret1", "secret1", R.string.login_error_email_invalid},
                {EMAIL, "short", "short", R.string.login_error_password_short},
                {EMAIL, "secret1", "secret2", R.string.login_error_passwords_differ}};
        for (Object[] c : cases) {
            // These screens are built without createIntent extras. Validation rejects the input
            // before any request is made, so awaitTask returns immediately.
            RegisterActivity activity = register(Robolectric.buildActivity(RegisterActivity.class).setup().get(),
                    (String) c[0], (String) c[1], (String) c[2]);
            assertEquals(context.getString((Integer) c[3]), text(activity, R.id.tvError));
        }
        assertFalse(service.hasAccount(EMAIL));
        // The login screen applies the empty check to the password as well.
        assertEquals(context.getString(R.string.login_error_empty), text(login(EMAIL, ""), R.id.tvErrorLogin));
    }

    @Test
    public void loginStoresTokenAndFinishes() {
        register(EMAIL, "secret1");
        assertTrue(login(EMAIL, "secret1").isFinishing());
        assertNotNull(SharedPrefsUtils.getToken(context));
        // The server answers adFree false unless setAdFree was called, so that is what gets
        // stored.
        assertFalse(SharedPrefsUtils.isAdFree(context));
    }

    @Test
    public void loginWithWrongPasswordShowsServiceError() {
        register(EMAIL, "secret1");
        LoginActivity activity = login(EMAIL, "wrong12");
        assertFalse(activity.isFinishing());
        assertEquals("Wrong e-mail address or password.", text(activity, R.id.tvErrorLogin));
        assertNull(SharedPrefsUtils.getToken(context));
    }

    @Test
    public void unreachableServiceShowsConnectionError() {
        // Stopping the server first makes the connection fail. The screen must then hide its
        // progress and show the connection error.
        service.stop();
        LoginActivity activity = login(EMAIL, "secret1");
        assertEquals(context.getString(R.string.login_error_connection), text(activity, R.id.tvErrorLogin));
        assertEquals(View.GONE, activity.findViewById(R.id.progressView).getVisibility());
    }

    @Test
    public void reopeningWithStoredTokenLogsInByToken() {
        register(EMAIL, "secret1");
        login(EMAIL, "secret1");
        service.setAdFree(EMAIL, true);
        // With a stored token, opening the screen logs in by token without any click. The ad-free
        // flag comes from the new answer, which was set after the first login.
        LoginActivity activity = openLogin();
        awaitTask(activity, R.id.progressView);
        assertTrue(activity.isFinishing());
        assertTrue(SharedPrefsUtils.isAdFree(context));

        // A token the server never issued gets its 401 answer. That message lands in tvError, not
        // in tvErrorLogin.
        SharedPrefsUtils.setToken(context, "not-issued");
        activity = openLogin();
        awaitTask(activity, R.id.progressView);
        assertFalse(activity.isFinishing());
        assertEquals("The sign-in has expired. Please log in again.", text(activity, R.id.tvError));
    }

    @Test
    public void offlineFinishesOnlyWhenAdFreeIsStored() {
        goOffline();
        SharedPrefsUtils.setToken(context, "a-token");
        // When offline, a stored token alone is not enough to finish the screen; a stored ad-free
        // flag is required as well.
        assertFalse(openLogin().isFinishing());
        SharedPrefsUtils.setAdFree(context, true);
        assertTrue(openLogin().isFinishing());
        SharedPrefsUtils.setToken(context, null);
        // With no token, the offline login attempt ends in the offline toast instead of a request.
        login(EMAIL, "secret1");
        assertEquals(context.getString(R.string.offline), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void skipClearsAdFreeAndFinishes() {
        // The ad-free flag is set first, so the assertion proves that skip clears it.
        SharedPrefsUtils.setAdFree(context, true);
        LoginActivity activity = openLogin();
        activity.findViewById(R.id.btnSkip).performClick();
        assertFalse(SharedPrefsUtils.isAdFree(context));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoShowsAboutWithCreditsAndBuildVersion() {
        openLogin().findViewById(R.id.btnInfo).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = ((TextView) shadowOf(dialog).getView()).getText().toString();
        // "_7" followed by a newline comes from the version code passed in openLogin, and the
        // credits must come last.
        assertTrue(message, message.contains("_7\n") && message.endsWith("Credits of the app"));
    }

    @Test
    public void showPasswordShowsItWhileHeld() {
        LoginActivity activity = openLogin();
        activity.findViewById(R.id.btnLogin).performClick();
        View button = activity.findViewById(R.id.btnShowPassword);
        EditText edPassword = activity.findViewById(R.id.edPassword);
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state. Only the
        // action matters here.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // While the button is held, the field's input type is the visible-password variation
        // alone. Releasing it restores text class plus password.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, edPassword.getInputType());
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edPassword.getInputType());
    }

    @Test
    public void backOnLoginFormReturnsToButtons() {
        LoginActivity activity = openLogin();
        activity.findViewById(R.id.btnLogin).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.liLaLoginInput).getVisibility());
        // Back on the input form must return to the button row instead of finishing the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.liLaLoginInput).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.liLaLoginButtons).getVisibility());
        assertFalse(activity.isFinishing());
    }
}
