/*
 * Runs a postpaid bill payment. onCreate fills the operator spinner with display names and keeps a
 * parallel list of operator codes in the same order. postpaid then reads the amount, number and
 * account fields, plus the retailer ids and balance from the "bestpay" shared preferences. If the
 * stored balance exceeds the amount, it sends a GET request carrying a random transaction number.
 * When the reply's first comma-separated field is SUCCESS, it posts a debit of the same amount and
 * opens the retailer dashboard once that reply reports success 1.
 */
package com.it.micait.bestpaydist.com.recharge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.it.micait.bestpaydist.R;
import com.it.micait.bestpayadmin.RetailerDashBoard;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Postpaid extends AppCompatActivity {
    Spinner dropdowspinner;
    /**
     * Operator codes sent to the server, read by the spinner's selected position in postpaid, so
     * its length and order must match the name list built in onCreate.
     */
    ArrayList arrayList;
    /**
     * Amount, mobile number and account fields; the amount must parse as an int or postpaid falls
     * into its catch.
     */
    EditText edtamt,edtnum, edtct;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postpaid);

             dropdowspinner=(Spinner)findViewById(R.id.postpaid_spin);
       // Created without a message; it is shown before the payment request and dismissed in both
       // of that request's callbacks.
       progressDialog=new ProgressDialog(Postpaid.this);
           List li=new ArrayList();
        li.add("Jio");
        li.add("Airtel ");
        li.add("BSNL ");
        li.add("Idea ");
        li.add("Loop");
        li.add("Reliance ");
        li.add("Reliance");
        li.add("TATA CDMA");
        li.add("TATA GSM");
        li.add("Vodafone");
        // Enables the up arrow, which onOptionsItemSelected handles by finishing this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Operator codes, in the same order as the names shown in the spinner
          arrayList=new ArrayList();
        arrayList.add("JIOPOST");
        arrayList.add("AIRTELPOST");
        arrayList.add("BSNLPOST");
        arrayList.add("IDEAPOST");
        arrayList.add("LOOPPOST");
        arrayList.add("RELIANCECPOST");
        arrayList.add("RELIANCEGPOST");
        arrayList.add("TATACPOST");
        arrayList.add("TATAGPOST");
        arrayList.add("VODAFONEPOST");

        edtamt=(EditText)findViewById(R.id.postpaid_amt);
        edtnum=(EditText)findViewById(R.id.postpaid_num);
        edtct=(EditText)findViewById(R.id.postpaid_act);
        ArrayAdapter adapter=new ArrayAdapter(this,android.R.layout.simple_spinner_item,li);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dropdowspinner.setAdapter(adapter);
        // The listener only echoes the chosen name; postpaid reads the selection itself through
        // getSelectedItemPosition.
        dropdowspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String name=adapterView.getItemAtPosition(i).toString();
                Toast.makeText(Postpaid.this,"Select operator"+ name,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
    /**
     * Every step sits in one try, so any exception, such as parseInt failing on an empty or
     * non-numeric amount, ends in the catch's "Please add amount" toast before any request is
     * sent. The debit request is started only from inside the payment callback, so an account is
     * debited only after a payment reply beginning with SUCCESS.
     */
    public void postpaid(View view){
        try {


            SharedPreferences sp = getSharedPreferences("bestpay", Context.MODE_PRIVATE);
            final String rid = sp.getString("rid", "");
            final String did = sp.getString("did", "");
            // Balance is stored as an int under "bal"; when it is absent the default of 0 fails
            // the balance check for any amount of zero or more.
            final int balance = sp.getInt("bal", 0);
            final int amt = Integer.parseInt(edtamt.getText().toString());
            String num = edtnum.getText().toString();
            String act = edtct.getText().toString();
            // The spinner position indexes the code list, so choosing the third name sends the
            // third code.
            String name = arrayList.get(dropdowspinner.getSelectedItemPosition()).toString();

            Random random = new Random();
            // nextInt(MAX_VALUE - 20) yields 0 to MAX_VALUE - 21, and adding 20 gives 20 to
            // MAX_VALUE - 1, so the result never overflows.
            int txn = random.nextInt(Integer.MAX_VALUE - 20) + 20;
            if (edtamt.getText().toString().isEmpty() || edtamt.getText().toString() == null) {
                Toast.makeText(Postpaid.this, "Please add amount", Toast.LENGTH_SHORT).show();


            } else {
                // Number and account are URL-encoded because they are user text; the operator code
                // and the parsed int amount go in as they are.
                String URL = "http://www.rechargeapi.example/mapi/setpostpaid.php?op=" + name + "&num=" + URLEncoder.encode(num, "UTF-8") + "&act=" + URLEncoder.encode(act, "UTF-8") + "&amt=" + amt + "&txn=" + String.valueOf(txn);
                // Strictly greater: with a balance of 500, an amount of 500 is refused and 499
                // goes ahead.
                if (balance > amt) {
                    progressDialog.show();


                    AndroidNetworking.get(URL)
                            .setPriority(Priority.IMMEDIATE)
                            .build()
                            .getAsString(new StringRequestListener() {
                                @Override
                                public void onResponse(String response) {
                                    progressDialog.dismiss();
                                    // Only the text before the first comma is compared, so
                                    // "SUCCESS,ref" counts as success; an empty reply splits to
                                    // one empty string and takes the else branch.
                                    String set = response.split(",")[0];
                                    if (set.equals("SUCCESS")) {
                                        Toast.makeText(Postpaid.this, "" + response, Toast.LENGTH_SHORT).show();
                                        // Debit the retailer's account after a successful payment
                                        AndroidNetworking.post("http://www.rechargeapi.example/accounts/retailor_account_minus.php")
                                                .addBodyParameter("did", did)
                                                .addBodyParameter("rid", rid)
                                                .addBodyParameter("BalAmount", String.valueOf(amt))
                                                .setPriority(Priority.IMMEDIATE)
                                                .build()
                                                .getAsJSONObject(new JSONObjectRequestListener() {
                                                    @Override
                                                    public void onResponse(JSONObject response) {
                                                        try {
                                                            // getInt throws JSONException if "success" is
                                                            // missing or not numeric, which the catch below
                                                            // turns into a toast of the raw reply.
                                                            int success = response.getInt("success");
                                                            if (success == 1) {
                                                                // Only a success value of 1 leads to the dashboard;
                                                                // any other value just shows the reply.
                                                                Intent intent = new Intent(Postpaid.this, RetailerDashBoard.class);
                                                                startActivity(intent);

                                                            } else {
                                                                Toast.makeText(Postpaid.this, "" + response, Toast.LENGTH_SHORT).show();
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                            Toast.makeText(Postpaid.this, "" + response, Toast.LENGTH_SHORT).show();
                                                        }

                                                    }

                                                    @Override
                                                    public void onError(ANError anError) {
                                                        // The progress dialog was already dismissed in the
                                                        // outer callback, so this only reports the error.
                                                        Toast.makeText(Postpaid.this, "" + anError.getMessage(), Toast.LENGTH_SHORT).show();

                                                    }
                                                });


                                    } else {
                                        Toast.makeText(Postpaid.this, "" + response, Toast.LENGTH_SHORT).show();

                                    }


                                    Toast.makeText(Postpaid.this, "" + response, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(ANError anError) {
                                    // Dismissed before the toast so a failed request does not
                                    // leave the dialog on screen.
                                    progressDialog.dismiss();
                                    Toast.makeText(Postpaid.this, anError.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });


                } else {

                    Toast.makeText(Postpaid.this, "balance is low", Toast.LENGTH_SHORT).show();

                }


            }
        }

        catch (Exception e) {

            Toast.makeText(Postpaid.this, "Please add amount", Toast.LENGTH_SHORT).show();

        }



    }
@Override
public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so all menu events are consumed here, while only the up
        // arrow closes the activity.
        int id=item.getItemId();
        switch (id){
        case android.R.id.home:
        finish();
        break;
        }
        return true;
        }
        }
