/*
 * Pays a landline bill from the retailer's wallet. A spinner picks an operator label whose code,
 * at the same position in arrayList, becomes the op parameter. postpaid reads the form, checks the
 * cached balance and sends the bill GET. A reply starting with SUCCESS triggers the wallet
 * deduction POST, and a JSON success of 1 opens RetailerDashBoard. There is no separate fetch step
 * and no pattern check on the amount; bad numbers are caught by a catch-all instead.
 */
package com.it.micait.bestpaydist.com.recharge;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Landline extends AppCompatActivity {

    EditText edtnum, edtct, edtamt;
    ProgressDialog progressDialog;
    Spinner dropdowspinner;

     /**
      * Operator codes in the same order as the four labels, so getSelectedItemPosition indexes
      * both lists.
      */
     ArrayList arrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postpaid);
        dropdowspinner= (Spinner) findViewById(R.id.postpaid_spin);
        List<String>categories = new ArrayList<String>();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Spinner Drop down elements
        categories.add("Airtel ");
        categories.add("BSNL ");
        categories.add("MTNL Delhi");
        categories.add("MTNL Landline");

        arrayList = new ArrayList();
        arrayList.add("AIRTELPH");
        arrayList.add("BSNLPH");
        arrayList.add("MTNLDPH");
        arrayList.add("MTNLPH");

        edtamt = (EditText) findViewById(R.id.postpaid_amt);
        edtnum = (EditText) findViewById(R.id.postpaid_num);
        edtct = (EditText) findViewById(R.id.postpaid_act);

        progressDialog = new ProgressDialog(this);

       ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dropdowspinner.setAdapter(dataAdapter);


        //to get value from spinner
        dropdowspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Only announces the chosen label; the label is appended to "Select operator"
                // without a space, and postpaid reads the selection again by position instead of
                // using this value.
                String gg = parent.getItemAtPosition(position).toString();
                Toast.makeText(Landline.this,"Select operator"+gg,Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });





    }


    /**
     * Takes a View, the signature a layout's onClick handler needs; nothing in this class calls
     * it. The try covers only the synchronous part, so exceptions thrown later inside the network
     * callbacks are not caught by it.
     */
    public void postpaid (View view)
    {

        try {
            SharedPreferences sharedPreferences = getSharedPreferences("bestpay", MODE_PRIVATE);
            final String rid = sharedPreferences.getString("rid", "");
            final String did = sharedPreferences.getString("did", "");
            final int balance = sharedPreferences.getInt("bal", 0);
            String amountt = edtamt.getText().toString();

            // Only emptiness is checked; text such as "12a", or a number beyond int range such as
            // "3000000000", makes parseInt throw NumberFormatException, which the outer catch
            // reports with the same amount message.
            if (amountt == null || amountt.isEmpty()) {
                Toast.makeText(this, "please enter  amount", Toast.LENGTH_SHORT).show();
            } else {
                // Parsing normalises the input, so "007" becomes 7 and the URL carries amt=7.
                final int amount = Integer.parseInt(edtamt.getText().toString());
                //spinner get operator no
                final String num = edtnum.getText().toString();
                final String act = edtct.getText().toString();
                final String op = arrayList.get(dropdowspinner.getSelectedItemPosition()).toString();

                Random rand = new Random();
                // Transaction id from 20 to Integer.MAX_VALUE - 1; a draw of 3 gives txn 23.
                int n = rand.nextInt(Integer.MAX_VALUE - 20);
                n += 20;
                String url = "http://www.recharge-api.example/mapi/setpostLandline.php?op=" + op + "&num=" + Uri.encode(num) + "&act=" + Uri.encode(act) + "&amt=" + amount + "&txn=" + String.valueOf(n);
                // Strict comparison: a balance of 200 rejects an amount of 200, and a missing bal
                // of 0 rejects everything, including an amount of 0.
                if (balance > amount) {
                    progressDialog.show();
                    AndroidNetworking.get(url).setPriority(Priority.IMMEDIATE).build().getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {

                            progressDialog.dismiss();
                            // Success means the text before the first comma is exactly "SUCCESS";
                            // split on an empty reply still returns one element.
                            String[] separated = response.split(",");
                            String one = separated[0];
                            if (one.equals("SUCCESS")) {
                                Toast.makeText(Landline.this, "" + response, Toast.LENGTH_SHORT).show();
                                // The deduction is chained inside the success branch, so the
                                // wallet is debited only after the bill request reports SUCCESS,
                                // and only by the parsed amount.
                                AndroidNetworking.post("http://www.recharge-api.example/wallet/retailor_account_minus.php")
                                        .addBodyParameter("did", did)
                                        .addBodyParameter("rid", rid)
                                        .addBodyParameter("BalAmount", String.valueOf(amount)).setPriority(Priority.IMMEDIATE).build().getAsJSONObject(new JSONObjectRequestListener() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            // The dashboard opens on top of this screen, which is
                                            // not finished and remains on the back stack.
                                            if (response.getInt("success") == 1) {
                                                Intent intent = new Intent(Landline.this, RetailerDashBoard.class);
                                                startActivity(intent);

                                            } else {
                                                Toast.makeText(Landline.this, "" + response, Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(Landline.this, "" + response, Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onError(ANError anError) {
                                        // A failed deduction is only shown as a message; nothing
                                        // here reverses the bill payment already reported as
                                        // SUCCESS.
                                        Toast.makeText(Landline.this, "" + anError.getMessage(), Toast.LENGTH_SHORT).show();
                                    }


                                });
                            } else {
                                Toast.makeText(Landline.this, "" + response, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            progressDialog.dismiss();
                            Toast.makeText(Landline.this, "" + anError.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });


                } else {
                    Toast.makeText(this, "balance low", Toast.LENGTH_SHORT).show();
                }
            }
        }catch (Exception e)
        {
            // Any exception raised before the requests are queued, not only a bad number, ends up
            // with this amount message.
            Toast.makeText(this, "please enter  amount", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Up navigation finishes the screen; returning true marks every menu item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        if(id==android.R.id.home)
        {
            finish();
        }
        return true;
    }
}
