/*
 * Pays a landline bill. onCreate fills the operator spinner and a parallel list of operator codes,
 * and postpaid reads the amount, number and account fields. If the amount parses and is below the
 * balance stored in the "bestpay" preferences, postpaid sends a GET to the landline recharge
 * endpoint. A reply whose first comma-separated field is SUCCESS triggers a POST that deducts the
 * amount for rid and did, and a success flag of 1 opens RetailerDashBoard. Any exception in
 * postpaid, including a non-numeric amount, is reported as a missing amount.
 */
package com.it.micait.bestpayadmin.com.recharge;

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
import com.it.micait.bestpayadmin.R;
import com.it.micait.bestpayadmin.RetailerDashBoard;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Landline extends AppCompatActivity {
Spinner dropdowspinner;
EditText edtnum,edtct,edtamt;
    /**
     * Codes matched to the spinner labels by position: "MTNL Delhi" at index 2 maps to MTNLDPH.
     * Both lists must keep the same order and length.
     */
    ArrayList arrayList;
/**
 * Shown only during the recharge GET and dismissed by both of its callbacks.
 */
ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postpaid);
        dropdowspinner=(Spinner)findViewById(R.id.postpaid_spin);
        progressDialog=new ProgressDialog(this);
        List list=new ArrayList();
        // Enables the up arrow handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        list.add("Airtel ");
        list.add("BSNL ");
        list.add("MTNL Delhi");
        list.add("MTNL Landline");

        arrayList = new ArrayList();

        arrayList.add("AIRTELPH");
        arrayList.add("BSNLPH");
        arrayList.add("MTNLDPH");
        arrayList.add("MTNLPH");


        edtamt=(EditText)findViewById(R.id.postpaid_amt);
        edtnum=(EditText)findViewById(R.id.postpaid_num);
        edtct=(EditText)findViewById(R.id.postpaid_act);
        ArrayAdapter arrayAdapter=new ArrayAdapter(this,android.R.layout.simple_spinner_item,list);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dropdowspinner.setAdapter(arrayAdapter);
        // Only shows a toast for the picked label; postpaid reads the selection again itself. The
        // text has no separator, so picking BSNL shows "Select operatorBSNL ".
        dropdowspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item=parent.getItemAtPosition(position).toString();
                Toast.makeText(Landline.this, "Select operator"+item, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * The View argument is not used. All input comes from the three fields, the spinner and the
     * saved preferences.
     */
    public void postpaid(View view) {
        try {

        // A missing bal reads as 0, and the strict balance check then refuses every non-negative
        // amount. Missing rid and did are sent as empty strings.
        SharedPreferences sh=getSharedPreferences("bestpay", Context.MODE_PRIVATE);
        final String rid=sh.getString("rid","");
        final String did=sh.getString("did","");
        final int bal=sh.getInt("bal",0);

            String ac=edtamt.getText().toString();
            // An empty amount is stopped here with the please-enter toast, before parseInt is
            // reached.
            if (ac != null && !ac.isEmpty())
            {
                // Text that is not an int, such as "12a" or "99999999999", makes parseInt throw.
                // The catch at the end turns that into the same please-enter toast.
                final int amount=Integer.parseInt(edtamt.getText().toString());
                String numberst=edtnum.getText().toString();
                String act=edtct.getText().toString();
                // The spinner position picks the code: position 0, "Airtel ", yields AIRTELPH.
                String opst=arrayList.get(dropdowspinner.getSelectedItemPosition()).toString();
                // txnnum falls between 20 and 2147483646, because nextInt(Integer.MAX_VALUE - 20)
                // returns at most 2147483626.
                int txnnum=20+(new Random()).nextInt(Integer.MAX_VALUE-20);
                // Only the typed number and account are URL-encoded. op comes from the fixed code
                // list and amount is an int.
                String api="http://www.recharge-host.example/mapi/setpostLandline.php?op="+opst+"&num="+Uri.encode(numberst)+"&act="+Uri.encode(act)+"&amt="+amount+"&txn="+String.valueOf(txnnum);

               // The comparison is strictly greater: with bal 300, an amount of 300 is refused and
               // 299 is sent.
               if (bal>amount)
                {
                    progressDialog.show();
                    AndroidNetworking
                            .get(api)
                            .setPriority(Priority.IMMEDIATE)
                            .build()
                            .getAsString(new StringRequestListener() {
                                @Override
                                public void onResponse(String response) {
                                    // Closed before anything else, so the deduction request that
                                    // may follow runs without a dialog.
                                    progressDialog.dismiss();
                                    String[] st = response.split(",");
                                    // Only the part before the first comma decides success; a
                                    // reply with no comma is compared whole.
                                    if (st[0].equals("SUCCESS"))
                                    {
                                        Toast.makeText(Landline.this, ""+response, Toast.LENGTH_SHORT).show();
                                        // deduct the recharged amount from the retailer's balance
                                        AndroidNetworking.post("http://www.recharge-host.example/account/retailor_account_minus.php")
                                                .addBodyParameter("did", did)
                                                .addBodyParameter("rid", rid)
                                                .addBodyParameter("BalAmount", String.valueOf(amount)).setPriority(Priority.IMMEDIATE).build().getAsJSONObject(new JSONObjectRequestListener() {
                                            @Override
                                            public void onResponse(JSONObject response)
                                            {
                                                try {
                                                    // Here response is the JSON reply and shadows the
                                                    // recharge string. A missing or non-numeric success
                                                    // field throws JSONException, and the catch toasts
                                                    // the JSON text.
                                                    if (response.getInt("success") == 1) {
                                                        // Opens RetailerDashBoard only on success 1; this
                                                        // activity stays on the back stack.
                                                        Intent i=new Intent(Landline.this,RetailerDashBoard.class);
                                                        startActivity(i);
                                                    }
                                                    else {
                                                        Toast.makeText(Landline.this, ""+response, Toast.LENGTH_SHORT).show();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    Toast.makeText(Landline.this, ""+response, Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                            @Override
                                            public void onError(ANError anError) {
                                                // The deduction failed after the recharge reported
                                                // SUCCESS, and only the error message is shown.
                                                Toast.makeText(Landline.this, ""+anError.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                    else{
                                        // Any reply not starting with SUCCESS is shown exactly as
                                        // received.
                                        Toast.makeText(Landline.this, ""+response, Toast.LENGTH_SHORT).show();
                                    }
                                }
                                @Override
                                public void onError(ANError error) {
                                    // A failed recharge GET closes the dialog and toasts the
                                    // error; nothing is deducted.
                                    progressDialog.dismiss();
                                    Toast.makeText(Landline.this, ""+error.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                }
                else {
                    Toast.makeText(this, "balance low", Toast.LENGTH_SHORT).show();

                }
            }
            else
            {
                Toast.makeText(this, "please enter  amount", Toast.LENGTH_SHORT).show();

            }
        }
        catch (Exception e)
        {
            // Catches any Exception thrown in the method, such as a NumberFormatException from
            // parseInt, and reports it as a missing amount.
            Toast.makeText(this, "please enter  amount", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closes the screen on the up arrow. The method returns true for every item, so no menu
        // click is passed on.
        if (item.getItemId()==android.R.id.home) {
            finish();

        }
        return true;
    }
}
