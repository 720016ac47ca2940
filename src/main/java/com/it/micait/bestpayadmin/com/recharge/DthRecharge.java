/*
 * Recharges a DTH account. The operator from the spinner, the typed number and the typed amount go
 * out as a GET request, and a reply starting with SUCCESS triggers a second request that deducts
 * the amount from the retailer's account. recharge4 wraps parsing and checks in one try block, so
 * any exception there becomes a "Please enter amount" toast. The requests run asynchronously
 * through AndroidNetworking, and the dialog, toasts and move to RetailerDashBoard happen in their
 * callbacks. Retailer ids and balance are read from the "bestpay" shared preferences.
 */
package com.it.micait.bestpayadmin.com.recharge;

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
import com.it.micait.bestpayadmin.R;
import com.it.micait.bestpayadmin.RetailerDashBoard;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class DthRecharge extends AppCompatActivity {
    Spinner spinner;
    /**
     * Operator codes sent to the server, matched by index to the six spinner labels: position 4
     * ("TATA Sky ") sends "TATASKY". Both lists must keep the same order and length.
     */
    ArrayList arrayList;
    EditText edtnum,edtamt;

    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        spinner= (Spinner)findViewById(R.id.operator_name);
        // Display labels only; the request uses the code at the same position in arrayList.
        List list=new ArrayList();
        list.add("Airtel digital TV ");
        list.add("Reliance Big TV ");
        list.add("Dish TV ");
        list.add("Sun Direct TV");
        list.add("TATA Sky ");
        list.add("Videocon D2H");
        arrayList=new ArrayList();
        arrayList.add("AIRTELDTH");
        // Placed between the code adds but independent of them; the list still ends up with six
        // codes in label order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        arrayList.add("BIGTV");
        arrayList.add("DISHTV");
        arrayList.add("SUNDIRECT");
        arrayList.add("TATASKY");
        arrayList.add("VIDEOCONDTH");
        progressDialog=new ProgressDialog(this);
        edtamt=(EditText)findViewById(R.id.edtamount);
        edtnum=(EditText)findViewById(R.id.edtmob);
        ArrayAdapter arrayAdapter=new ArrayAdapter(this,android.R.layout.simple_spinner_item,list);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
        // Only shows a toast; recharge4 reads the spinner position again at tap time.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String selected_operator = adapterView.getItemAtPosition(i).toString();
                Toast.makeText(DthRecharge.this, "opertor selected" + selected_operator, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Takes a View so it can serve as a click handler. It parses the amount first, checks the text
     * and the balance, then sends the recharge, with the deduction chained inside the success
     * callback.
     */
    public void recharge4(View view) {
        try {


            SharedPreferences sharedPreferences=getSharedPreferences("bestpay",MODE_PRIVATE);

            final String rid=sharedPreferences.getString("rid","");
            final String did=sharedPreferences.getString("did", "");
            // A balance that was never stored reads as 0, so every amount fails the balance check.
            final int bal=sharedPreferences.getInt("bal",0);
            String string_amount=edtamt.getText().toString();
            // Parsing happens before any text check. Empty or non-numeric text throws
            // NumberFormatException and goes straight to the catch block.
            final int amountinteger=Integer.parseInt(edtamt.getText().toString());
            String mobile_no=edtnum.getText().toString();
            int selectedItemPosition=spinner.getSelectedItemPosition();
            // The spinner position indexes arrayList; a mismatch between the two lists would throw
            // here and also end in the catch toast.
            String operator_name=arrayList.get(selectedItemPosition).toString();
            Random random=new Random();
            // The txn lies from 20 to Integer.MAX_VALUE - 1: nextInt's largest result is MAX_VALUE
            // - 21, and adding 20 cannot overflow. Each tap draws a fresh number.
            int random_number = random.nextInt(Integer.MAX_VALUE - 20) + 20;
            // Only the number is URL-encoded; the amount is the parsed int, so "0200" is sent as
            // 200.
            String url="http://www.recharge-portal.example/mapi/setdth.php?op="+operator_name+"&num="+Uri.encode(mobile_no)+"&amt="+amountinteger+"&txn="+String.valueOf(random_number);
            // An empty field has already thrown at parseInt and reached the catch block, which
            // shows this same message.
            if(string_amount!=null && !string_amount.isEmpty()) {
                // The comparison is strict: a balance of 300 rejects an amount of 300.
                if(bal>amountinteger) {

                    progressDialog.show();
                    AndroidNetworking.get(url).setPriority(Priority.IMMEDIATE)
                            .build()
                            .getAsString(new StringRequestListener() {
                                @Override
                                public void onResponse(String response) {
                                    progressDialog.dismiss();
                                    // "SUCCESS,..." splits to split[0] equal to "SUCCESS". A reply
                                    // with no comma is compared whole.
                                    String[] split = response.split(",");
                                    if (split[0].equals("SUCCESS")) {
                                        // Shows the raw reply, then starts the deduction request
                                        // with the same amount that was sent to the operator.
                                        Toast.makeText(DthRecharge.this, "" + response, Toast.LENGTH_SHORT).show();
                                        // deduct the recharged amount from the retailer's balance
                                        AndroidNetworking.post("http://www.recharge-portal.example/retail/retailor_account_minus.php")
                                                .addBodyParameter("did", did)
                                                .addBodyParameter("rid", rid)
                                                .addBodyParameter("BalAmount", String.valueOf(amountinteger))
                                                .setPriority(Priority.IMMEDIATE)
                                                .build()
                                                .getAsJSONObject(new JSONObjectRequestListener() {
                                                    @Override
                                                    public void onResponse(JSONObject response) {
                                                        try {
                                                            // Only success == 1 opens the dashboard. Any other
                                                            // value, or a missing key, shows the raw JSON, and
                                                            // the recharge is left as it is.
                                                            if (response.getInt("success") == 1) {
                                                                Intent intent = new Intent(DthRecharge.this, RetailerDashBoard.class);
                                                                startActivity(intent);
                                                            } else {
                                                                Toast.makeText(DthRecharge.this, "" + response, Toast.LENGTH_SHORT).show();
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                            Toast.makeText(DthRecharge.this, "" + response, Toast.LENGTH_SHORT).show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(ANError anError) {
                                                        // A failed deduction only shows the error message.
                                                        Toast.makeText(DthRecharge.this, "" + anError.getMessage(), Toast.LENGTH_SHORT).show();

                                                    }
                                                });
                                    } else {
                                        Toast.makeText(DthRecharge.this, "" + response, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onError(ANError anError) {
                                    // The dialog is dismissed only in this first request's
                                    // callbacks.
                                    progressDialog.dismiss();
                                    Toast.makeText(DthRecharge.this, "" + anError.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                }else{
                    Toast.makeText(this, "Balance is  low please add balance", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(this, "Please enter amount", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            Toast.makeText(this, "Please enter amount", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the activity; every item returns true, so other items are consumed without
        // action.
        if(item.getItemId()== android.R.id.home){
            finish();
        }
        return true;
    }
}
