/*
 * Drives the distributor's screens against the in-process backend, which BackendTestBase creates
 * from the seed file before each test, so every test starts from the same accounts and balances. A
 * test logs in as the seeded distributor, opens the dashboard and waits until both the balance
 * text and the retailer list have arrived. It then reads rows by asking the list's adapter to
 * build each one, and taps a row's icons on those built views. Listing, registration, editing,
 * deletion (including two deletes that overlap), moving balance with its local checks, and the
 * transfer list are covered.
 */
package com.it.micait.bestpaydist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.it.micait.bestpayadmin.RetailerEdit;
import com.it.micait.bestpayadmin.RetailerReg;
import com.it.micait.bestpaydist.com.adapter.AddRetailerBalance;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DistributorJobsTest extends BackendTestBase {

    /** Logs in as the seeded distributor and opens the dashboard once its balance and list have come. */
    private static DistributorDashBoard dashboard() throws Exception {
        // logIn returns the dashboard intent that the login screen started; loaded opens it and
        // waits for its data.
        return loaded(logIn(DISTRIBUTOR, "dist123"));
    }

    private static DistributorDashBoard loaded(Intent intent) throws Exception {
        DistributorDashBoard board = open(intent);
        // The adapter stays null until the list answer is handled and the balance text stays empty
        // until the balance answer is, so rows and balance are only read once both have come in.
        waitFor(() -> list(board).getAdapter() != null && balance(board).length() > 0);
        return board;
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.lstview);
    }

    private static String balance(DistributorDashBoard board) {
        return ((TextView) board.findViewById(R.id.txtbalance)).getText().toString();
    }

    /** The text of every row's name and mobile, as the list shows them. */
    private static String rows(DistributorDashBoard board) {
        ListAdapter adapter = list(board).getAdapter();
        StringBuilder rows = new StringBuilder();
        // Each row is written as "name mobile;", for example "Gupta Mobile Store 9800000002;" for
        // the first seeded retailer.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = row(board, i);
            rows.append(((TextView) row.findViewById(R.id.txtName)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.txtMobile)).getText()).append(';');
        }
        return rows.toString();
    }

    /** The row the list's adapter makes for that position. */
    private static View row(DistributorDashBoard board, int position) {
        // With a null convertView the adapter builds a fresh row, whose icons carry that
        // position's listeners, so clicking them acts on that retailer.
        return list(board).getAdapter().getView(position, null, list(board));
    }

    private static void clickRow(DistributorDashBoard board, int position, int icon) {
        row(board, position).findViewById(icon).performClick();
    }

    private static int letterColor(DistributorDashBoard board, int position) {
        ImageView letter = row(board, position).findViewById(R.id.image_view);
        // The row's letter image is a TextDrawable, and its colour is read from the drawable's
        // paint.
        return ((TextDrawable) letter.getDrawable()).getPaint().getColor();
    }

    @Test
    public void dashboardShowsBalanceAndRetailers() throws Exception {
        DistributorDashBoard board = dashboard();
        // The screen shows the balance as a decimal, while the "dbal" preference stores the same
        // balance as an int.
        assertEquals("50000.0", balance(board));
        assertEquals(50000, prefs().getInt("dbal", 0));
        assertEquals("Gupta Mobile Store 9800000002;Verma Telecom 9800000003;", rows(board));
        assertEquals(Color.BLUE, letterColor(board, 0));
        assertEquals(Color.RED, letterColor(board, 1));
    }

    @Test
    public void registersRetailer() throws Exception {
        DistributorDashBoard board = dashboard();
        board.findViewById(R.id.add).performClick();
        RetailerReg reg = open(shadowOf(board).getNextStartedActivity());
        type(reg, R.id.edtName, "Joshi Recharge");
        type(reg, R.id.edtmobile, "9800000009");
        reg.findViewById(R.id.reg).performClick();
        // With the password left empty, registration is refused on the phone and nothing is
        // started.
        assertEquals("all fields are compulsory", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reg).getNextStartedActivity());

        type(reg, R.id.edtpassword, "joshi1");
        reg.findViewById(R.id.reg).performClick();
        // The backend keeps retailers in insertion order, so the new one is listed last once the
        // dashboard it returns to has loaded.
        assertEquals("Gupta Mobile Store 9800000002;Verma Telecom 9800000003;Joshi Recharge 9800000009;",
                rows(loaded(started(reg))));
    }

    @Test
    public void editsRetailer() throws Exception {
        DistributorDashBoard board = dashboard();
        // Row 1 is Verma Telecom, so both its name and its mobile are expected to change.
        clickRow(board, 1, R.id.imgedit);
        RetailerEdit edit = open(shadowOf(board).getNextStartedActivity());
        type(edit, R.id.editname, "Verma Mobiles");
        type(edit, R.id.editmobile, "9800000010");
        edit.findViewById(R.id.update).performClick();
        assertEquals("Gupta Mobile Store 9800000002;Verma Mobiles 9800000010;", rows(loaded(started(edit))));
    }

    @Test
    public void deletesRetailer() throws Exception {
        DistributorDashBoard board = dashboard();
        clickRow(board, 0, R.id.imgdelete);
        // The row disappears from this board's adapter without a reload; the second dashboard then
        // checks that the backend deleted it too.
        waitFor(() -> "Retailer deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Verma Telecom 9800000003;", rows(board));
        assertEquals("Verma Telecom 9800000003;", rows(dashboard()));
    }

    /** Two rows' deletes tapped before the first answer is handled: each answer takes away its own row. */
    @Test
    public void deletesTwoRetailersTappedTogether() throws Exception {
        DistributorDashBoard board = dashboard();
        clickRow(board, 0, R.id.imgdelete);
        // Waits while the main looper is idle, that is, until the first delete's answer is queued
        // and not yet handled, so the second tap happens in between.
        for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10); // until the first answer waits on the main looper
        }
        // Position 1 is tapped on the list as it still stands; an empty list at the end shows that
        // each answer removed its own retailer and not whatever row was at that position.
        clickRow(board, 1, R.id.imgdelete);
        waitFor(() -> list(board).getAdapter().getCount() == 0);
        assertEquals("", rows(dashboard()));
    }

    @Test
    public void movesBalanceAndListsTransfer() throws Exception {
        DistributorDashBoard board = dashboard();
        clickRow(board, 0, R.id.imgadd);
        Intent move = shadowOf(board).getNextStartedActivity();
        AddRetailerBalance add = open(move);
        add.findViewById(R.id.addm).performClick();
        assertEquals("please  enter  amount ", ShadowToast.getTextOfLatestToast());
        // This value is beyond int range and gets the same refusal as an empty field.
        type(add, R.id.editamt, "10000000000");
        add.findViewById(R.id.addm).performClick();
        assertEquals("please  enter  amount ", ShadowToast.getTextOfLatestToast());
        type(add, R.id.editamt, "50000");
        add.findViewById(R.id.addm).performClick();
        // 50000 equals the whole balance and is still refused, so an amount must be below the
        // balance to be sent.
        assertEquals("Your Balance  is low ", ShadowToast.getTextOfLatestToast());

        type(add, R.id.editamt, "500");
        add.findViewById(R.id.addm).performClick();
        waitFor(add::isFinishing);
        assertEquals("balance added", ShadowToast.getTextOfLatestToast());
        board = dashboard();
        // 50000 - 500 = 49500, read from a fresh login and dashboard.
        assertEquals("49500.0", balance(board));

        board.findViewById(R.id.imageView).performClick();
        Distributortrasactionlist transfers = open(shadowOf(board).getNextStartedActivity());
        waitFor(() -> list(transfers).getAdapter() != null);
        // Each transfer row joins name, mobile and amount with tab-separated labels.
        assertEquals("Name:-\tGupta Mobile Store\t  Mobile No:-\t9800000002\t  Amount:-\t500",
                list(transfers).getAdapter().getItem(0));

        open(logIn(RETAILER, "ret123"));
        // The retailer's "bal" preference becomes 500 once its dashboard has loaded, showing that
        // the moved amount reached it.
        waitFor(() -> prefs().getInt("bal", 0) == 500);
    }
}
