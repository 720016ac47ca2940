/*
 * Runs a prepaid mobile recharge along the same path as the postpaid screen, without an account
 * field. onCreate pairs an array of twenty display names with a list of twenty operator codes in
 * matching order. recharge4 checks the stored balance, sends a GET request with a random
 * transaction number, and on a SUCCESS reply posts a debit of the amount. It opens the retailer
 * dashboard when that debit reply has success 1.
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
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Recharge extends AppCompatActivity {
    SharedPreferences.Editor editor;
    SharedPreferences sharedpreferences;

    /**
     * Operator codes looked up by spinner position in recharge4, parallel to operatorNames.
     */
    ArrayList arrayList;
    ProgressDialog progressDialog;
Spinner spinner;
EditText edtamt;
    EditText edtnum;

@Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
         spinner=(Spinner)findViewById(R.id.operator_name);
        // Display names for the spinner; any insertion here needs a code at the same index in
        // arrayList.
        String[] operatorNames=new String[]{"JIO","Aircel","Airtel","BSNL","Idea","Loop Mobile","MTNL Topup","MTNL Special","MTS Topup","Reliance CDMA","Reliance GSM","TATA CDMA","TATA Docomo Topup","Uninor Topup","Uninor Special","Videocon Topup","Videocon Special","Virgin CDMA","Virgin GSM","Vodafone"};


        spinner=(Spinner)findViewById(R.id.operator_name);
         edtamt=(EditText)findViewById(R.id.edtamount);
        edtnum=(EditText)findViewById(R.id.edtmob);
         arrayList=new ArrayList();
          progressDialog=new ProgressDialog(Recharge.this);
        // The support dropdown item layout serves both the closed spinner and its open list.
        ArrayAdapter adapter=new ArrayAdapter (this,R.layout.support_simple_spinner_dropdown_item,operatorNames);
            spinner.setAdapter(adapter);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Operator codes, looked up by the spinner's selected position
        arrayList.add("JIO");
        arrayList.add("AIRCEL");
        arrayList.add("AIRTEL");
        arrayList.add("BSNL");
        arrayList.add("IDEA");
        arrayList.add("LOOP");
        arrayList.add("MTNL");
        arrayList.add("MTLS");
        arrayList.add("MTS");
        arrayList.add("RELIANCEC");
        arrayList.add("RELIANCEG");
        arrayList.add("TATAC");
        arrayList.add("TATADT");
        arrayList.add("UNINOR");
        arrayList.add("UNINORS");
        arrayList.add("VIDEOCON");
        arrayList.add("VIDEOCONS");
        arrayList.add("VIRGINC");
        arrayList.add("VIRGING");
        arrayList.add("VODAFONE");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Replaces the dialog created earlier in onCreate and gives it a wait message; this
        // instance is the one recharge4 shows and dismisses.
        progressDialog=new ProgressDialog(Recharge.this);
        progressDialog.setMessage("Please wait....");
    }

    /**
     * The balance and retailer ids are read before the try, and the amount is parsed inside it.
     * The ids and parsed amount are final because the nested callbacks use them when they build
     * the debit request.
     */
    public void recharge4(View view) {

        sharedpreferences=getSharedPreferences("bestpay", Context.MODE_PRIVATE);

        editor = sharedpreferences.edit();

        final String rid = sharedpreferences.getString("rid","");

        final String did = sharedpreferences.getString("did","");
        final int balance=sharedpreferences.getInt("bal",0);
        try {
            String amt = edtamt.getText().toString();
            // An empty or non-numeric amount makes parseInt throw here, so the catch below shows
            // "Please add amount" before the empty check is reached.
            final int amt1 = Integer.parseInt(edtamt.getText().toString());

            if (amt != null && !amt.isEmpty()) {
                String num = edtnum.getText().toString();
                String name = arrayList.get(spinner.getSelectedItemPosition()).toString();

                // Shows the selected operator code before the balance check, so it appears even
                // when the recharge is refused.
                Toast.makeText(this, "" + name, Toast.LENGTH_SHORT).show();
                Random random = new Random();
                // Gives a value from 20 to MAX_VALUE - 1: nextInt returns 0 to MAX_VALUE - 21 and
                // 20 is added.
                int txn = random.nextInt(Integer.MAX_VALUE - 20) + 20;
                // Strictly greater: a balance of 100 allows an amount of 99 but not 100.
                if (balance>amt1){
                // Only the number is URL-encoded; the operator code and int amount are inserted
                // directly.
                String URL = "http://www.rechargeapi.example/mapi/setphonerecharge.php?op=" + name + "&num=" + URLEncoder.encode(num, "UTF-8") + "&amt=" + amt1 + "&txn=" + String.valueOf(txn);
                progressDialog.show();
                AndroidNetworking.get(URL)
                        .setPriority(Priority.IMMEDIATE)
                        .build()
                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response) {
                                progressDialog.dismiss();

                                // Compares only the text before the first comma; "SUCCESS,id"
                                // matches, an empty reply does not.
                                String set=response.split(",")[0];
                                if (set.equals("SUCCESS")) {


                                        Toast.makeText(Recharge.this, ""+response, Toast.LENGTH_SHORT).show();
                                // Debit the retailer's account after a successful recharge
                                AndroidNetworking.post("http://www.rechargeapi.example/accounts/retailor_account_minus.php")
                                        .addBodyParameter("did", did)
                                        .addBodyParameter("rid", rid)
                                        .addBodyParameter("BalAmount", String.valueOf(amt1))
                                        .setPriority(Priority.IMMEDIATE)
                                        .build()
                                        .getAsJSONObject(new JSONObjectRequestListener() {
                                            @Override
                                            public void onResponse(JSONObject response) {

                                                try {
                                                    // A missing or non-numeric "success" throws
                                                    // JSONException, caught below and shown as the raw
                                                    // reply.
                                                    int success = response.getInt("success");
                                                    if (success == 1) {


                                                        // The dashboard opens only after the debit reports
                                                        // success 1, not after the recharge alone.
                                                        Intent intent=new Intent(Recharge.this,RetailerDashBoard.class);
                                                        startActivity(intent);

                                                    } else {
                                                        Toast.makeText(Recharge.this, ""+response, Toast.LENGTH_SHORT).show();
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    Toast.makeText(Recharge.this, ""+response, Toast.LENGTH_SHORT).show();
                                                }


                                            }

                                            @Override
                                            public void onError(ANError anError) {


                                                Toast.makeText(Recharge.this, ""+anError.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        });



                                } else {
                                    Toast.makeText(Recharge.this, ""+response, Toast.LENGTH_SHORT).show();



                                }



                            }

                            @Override
                            public void onError(ANError anError) {
                                // Dismissed before reporting so the dialog does not stay up after
                                // a failed request.
                                progressDialog.dismiss();

                                Toast.makeText(Recharge.this, ""+anError.toString(), Toast.LENGTH_SHORT).show();
                            }
                        });


                }else {
                    Toast.makeText(this, "Balance is  low please add balance", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Please add amount", Toast.LENGTH_SHORT).show();

            }
        }
        catch (Exception e){

            Toast.makeText(this, "Please add amount", Toast.LENGTH_SHORT).show();
        }


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home case is the last one, so no break is needed; true is returned for every item.
        switch (item.getItemId()){
            case android.R.id.home:

                finish();
        }
        return true;
    }
    }
