/*
 * Lets a retailer recharge a mobile number for an operator chosen from a spinner, using the
 * balance and ids kept in the "bestpay" preferences. recharge4 reads the amount, number and
 * operator, checks the stored balance, then sends a GET recharge request with a random transaction
 * number. When the reply's first comma-separated field is "SUCCESS", it posts a deduction of the
 * same amount for the stored did and rid, and opens RetailerDashBoard once that call answers
 * success 1. The spinner labels and arrayList share positions, so each must be edited together
 * with the other.
 */
package com.it.micait.bestpayadmin.com.recharge;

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
import com.it.micait.bestpayadmin.R;
import com.it.micait.bestpayadmin.RetailerDashBoard;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Recharge extends AppCompatActivity {
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    /**
     * Operator codes sent to the service, in the same order as the spinner labels; reordering
     * either list sends the wrong code for a label.
     */
    ArrayList arrayList;
    EditText edtamt;
    EditText edtnum;
    ProgressDialog progressDialog;
    Spinner spinner;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        spinner = (Spinner) findViewById(R.id.operator_name);

        // Labels only; position i pairs with arrayList index i, e.g. position 2 "Airtel" sends
        // "AIRTEL" and position 7 "MTNL Special" sends "MTLS".
        final String[] operatorNames = {"JIO","Aircel","Airtel","BSNL","Idea","Loop Mobile","MTNL Topup","MTNL Special"
                ,"MTS Topup","Reliance CDMA","Reliance GSM","TATA CDMA","TATA Docomo Topup","Uninor Topup","Uninor Special","Videocon Topup"
                ,"Videocon Special","Virgin CDMA","Virgin GSM","Vodafone"};

        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, operatorNames);

        spinner.setAdapter(adapter);

        // Same view id, so this returns the spinner that already holds the adapter set above.
        spinner=(Spinner)findViewById(R.id.operator_name);
        edtamt=(EditText)findViewById(R.id.edtamount);
        edtnum=(EditText)findViewById(R.id.edtmob);
        arrayList=new ArrayList();
        progressDialog=new ProgressDialog(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // operator codes sent to the recharge service, indexed by spinner position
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
        // Replaces the dialog made earlier; this instance, with its message, is the one shown
        // while the recharge request runs.
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Please wait....");

    }

    /**
     * Click handler: validates input, compares the amount against the stored balance, and chains
     * the recharge request to the balance deduction request.
     */
    public void recharge4(View view) {
        sharedpreferences=getSharedPreferences("bestpay", Context.MODE_PRIVATE);
        editor=sharedpreferences.edit();
        final String rid= sharedpreferences.getString("rid","");
        final String did = sharedpreferences.getString("did","");
        // Balance is read as an int under "bal" and defaults to 0, so with no stored value every
        // amount fails the check below.
        final int balance=sharedpreferences.getInt("bal",0);
        try {

            String s=edtamt.getText().toString();
            // Parsing runs before the empty check, so an empty or non-numeric amount throws here
            // and ends in the catch's "Please add amount" toast.
            final int amt=Integer.parseInt(edtamt.getText().toString());
            if (s==null || s.isEmpty()){
                Toast.makeText(this, "Please add amount", Toast.LENGTH_SHORT).show();
            }else {
                final String mobileNum=edtnum.getText().toString();
                String operator= arrayList.get(spinner.getSelectedItemPosition()).toString();
                Toast.makeText(this, ""+operator, Toast.LENGTH_SHORT).show();
                // nextInt(Integer.MAX_VALUE-20) yields 0 to MAX-21; adding 20 gives 20 to
                // Integer.MAX_VALUE-1 without overflow.
                int txn=20+new Random().nextInt(Integer.MAX_VALUE-20);
                // Strictly greater: a balance of 100 with amount 100 is refused.
                if (balance>amt){
                    // Only the number is URL-encoded; the operator code is one of the fixed codes
                    // above, and amt and txn are plain integers.
                    String baseUrl="http://www.paysite.example/mapi/setphonerecharge.php?op="+operator+"&num="+URLEncoder.encode(mobileNum,"UTF-8")+"&amt="+amt+"&txn="+String.valueOf(txn);

                    progressDialog.show();

                    AndroidNetworking.get(baseUrl)
                            .setPriority(Priority.IMMEDIATE)
                            .build()
                            .getAsString(new StringRequestListener() {
                                @Override
                                public void onResponse(String response) {
                                    progressDialog.dismiss();
                                    // Reply is comma-separated and only its first field decides,
                                    // e.g. "SUCCESS,..." leads to the deduction while any other
                                    // first field just shows the raw reply.
                                    String s[]=response.split(",");

                                    if (s[0].equals("SUCCESS")){
                                        Toast.makeText(Recharge.this, ""+response, Toast.LENGTH_SHORT).show();

                                        // deduct the recharged amount from the retailer's balance
                                        AndroidNetworking.post("http://www.paysite.example/api/retailor_account_minus.php")
                                                .addBodyParameter("did",did)
                                                .addBodyParameter("rid",rid)
                                                .addBodyParameter("BalAmount",String.valueOf(amt))
                                                .setPriority(Priority.IMMEDIATE)
                                                .build()
                                                .getAsJSONObject(new JSONObjectRequestListener() {
                                                    @Override
                                                    public void onResponse(JSONObject response) {
                                                        try {
                                                            // A missing or non-integer "success" throws
                                                            // JSONException and falls to the catch, which shows
                                                            // the raw reply.
                                                            int i=response.getInt("success");
                                                            if (i==1){
                                                                // finish is not called, so this screen stays on the
                                                                // back stack under the dashboard.
                                                                Intent intent=new Intent(Recharge.this,RetailerDashBoard.class);
                                                                startActivity(intent);
                                                            }else {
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




                                    }else {
                                        Toast.makeText(Recharge.this, ""+response, Toast.LENGTH_SHORT).show();

                                    }

                                }

                                @Override
                                public void onError(ANError anError) {
                                    // Dismissed on both outcomes so the dialog never outlives the
                                    // request.
                                    progressDialog.dismiss();
                                    Toast.makeText(Recharge.this, ""+anError.toString(), Toast.LENGTH_SHORT).show();
                                }
                            });

                }else {
                    Toast.makeText(this, "Balance is  low please add balance", Toast.LENGTH_SHORT).show();
                }
            }


        }catch (Exception e){
            Toast.makeText(this, "Please add amount", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // No break: finish runs for the home button and control falls out; every item returns
            // true as handled.
            case android.R.id.home:
                finish();

        }
        return true;
    }
}
