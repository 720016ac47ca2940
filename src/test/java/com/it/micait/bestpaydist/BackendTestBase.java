package com.it.micait.bestpaydist;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.it.micait.bestpaydist.com.adapter.AddRetailerBalance;

import stub.BackendServer;

/** Runs the stand-in backend in-process as the app's HTTP proxy, and drives the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {
    static final String DISTRIBUTOR = "9800000001";
    static final String RETAILER = "9800000002";

    BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer(Path.of("stubs/backend/seed.csv"));
        String port = String.valueOf(backend.start(0));
        // https too, so that the slider's image requests stay on this machine
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
    }

    @After
    public void stopBackend() {
        for (String scheme : new String[] {"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
        backend.stop();
    }

    /** Lets the app's requests finish and their answers run on the main looper, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("bestpay", Context.MODE_PRIVATE);
    }

    /** Waits until the activity starts another, and returns that intent. */
    static Intent started(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Creates, starts and resumes the activity that the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Fills LoginActivity's fields and presses login. */
    static LoginActivity submitLogin(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edtmobile, mobile);
        type(login, R.id.edtpassword, password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** Logs in through LoginActivity and returns the intent of the dashboard it starts. */
    static Intent logIn(String mobile, String password) throws InterruptedException {
        return started(submitLogin(mobile, password));
    }

    /** Moves an amount from the seeded distributor to the seeded retailer, through the distributor's screens. */
    static void moveToRetailer(String amount) throws Exception {
        open(logIn(DISTRIBUTOR, "dist123"));
        waitFor(() -> prefs().getInt("dbal", 0) > 0);
        Intent move = new Intent().putExtra("did", "1").putExtra("rid", "1");
        AddRetailerBalance add = Robolectric.buildActivity(AddRetailerBalance.class, move).setup().get();
        type(add, R.id.editamt, amount);
        add.findViewById(R.id.addm).performClick();
        waitFor(add::isFinishing);
    }
}
