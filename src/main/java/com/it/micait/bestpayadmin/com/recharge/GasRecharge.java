/*
 * Lets a retailer pay a gas bill. The pay button checks the consumer and buno fields and a
 * digits-only amount, then compares the amount with the balance saved in the "bestpay"
 * preferences. If the balance is enough, it sends a GET to the gas recharge endpoint. When the
 * reply's first comma-separated field is SUCCESS, a second POST deducts the amount from the
 * retailer's account, and a success flag of 1 opens RetailerDashBoard. The spinner labels and
 * arrayList are parallel, so the selected position picks the operator code.
 */
package com.it.micait.bestpayadmin.com.recharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.it.micait.bestpayadmin.R;
import com.it.micait.bestpayadmin.RetailerDashBoard;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GasRecharge extends AppCompatActivity {
    Button btn_aceb_fbill;
    Button btn_aceb_pay;
    EditText edit_aceb_consumer;
    EditText edit_aceb_amount;
    EditText edit_aceb_buno;
    /**
     * Operator codes sent as op. Index i matches the i-th spinner label, so both lists must keep
     * the same order and length.
     */
    ArrayList arrayList;

    /**
     * consumer, buno and amt are overwritten from the fields on each button press and read only
     * inside that press's handler.
     */
    String consumer;
    String buno;
    String amt;
    Spinner spinner;
    ImageView imgImageView;
    /**
     * Shown only while the recharge GET is in flight. Both of that request's callbacks dismiss it.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the electric bill layout, so the gas spinner is made visible and the image is
        // hidden just below.
        setContentView(R.layout.activity_electric_bill);
        spinner = (Spinner) findViewById(R.id.postpaid_gas);
        spinner.setVisibility(View.VISIBLE);
        imgImageView = (ImageView) findViewById(R.id.imgview);
        imgImageView.setVisibility(View.GONE);
        edit_aceb_consumer = (EditText) findViewById(R.id.edit_aceb_consumer);
        edit_aceb_amount = (EditText) findViewById(R.id.edit_aceb_amount);
        edit_aceb_buno = (EditText) findViewById(R.id.edit_aceb_buno);

        btn_aceb_fbill = (Button) findViewById(R.id.btn_aceb_fbill);
        btn_aceb_pay = (Button) findViewById(R.id.btn_aceb_pay);
        progressDialog=new ProgressDialog(this);
        // Enables the up arrow that onOptionsItemSelected handles by closing the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        List list = new ArrayList();
        list.add("Mahanagar");
        list.add("Reliance Energy GAS");

        arrayList = new ArrayList();
        arrayList.add("MNGAS");
        arrayList.add("REGAS");

        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, list);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
        btn_aceb_fbill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both text fields must be non-empty. When they are, their text is only copied
                // into consumer and buno; this button sends nothing.
                if (!TextUtils.isEmpty(edit_aceb_consumer.getText().toString()) && !TextUtils.isEmpty(edit_aceb_buno.getText().toString())) {

                    consumer=edit_aceb_consumer.getText().toString();
                    buno=edit_aceb_buno.getText().toString();


                } else {
                    Toast.makeText(GasRecharge.this, "All above fields compulsary!", Toast.LENGTH_SHORT).show();
                }

            }
        });

        btn_aceb_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // matches needs the whole text to be 1 to 9 digits, so "", "12a" and "-5" fail.
                // Nine digits cap the value at 999999999, below Integer.MAX_VALUE 2147483647, so
                // the parseInt below cannot overflow.
                if (edit_aceb_amount.getText().toString().matches("\\d{1,9}") && !TextUtils.isEmpty(edit_aceb_consumer.getText().toString()) && !TextUtils.isEmpty(edit_aceb_buno.getText().toString()))
                {

                    // rid, did and bal come from the private "bestpay" preferences. A missing bal
                    // reads as 0, which fails the balance check for every amount the regex allows.
                    SharedPreferences sharedPreferences = getSharedPreferences("bestpay", Context.MODE_PRIVATE);
                    final String rid = sharedPreferences.getString("rid", "");
                    final String did = sharedPreferences.getString("did", "");
                    final int bal = sharedPreferences.getInt("bal", 0);

                    consumer=edit_aceb_consumer.getText().toString();
                    buno=edit_aceb_buno.getText().toString();
                    amt=edit_aceb_amount.getText().toString();


                    final int amount = Integer.parseInt(amt);
                    // The spinner position indexes arrayList: position 1, "Reliance Energy GAS",
                    // yields REGAS.
                    String opst = arrayList.get(spinner.getSelectedItemPosition()).toString();
                    // nextInt(Integer.MAX_VALUE - 20) returns 0 to 2147483626, so txnnum runs from
                    // 20 to 2147483646 and the addition never overflows.
                    int txnnum = 20 + (new Random()).nextInt(Integer.MAX_VALUE - 20);
                    // Consumer and buno are URL-encoded because they are free text. op is a fixed
                    // code and amt is digits only, so they are appended as they are.
                    String api = "http://www.recharge-host.example/mapi/setgasrecharge.php?op=" + opst + "&num=" + Uri.encode(consumer) + "&amt=" + amt + "&txn=" + String.valueOf(txnnum)+"&bu="+Uri.encode(buno);
                    // The comparison is strictly greater: with bal 500, an amount of 500 gets the
                    // low-balance toast, while 499 goes through.
                    if (bal>amount)
                    {
                        progressDialog.show();
                        AndroidNetworking.get(api).setPriority(Priority.IMMEDIATE).build().getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response)
                            {
                                // Dismissed first, so the dialog is gone before any toast or the
                                // deduction request, which runs without a dialog.
                                progressDialog.dismiss();
                                // Only the text before the first comma is compared. "SUCCESS,123"
                                // counts as success, and a reply with no comma is compared whole.
                                String[] st = response.split(",");
                                if (st[0].equals("SUCCESS"))
                                {
                                    Toast.makeText(GasRecharge.this, ""+response, Toast.LENGTH_SHORT).show();
                                    // deduct the recharged amount from the retailer's balance
                                    AndroidNetworking.post("http://www.recharge-host.example/account/retailor_account_minus.php")
                                            .addBodyParameter("did", did)
                                            .addBodyParameter("rid", rid)
                                            .addBodyParameter("BalAmount", String.valueOf(amount)).setPriority(Priority.IMMEDIATE).build().getAsJSONObject(new JSONObjectRequestListener() {
                                        @Override
                                        public void onResponse(JSONObject response)
                                        {
                                            try {
                                                // Inside this listener, response is the JSON object
                                                // and shadows the recharge reply string. getInt
                                                // throws JSONException when success is absent or not
                                                // convertible to an int; the catch then toasts the
                                                // whole JSON.
                                                if (response.getInt("success") == 1) {
                                                    // Only a success value of 1 moves on to
                                                    // RetailerDashBoard; this activity itself is not
                                                    // finished.
                                                    Intent i=new Intent(GasRecharge.this,RetailerDashBoard.class);
                                                    startActivity(i);
                                                }
                                                else {
                                                    Toast.makeText(GasRecharge.this, ""+response, Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                Toast.makeText(GasRecharge.this, ""+response, Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onError(ANError anError) {
                                            // Reached when the deduction request fails. By this
                                            // point the recharge already answered SUCCESS.
                                            Toast.makeText(GasRecharge.this, ""+anError.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                else
                                {
                                    Toast.makeText(GasRecharge.this, ""+response, Toast.LENGTH_SHORT).show();
                                }
                                // Runs after either branch, so the recharge reply is toasted a
                                // second time in both the success and the failure case.
                                Toast.makeText(GasRecharge.this, ""+response, Toast.LENGTH_SHORT).show();

                            }

                            @Override
                            public void onError(ANError anError) {
                                // A failed recharge GET closes the dialog and shows the library's
                                // error message; no deduction is attempted.
                                progressDialog.dismiss();
                                Toast.makeText(GasRecharge.this, ""+anError.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    else {
                        Toast.makeText(GasRecharge.this, "Balance "+" low", Toast.LENGTH_SHORT).show();
                    }
                }
            else
                {
                    // Shown when the amount is not 1 to 9 digits or when either text field is
                    // empty.
                    Toast.makeText(GasRecharge.this, "All above fields compulsary!", Toast.LENGTH_SHORT).show();
                }
        }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate, and it closes this screen. true
        // is returned for every item, so all menu clicks count as handled.
        if (item.getItemId()==android.R.id.home) {
            finish();

        }
        return true;
    }
}
