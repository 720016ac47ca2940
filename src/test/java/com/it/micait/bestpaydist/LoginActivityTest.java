/*
 * Checks, with no backend, that the app's launcher intent names LoginActivity and that pressing
 * login with both fields empty only shows the refusal toast and starts no screen.
 */
package com.it.micait.bestpaydist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherStartsLoginAndAnEmptyFieldIsRefused() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        ((Button) login.findViewById(R.id.login)).performClick();

        assertEquals("all fields are compulsory", ShadowToast.getTextOfLatestToast());
        // The empty-field check runs before any request is made, so the answer is known at once
        // without waiting.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
