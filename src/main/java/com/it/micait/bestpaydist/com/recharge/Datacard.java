/*
 * Sends a data-card recharge for the chosen operator, number and amount, then debits the
 * retailer's account on the app server. The spinner shows display names, while arrayList holds the
 * operator codes at the same indexes, so the selected position picks the code sent. The layout's
 * click handler recharge4 checks the amount against the cached balance and calls the recharge
 * endpoint. Only when that reply starts with SUCCESS does it post the debit, and a debit reply
 * with success 1 opens RetailerDashBoard. Failures at either step are shown as toasts.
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

public class Datacard extends AppCompatActivity {
    Spinner spinner;
    /**
     * Holds the operator codes, parallel to the spinner labels. For example, position 1 shows
     * "Reliance Data card " and sends RELAINCEDATA.
     */
    ArrayList arrayList;
    /**
     * One dialog is reused across taps. It is shown before the recharge call and dismissed in both
     * of that call's callbacks; it is not shown during the debit.
     */
    ProgressDialog progressDialog;
    EditText edtamt ;
EditText edtnum ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as DthRecharge, so the field ids below match that screen.
        setContentView(R.layout.activity_recharge);
        spinner = (Spinner) findViewById(R.id.operator_name);

        List<String> categories = new ArrayList<String>();
        categories.add("MTS Data card");
        categories.add("Reliance Data card ");
        categories.add("TATA Data card  ");

        arrayList = new ArrayList();
        arrayList.add("MTSDATA");
        arrayList.add("RELAINCEDATA");
        arrayList.add("TATADATA");

        progressDialog = new ProgressDialog(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
                // Selecting an item only shows a toast; recharge4 reads the code again from the
                // spinner position when it runs.
                Toast.makeText(Datacard.this, "Select operator" +  item, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    public void recharge4(View view) {

        SharedPreferences preferences = getSharedPreferences("bestpay", Context.MODE_PRIVATE);
        // Both ids and the balance come from the "bestpay" preferences. Missing ids become empty
        // strings, and a missing "bal" becomes 0, which fails the balance check for every amount.
        String retailorid = preferences.getString("rid", "");
        String distributorid = preferences.getString("did", "");
        int bal = preferences.getInt("bal",0);

        final String amt = edtamt.getText().toString();
      // Invalid text maps to 0 so the URL below can be built without throwing; the request is
      // still sent only after the same regex passes further down.
      final int amount = !amt.matches("\\d{1,9}") ? 0 : Integer.parseInt(amt);

       final  String mobileno = edtnum.getText().toString();
        final String operator = arrayList.get(spinner.getSelectedItemPosition()).toString();

        Random random = new Random();
        // nextInt(MAX_VALUE - 20) returns 0 to MAX_VALUE - 21, so the transaction id falls between
        // 20 and MAX_VALUE - 1. It is random and is not checked for repeats.
        int id = random.nextInt(Integer.MAX_VALUE - 20) + 20;

       // Only the number is URL-encoded; the operator codes are fixed letters, and the amount and
       // id are digits.
       final  String url = "http://www.recharge-api.example/mapi/setdatacard.php?op=" + operator + "&num=" + Uri.encode(mobileno) + "&amt=" + amount + "&txn=" + String.valueOf(id);
        if(amt != null && amt.matches("\\d{1,9}"))
        {
// The comparison is strict: with a cached balance of 100, an amount of 100 is refused.
if(bal > amount) {

    progressDialog.show();
    AndroidNetworking.get(url).setPriority(Priority.IMMEDIATE).build().getAsString(new StringRequestListener() {
        @Override
        public void onResponse(String response) {
            progressDialog.dismiss();
            // The reply is read as comma-separated text, and only its first field is checked. A
            // reply starting "SUCCESS," proceeds; anything else is shown raw.
            String[] arr = response.split(",");

            if (arr[0].equals("SUCCESS")) {

                Toast.makeText(Datacard.this, "" + response, Toast.LENGTH_SHORT).show();

                // The debit runs only after the operator reports SUCCESS. Its outcome does not
                // undo the recharge, and its errors are only shown as toasts.
                AndroidNetworking.post("http://www.recharge-api.example/app/retailor_account_minus.php")
                        .addBodyParameter("did", distributorid)
                        .addBodyParameter("rid", retailorid)
                        .addBodyParameter("BalAmount", String.valueOf(amount))
                        .setPriority(Priority.IMMEDIATE)
                        .build().getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // success must be the int 1. A missing key throws JSONException, and
                            // the catch shows the raw reply.
                            if (response.getInt("success") == 1) {
                                Intent intent = new Intent(Datacard.this, RetailerDashBoard.class);
                                // The dashboard is started on top of this screen; this activity is
                                // not finished.
                                startActivity(intent);
                            } else {
                                Toast.makeText(Datacard.this, "" + response, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(Datacard.this, "" + response, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(Datacard.this, "" + anError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(Datacard.this, "" + response, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(ANError anError) {
            progressDialog.dismiss();
            Toast.makeText(Datacard.this, "" + anError.getMessage(), Toast.LENGTH_SHORT).show();
        }
    });
}else {
    Toast.makeText(this, "Balance  is low", Toast.LENGTH_SHORT).show();
}
        }else
        {
            Toast.makeText(this, "pleas add amount", Toast.LENGTH_SHORT).show();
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
