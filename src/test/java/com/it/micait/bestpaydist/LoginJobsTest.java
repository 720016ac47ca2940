/*
 * Logs in as the seeded distributor and the seeded retailer against the backend. Each test checks
 * which dashboard is started and which session values are stored, then logs out and checks that
 * the key is emptied. A wrong password stays on the login screen.
 */
package com.it.micait.bestpaydist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.it.micait.bestpayadmin.RetailerDashBoard;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginJobsTest extends BackendTestBase {

    @Test
    public void distributorLogsInAndOut() throws Exception {
        Intent dashboard = logIn(DISTRIBUTOR, "dist123");
        assertEquals(DistributorDashBoard.class.getName(), dashboard.getComponent().getClassName());
        // The key is new at each login, so only its presence is checked.
        assertFalse(prefs().getString("key", "").isEmpty());
        assertEquals("1", prefs().getString("did", ""));
        assertEquals("Sharma Distributors", prefs().getString("name", ""));

        DistributorDashBoard board = open(dashboard);
        shadowOf(board).clickMenuItem(R.id.action_logout);
        assertEquals(LoginActivity.class.getName(), started(board).getComponent().getClassName());
        // The null default would show through if logout removed the key; the expected empty string
        // shows that logout writes "" instead.
        assertEquals("", prefs().getString("key", null));
    }

    @Test
    public void retailerLogsInAndOut() throws Exception {
        Intent dashboard = logIn(RETAILER, "ret123");
        assertEquals(RetailerDashBoard.class.getName(), dashboard.getComponent().getClassName());
        assertFalse(prefs().getString("key", "").isEmpty());
        // A retailer's did is its distributor's id, which is 1 for the seeded pair.
        assertEquals("1", prefs().getString("did", ""));
        assertEquals("1", prefs().getString("rid", ""));

        RetailerDashBoard board = open(dashboard);
        board.findViewById(com.it.micait.bestpayadmin.R.id.logout).performClick();
        assertEquals(LoginActivity.class.getName(), started(board).getComponent().getClassName());
        assertEquals("", prefs().getString("key", null));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity login = submitLogin(DISTRIBUTOR, "wrong");
        // The refusal comes with the asynchronous answer, so the test waits for the toast rather
        // than reading it at once.
        waitFor(() -> "invalid login".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
