/*
 * Exercises the retailer's payment screens against the backend. Before each test, 1000 is moved
 * from the seeded distributor to the seeded retailer, and the retailer logs in and opens its
 * dashboard. Each payment job is described by a Payment record, so one helper can open, fill and
 * pay on any screen. A payment counts as done when the gateway's answer is toasted and the balance
 * read by a reopened dashboard drops from 1000 to 900. Other tests cover amounts refused on the
 * phone, a gateway failure, the network down, a debit refused by the backend, and the transaction
 * list.
 */
package com.it.micait.bestpaydist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.regex.Pattern;

import com.it.micait.bestpayadmin.RetailerDashBoard;
import com.it.micait.bestpayadmin.RetailorLastTransaction;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RetailerJobsTest extends BackendTestBase {

    RetailerDashBoard dashboard;

    /** The seeded retailer, with 1000 moved to it, on its dashboard. */
    @Before
    public void retailerWithBalance() throws Exception {
        // This logs in as the distributor; the retailer login that follows overwrites the shared
        // session values with the retailer's.
        moveToRetailer("1000");
        dashboard = open(logIn(RETAILER, "ret123"));
        // The dashboard's balance request is answered asynchronously; the test waits until "bal"
        // holds the 1000 that was moved.
        waitFor(() -> prefs().getInt("bal", 0) == 1000);
    }

    /** A payment job's screen: the dashboard button that opens it, the spinner choice (none where spinner is 0),
     *  the fields it fills before the amount, its amount field and pay button, and the operator code the gateway gets. */
    private record Payment(int button, int spinner, String choice, int[] fields, String[] texts, int amount, int pay,
                           String operator) {
    }

    /**
     * Choosing "Loop Mobile" in the operator spinner must send the operator code "LOOP" to the
     * gateway.
     */
    private static final Payment MOBILE = new Payment(R.id.recharge, R.id.operator_name, "Loop Mobile",
            new int[] {R.id.edtmob}, new String[] {"9811111111"}, R.id.edtamount, R.id.recharge4, "LOOP");
    private static final Payment POSTPAID = new Payment(R.id.Postpaid, R.id.postpaid_spin, "Vodafone",
            new int[] {R.id.postpaid_num, R.id.postpaid_act}, new String[] {"9822222222", "AC42"},
            R.id.postpaid_amt, R.id.postpaid, "VODAFONEPOST");
    // a number typed with its country code: the + must reach the gateway as it was typed
    private static final Payment DTH = new Payment(R.id.dthrecharge, R.id.operator_name, "TATA Sky ",
            new int[] {R.id.edtmob}, new String[] {"+911234567890"}, R.id.edtamount, R.id.recharge4, "TATASKY");
    private static final Payment DATACARD = new Payment(R.id.datacard, R.id.operator_name, "TATA Data card  ",
            new int[] {R.id.edtmob}, new String[] {"+919833333333"}, R.id.edtamount, R.id.recharge4, "TATADATA");
    /**
     * A spinner id of 0 tells filled that this screen has no operator choice to make.
     */
    private static final Payment ELECTRIC = new Payment(R.id.electric, 0, null,
            new int[] {R.id.edit_aceb_consumer, R.id.edit_aceb_buno}, new String[] {"555001", "4620"},
            R.id.edit_aceb_amount, R.id.btn_aceb_pay, "MSEBELC");
    private static final Payment GAS = new Payment(R.id.gas, R.id.postpaid_gas, "Reliance Energy GAS",
            new int[] {R.id.edit_aceb_consumer, R.id.edit_aceb_buno}, new String[] {"777002", "12"},
            R.id.edit_aceb_amount, R.id.btn_aceb_pay, "REGAS");
    private static final Payment LANDLINE = new Payment(R.id.landline, R.id.postpaid_spin, "MTNL Delhi",
            new int[] {R.id.postpaid_num, R.id.postpaid_act}, new String[] {"01122334455", "DL9"},
            R.id.postpaid_amt, R.id.postpaid, "MTNLDPH");
    /**
     * Used by the tests that run the same check on each screen in turn.
     */
    private static final Payment[] PAYMENTS = {MOBILE, POSTPAID, DTH, DATACARD, ELECTRIC, GAS, LANDLINE};

    private Activity screen(int button) throws Exception {
        dashboard.findViewById(button).performClick();
        return open(shadowOf(dashboard).getNextStartedActivity());
    }

    /** Opens the job's screen from the dashboard and fills it with that amount; no toast is left standing. */
    private Activity filled(Payment job, String amount) throws Exception {
        Activity screen = screen(job.button());
        if (job.spinner() != 0) {
            Spinner operators = screen.findViewById(job.spinner());
            for (int i = 0; i < operators.getCount(); i++) {
                // The match is exact, trailing spaces included, as in "TATA Sky "; if no item
                // matches, the spinner keeps its default choice and nothing fails here.
                if (operators.getItemAtPosition(i).toString().equals(job.choice())) {
                    operators.setSelection(i);
                }
            }
            shadowOf(Looper.getMainLooper()).idle(); // the screen's own selection toast comes now
        }
        for (int i = 0; i < job.fields().length; i++) {
            type(screen, job.fields()[i], job.texts()[i]);
        }
        type(screen, job.amount(), amount);
        // Clears earlier toasts, so the latest toast afterwards comes only from pressing pay, and
        // stays null until one is shown.
        ShadowToast.reset();
        return screen;
    }

    /** Pays 100; the gateway must answer SUCCESS for the job's operator code and number, and the debit must reach the retailer. */
    private void pays(Payment job) throws Exception {
        Activity screen = filled(job, "100");
        screen.findViewById(job.pay()).performClick();
        Intent back = started(screen);
        // For MOBILE the text must read "SUCCESS,<digits>,LOOP,9811111111,100"; Pattern.quote
        // keeps the + in the DTH and data card numbers from acting as a regex quantifier.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast()
                .matches("SUCCESS,\\d+," + job.operator() + "," + Pattern.quote(job.texts()[0]) + ",100"));
        assertEquals(RetailerDashBoard.class.getName(), back.getComponent().getClassName());
        open(back);
        // The dashboard is reopened so that it fetches the balance again: 1000 - 100 = 900.
        waitFor(() -> prefs().getInt("bal", 0) == 900);
    }

    @Test
    public void dashboardShowsBalance() {
        // The balance is shown as a decimal.
        assertEquals("1000.0", ((TextView) dashboard.findViewById(R.id.retailer_bal)).getText().toString());
    }

    @Test
    public void balanceScreenShowsBalance() throws Exception {
        Balance balance = (Balance) screen(R.id.balance);
        waitFor(() -> ((TextView) balance.findViewById(R.id.txtbal)).getText().toString().equals("1000.0"));
        balance.findViewById(R.id.Recharge).performClick();
        // The screen's Recharge button closes the balance screen.
        assertTrue(balance.isFinishing());
    }

    @Test
    public void mobileRecharge() throws Exception {
        pays(MOBILE);
    }

    @Test
    public void postpaidBill() throws Exception {
        pays(POSTPAID);
    }

    @Test
    public void dthRecharge() throws Exception {
        pays(DTH);
    }

    @Test
    public void dataCardRecharge() throws Exception {
        pays(DATACARD);
    }

    @Test
    public void electricityBill() throws Exception {
        pays(ELECTRIC);
    }

    @Test
    public void gasBill() throws Exception {
        pays(GAS);
    }

    @Test
    public void landlineBill() throws Exception {
        pays(LANDLINE);
    }

    @Test
    public void emptyAmountIsRefused() throws Exception {
        // The amount is checked on the phone, so the refusal is there at once with no request.
        Activity postpaid = filled(POSTPAID, "");
        postpaid.findViewById(R.id.postpaid).performClick();
        assertEquals("Please add amount", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(postpaid).getNextStartedActivity());
    }

    /** A mobile number typed into the amount field is no sum: every payment screen refuses it and stays. */
    @Test
    public void amountTooLargeIsRefusedOnEveryPaymentScreen() throws Exception {
        for (Payment job : PAYMENTS) {
            // 9811111111 is above the largest int, 2147483647; the toast text differs from screen
            // to screen, so only its presence is checked.
            Activity screen = filled(job, "9811111111");
            screen.findViewById(job.pay()).performClick();
            assertNotNull(job.operator(), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    @Test
    public void amountNotBelowBalanceIsRefused() throws Exception {
        // An amount equal to the whole balance of 1000 is refused; it must be below the balance.
        Activity recharge = filled(MOBILE, "1000");
        recharge.findViewById(R.id.recharge4).performClick();
        assertEquals("Balance is  low please add balance", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(recharge).getNextStartedActivity());
    }

    @Test
    public void gatewayFailureIsShownAndNothingDebited() throws Exception {
        // The number field is left empty and the amount is filled, so the gateway answers with the
        // missing field and no debit follows.
        Activity dth = screen(R.id.dthrecharge);
        type(dth, R.id.edtamount, "100");
        dth.findViewById(R.id.recharge4).performClick();
        waitFor(() -> "FAILURE,missing num".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(dth).getNextStartedActivity());
        RetailerDashBoard again = open(new Intent(dashboard, RetailerDashBoard.class));
        waitFor(() -> ((TextView) again.findViewById(R.id.retailer_bal)).length() > 0);
        assertEquals(1000, prefs().getInt("bal", 0));
    }

    /** With the network down, the dashboard and every payment screen put their progress away and say why. */
    @Test
    public void networkFailureIsShownOnEveryScreen() throws Exception {
        // The proxy properties still name the stopped server's port, so every request fails with a
        // java.net exception.
        backend.stop();
        ShadowToast.reset();
        open(new Intent(dashboard, RetailerDashBoard.class));
        failureShown();
        for (Payment job : PAYMENTS) {
            filled(job, "100").findViewById(job.pay()).performClick();
            failureShown();
        }
    }

    private static void failureShown() throws InterruptedException {
        // The latest dialog is the screen's progress dialog, which must have been shown and then
        // dismissed before the error toast appears.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("java.net."));
    }

    /** A debit the backend refuses after the gateway's SUCCESS is shown, and the screen stays. */
    @Test
    public void refusedDebitIsShownOnEveryPaymentScreen() throws Exception {
        // After this 900 is paid, the backend holds 100 while the stored balance still reads 1000,
        // so each later 900 passes the check on the phone and the gateway, and is then refused by
        // the backend's debit.
        Activity first = filled(MOBILE, "900");
        first.findViewById(R.id.recharge4).performClick();
        started(first); // 100 is left, while the balance on the phone still reads 1000
        for (Payment job : PAYMENTS) {
            Activity screen = filled(job, "900");
            screen.findViewById(job.pay()).performClick();
            // The backend writes the refusal's 0 as a bare number, and the screen shows that
            // answer text as it came.
            waitFor(() -> "{\"success\":0}".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    @Test
    public void lastTransactionsListTheMoveAndTheRecharge() throws Exception {
        pays(MOBILE);

        RetailorLastTransaction trans = (RetailorLastTransaction) screen(R.id.trans);
        ListView list = trans.findViewById(R.id.lstview);
        waitFor(() -> list.getAdapter() != null);
        // The backend lists moves newest first: the debit of 100, then the credit of 1000.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Amount:-\t100\t  Debit", list.getAdapter().getItem(0));
        assertEquals("Amount:-\t1000\t  Credit", list.getAdapter().getItem(1));
    }
}
