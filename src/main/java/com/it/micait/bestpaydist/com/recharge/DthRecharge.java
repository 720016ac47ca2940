/*
 * Sends a DTH recharge for one of six operators, then debits the retailer's account on the app
 * server. The spinner labels and the arrayList codes share indexes, so the selected position picks
 * the code sent. The layout's click handler recharge4 reads the ids and cached balance from
 * preferences, parses the amount, and calls the recharge endpoint. Only a reply whose first comma
 * field is SUCCESS triggers the debit post, and a debit reply with success 1 opens
 * RetailerDashBoard. Any exception while preparing the request shows an enter-amount toast.
 */
package com.it.micait.bestpaydist.com.recharge;

import android.app.ProgressDialog;
import android.content.Context;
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

public class DthRecharge extends AppCompatActivity {
    Spinner spinner;
    ProgressDialog progressDialog;
    /**
     * Holds the operator codes, parallel to the six spinner labels. For example, index 0, "Airtel
     * digital TV ", sends AIRTELDTH.
     */
    ArrayList arrayList;
    EditText edtamt ;
    EditText edtnum ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        spinner = (Spinner) findViewById(R.id.operator_name);
        // Spinner Drop down elements
        List<String> categories = new ArrayList<String>();
        categories.add("Airtel digital TV ");
        categories.add("Reliance Big TV ");
        categories.add("Dish TV ");
        categories.add("Sun Direct TV");
        categories.add("TATA Sky ");
        categories.add("Videocon D2H");
        arrayList = new ArrayList();
        arrayList.add("AIRTELDTH");
        // This call sits between the code additions but does not touch the list, so the codes stay
        // aligned with categories.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        arrayList.add("BIGTV");
        arrayList.add("DISHTV");
        arrayList.add("SUNDIRECT");
        arrayList.add("TATASKY");
        arrayList.add("VIDEOCONDTH");
        progressDialog = new ProgressDialog(this);
        edtamt = findViewById(R.id.edtamount);
        edtnum = findViewById(R.id.edtmob);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String item = parent.getItemAtPosition(position).toString();
                Toast.makeText(DthRecharge.this, "opertor selected" + item, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    public void recharge4(View view) {
        // The try spans the whole method, so any exception while reading inputs or building the
        // request, not only a bad number, ends in the "Please enter amount" toast.
        try {

        SharedPreferences preferences = getSharedPreferences("bestpay", Context.MODE_PRIVATE);
        String retailorid = preferences.getString("rid", "");
        String distributorid = preferences.getString("did", "");
        // A missing "bal" reads as 0, which makes the balance check below refuse every
        // non-negative amount.
        int bal = preferences.getInt("bal",0);
        final String amt = edtamt.getText().toString() ;
        // The amount is parsed before any check. Empty or non-numeric text such as "12a" throws
        // NumberFormatException and skips to the catch. Text beyond int range, such as
        // "3000000000", also throws.
        final int amount = Integer.parseInt(edtamt.getText().toString());
        final String mobileno = edtnum.getText().toString();
        String operator = arrayList.get(spinner.getSelectedItemPosition()).toString();
        Random random = new Random();
        // nextInt(MAX_VALUE - 20) plus 20 places the transaction id between 20 and MAX_VALUE - 1,
        // chosen at random without a repeat check.
        int id = random.nextInt(Integer.MAX_VALUE - 20) + 20;

        // Only the number is URL-encoded; the operator code and the numeric amount and id are put
        // in as they are.
        String url = "http://www.recharge-api.example/mapi/setdth.php?op=" + operator+ "&num=" + Uri.encode(mobileno) + "&amt=" + amount + "&txn=" + String.valueOf(id);
            // amt has already parsed as an int by this point, so this check passes for any amount
            // that gets this far.
            if(amt != null && ! amt.isEmpty()) {
                // The comparison is strict: with a cached "bal" of 250, 249 passes and 250 shows
                // the low-balance toast.
                if(bal > amount) {

        progressDialog.show();

        AndroidNetworking.get(url).setPriority(Priority.IMMEDIATE).build().getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // The reply is comma-separated text, and only its first field decides success; any
                // other reply is shown raw.
                String[] arr = response.split(",");

                if(arr[0].equals("SUCCESS"))
                {

                    Toast.makeText(DthRecharge.this, ""+response, Toast.LENGTH_SHORT).show();

                    // The debit posts the same amount only after the operator reports SUCCESS. Its
                    // failure does not undo the recharge and is only shown as a toast.
                    AndroidNetworking.post("http://www.recharge-api.example/app/retailor_account_minus.php")
                    .addBodyParameter("did" , distributorid)
                    .addBodyParameter("rid", retailorid )
                    .addBodyParameter("BalAmount" , String.valueOf(amount) )
                            .setPriority(Priority.IMMEDIATE)
                            .build().getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                // success must be the int 1. A missing key throws JSONException,
                                // and the catch shows the raw reply.
                                if(response.getInt("success") == 1)
                                {
                                    Intent intent = new Intent(DthRecharge.this, RetailerDashBoard.class);
                                    // The dashboard is started on top of this screen; this
                                    // activity is not finished.
                                    startActivity(intent);
                                }
                                else
                                {
                                    Toast.makeText(DthRecharge.this, ""+response, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(DthRecharge.this, ""+response, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Toast.makeText(DthRecharge.this, ""+anError.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }else
                {
                    Toast.makeText(DthRecharge.this, ""+response, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(ANError anError) {
                // The dialog is dismissed here as well as on success, so it does not stay up after
                // a network failure.
                progressDialog.dismiss();
                Toast.makeText(DthRecharge.this, ""+anError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
                }else {
                    Toast.makeText(DthRecharge.this, "Balance is  low please add balance", Toast.LENGTH_SHORT).show();
                }
            }else
            {
                Toast.makeText(this, "Please enter amount", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
                Toast.makeText(this, "Please enter amount", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen. Returning true reports every item, including any others,
        // as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
