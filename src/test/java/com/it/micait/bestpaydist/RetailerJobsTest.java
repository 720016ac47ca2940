package com.it.micait.bestpaydist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.it.micait.bestpayadmin.RetailerDashBoard;
import com.it.micait.bestpayadmin.RetailorLastTransaction;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RetailerJobsTest extends BackendTestBase {

    RetailerDashBoard dashboard;

    /** The seeded retailer, with 1000 moved to it, on its dashboard. */
    @Before
    public void retailerWithBalance() throws Exception {
        moveToRetailer("1000");
        dashboard = open(logIn(RETAILER, "ret123"));
        waitFor(() -> prefs().getInt("bal", 0) == 1000);
    }

    private Activity screen(int button) throws Exception {
        dashboard.findViewById(button).performClick();
        return open(shadowOf(dashboard).getNextStartedActivity());
    }

    private static void choose(Activity screen, int spinner, String item) {
        Spinner operators = screen.findViewById(spinner);
        for (int i = 0; i < operators.getCount(); i++) {
            if (operators.getItemAtPosition(i).toString().equals(item)) {
                operators.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle(); // the screen's own selection toast comes now
    }

    /** Pays 100; the gateway must answer SUCCESS for that operator code and number, and the debit must reach the retailer. */
    private static void pays(Activity screen, int pay, String operator, String number) throws Exception {
        screen.findViewById(pay).performClick();
        Intent back = started(screen);
        assertTrue(ShadowToast.getTextOfLatestToast(),
                ShadowToast.getTextOfLatestToast().matches("SUCCESS,\\d+," + operator + "," + number + ",100"));
        assertEquals(RetailerDashBoard.class.getName(), back.getComponent().getClassName());
        open(back);
        waitFor(() -> prefs().getInt("bal", 0) == 900);
    }

    @Test
    public void dashboardShowsBalance() {
        assertEquals("1000.0", ((TextView) dashboard.findViewById(R.id.retailer_bal)).getText().toString());
    }

    @Test
    public void balanceScreenShowsBalance() throws Exception {
        Balance balance = (Balance) screen(R.id.balance);
        waitFor(() -> ((TextView) balance.findViewById(R.id.txtbal)).getText().toString().equals("1000.0"));
        balance.findViewById(R.id.Recharge).performClick();
        assertTrue(balance.isFinishing());
    }

    @Test
    public void mobileRecharge() throws Exception {
        Activity recharge = screen(R.id.recharge);
        choose(recharge, R.id.operator_name, "Loop Mobile");
        type(recharge, R.id.edtmob, "9811111111");
        type(recharge, R.id.edtamount, "100");
        pays(recharge, R.id.recharge4, "LOOP", "9811111111");
    }

    @Test
    public void postpaidBill() throws Exception {
        Activity postpaid = screen(R.id.Postpaid);
        choose(postpaid, R.id.postpaid_spin, "Vodafone");
        type(postpaid, R.id.postpaid_num, "9822222222");
        type(postpaid, R.id.postpaid_act, "AC42");
        type(postpaid, R.id.postpaid_amt, "100");
        pays(postpaid, R.id.postpaid, "VODAFONEPOST", "9822222222");
    }

    @Test
    public void dthRecharge() throws Exception {
        Activity dth = screen(R.id.dthrecharge);
        choose(dth, R.id.operator_name, "TATA Sky ");
        type(dth, R.id.edtmob, "1234567890");
        type(dth, R.id.edtamount, "100");
        pays(dth, R.id.recharge4, "TATASKY", "1234567890");
    }

    @Test
    public void dataCardRecharge() throws Exception {
        Activity datacard = screen(R.id.datacard);
        choose(datacard, R.id.operator_name, "TATA Data card  ");
        type(datacard, R.id.edtmob, "9833333333");
        type(datacard, R.id.edtamount, "100");
        pays(datacard, R.id.recharge4, "TATADATA", "9833333333");
    }

    @Test
    public void electricityBill() throws Exception {
        Activity electric = screen(R.id.electric);
        type(electric, R.id.edit_aceb_consumer, "555001");
        type(electric, R.id.edit_aceb_buno, "4620");
        type(electric, R.id.edit_aceb_amount, "100");
        pays(electric, R.id.btn_aceb_pay, "MSEBELC", "555001");
    }

    @Test
    public void gasBill() throws Exception {
        Activity gas = screen(R.id.gas);
        choose(gas, R.id.postpaid_gas, "Reliance Energy GAS");
        type(gas, R.id.edit_aceb_consumer, "777002");
        type(gas, R.id.edit_aceb_buno, "12");
        type(gas, R.id.edit_aceb_amount, "100");
        pays(gas, R.id.btn_aceb_pay, "REGAS", "777002");
    }

    @Test
    public void landlineBill() throws Exception {
        Activity landline = screen(R.id.landline);
        choose(landline, R.id.postpaid_spin, "MTNL Delhi");
        type(landline, R.id.postpaid_num, "01122334455");
        type(landline, R.id.postpaid_act, "DL9");
        type(landline, R.id.postpaid_amt, "100");
        pays(landline, R.id.postpaid, "MTNLDPH", "01122334455");
    }

    @Test
    public void emptyAmountIsRefused() throws Exception {
        Activity postpaid = screen(R.id.Postpaid);
        type(postpaid, R.id.postpaid_num, "9822222222");
        postpaid.findViewById(R.id.postpaid).performClick();
        assertEquals("Please add amount", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(postpaid).getNextStartedActivity());
    }

    @Test
    public void amountNotBelowBalanceIsRefused() throws Exception {
        Activity recharge = screen(R.id.recharge);
        type(recharge, R.id.edtmob, "9811111111");
        type(recharge, R.id.edtamount, "1000");
        recharge.findViewById(R.id.recharge4).performClick();
        assertEquals("Balance is  low please add balance", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(recharge).getNextStartedActivity());
    }

    @Test
    public void gatewayFailureIsShownAndNothingDebited() throws Exception {
        Activity dth = screen(R.id.dthrecharge);
        type(dth, R.id.edtamount, "100");
        dth.findViewById(R.id.recharge4).performClick();
        waitFor(() -> "FAILURE,missing num".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(dth).getNextStartedActivity());
        RetailerDashBoard again = open(new Intent(dashboard, RetailerDashBoard.class));
        waitFor(() -> ((TextView) again.findViewById(R.id.retailer_bal)).length() > 0);
        assertEquals(1000, prefs().getInt("bal", 0));
    }

    @Test
    public void lastTransactionsListTheMoveAndTheRecharge() throws Exception {
        Activity recharge = screen(R.id.recharge);
        type(recharge, R.id.edtmob, "9811111111");
        type(recharge, R.id.edtamount, "100");
        pays(recharge, R.id.recharge4, "JIO", "9811111111");

        RetailorLastTransaction trans = (RetailorLastTransaction) screen(R.id.trans);
        ListView list = trans.findViewById(R.id.lstview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Amount:-\t100\t  Debit", list.getAdapter().getItem(0));
        assertEquals("Amount:-\t1000\t  Credit", list.getAdapter().getItem(1));
    }
}
