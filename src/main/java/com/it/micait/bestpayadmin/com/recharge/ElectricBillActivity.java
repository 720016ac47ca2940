/*
 * Pays an electricity bill. The pay button checks that the amount is one to nine digits and that
 * the consumer and second fields are filled, then sends a GET request with a fixed operator code.
 * When the reply starts with SUCCESS, a second request deducts the paid amount from the retailer's
 * account and then opens RetailerDashBoard. The fetch-bill button only copies the two text fields
 * into activity fields and sends nothing. Both handlers write the shared consumer and buno fields,
 * and pay re-reads them itself, so it does not depend on fetch-bill being tapped first.
 */
package com.it.micait.bestpayadmin.com.recharge;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.it.micait.bestpayadmin.R;
import com.it.micait.bestpayadmin.RetailerDashBoard;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ElectricBillActivity extends AppCompatActivity {

    EditText edit_aceb_consumer,edit_aceb_amount,edit_aceb_buno;
    Button btn_aceb_fbill,btn_aceb_pay;
    /**
     * Written by both click handlers; the pay handler overwrites all three from the edit texts
     * before building its request.
     */
    String consumer,buno,amt;
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electric_bill);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        edit_aceb_consumer = (EditText)findViewById(R.id.edit_aceb_consumer);
        edit_aceb_amount = (EditText)findViewById(R.id.edit_aceb_amount);
        edit_aceb_buno=(EditText)findViewById(R.id.edit_aceb_buno);
        btn_aceb_fbill=(Button)findViewById(R.id.btn_aceb_fbill);
        btn_aceb_pay=(Button)findViewById(R.id.btn_aceb_pay);

        progressDialog=new ProgressDialog(this);


        // Stores consumer and buno only when both are non-empty; otherwise the earlier values stay
        // and a toast is shown.
        btn_aceb_fbill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(edit_aceb_consumer.getText().toString())&&
                        !TextUtils.isEmpty(edit_aceb_buno.getText().toString())){
                    consumer=edit_aceb_consumer.getText().toString();
                    buno=edit_aceb_buno.getText().toString();
                }else{
                    Toast.makeText(ElectricBillActivity.this, "All above fields compulsary!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_aceb_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty is true only for empty text, so a field of spaces passes. The
                // amount must be 1 to 9 digits, which rejects "", "-5" and "1.5".
                if(edit_aceb_amount.getText().toString().matches("\\d{1,9}")&&
                        !TextUtils.isEmpty(edit_aceb_consumer.getText().toString())&&
                        !TextUtils.isEmpty(edit_aceb_buno.getText().toString())){

                    SharedPreferences sharedPreferences=getSharedPreferences("bestpay",MODE_PRIVATE);

                    final String rid=sharedPreferences.getString("rid","");
                    final String did=sharedPreferences.getString("did", "");
                    // A balance that was never stored reads as 0, so every amount fails the
                    // balance check below.
                    final int bal=sharedPreferences.getInt("bal",0);

                    consumer=edit_aceb_consumer.getText().toString();
                    buno = edit_aceb_buno.getText().toString();
                    amt=edit_aceb_amount.getText().toString();

                    // Cannot throw, because the pattern above caps the text at 999999999, which
                    // fits in an int.
                    int amount=Integer.parseInt(amt);

                    Random random=new Random();
                    // The txn lies from 20 to Integer.MAX_VALUE - 1, since nextInt's largest
                    // result is MAX_VALUE - 21.
                    int random_number=20+random.nextInt(Integer.MAX_VALUE-20);
                    // The amount is sent as typed, so "0050" goes out as 0050, while the balance
                    // check and the deduction use the parsed value 50. Consumer and buno are
                    // URL-encoded.
                    String url="http://www.recharge-portal.example/mapi/setEbill.php?op=MSEBELC&num="+Uri.encode(consumer)+
                            "&amt="+amt+"&txn="+String.valueOf(random_number)+"&data="+Uri.encode(buno);
                    // Writes the full request URL to the debug log under the tag "msg".
                    Log.d("msg",url);
                    // The comparison is strict: a balance of 1000 rejects a bill of 1000.
                    if(bal>amount) {
                        progressDialog.show();
                       AndroidNetworking.get(url).setPriority(Priority.IMMEDIATE)
                               .build()
                               .getAsString(new StringRequestListener() {
                                   @Override
                                   public void onResponse(String response) {
                                       progressDialog.dismiss();
                                       // "SUCCESS,..." splits to split[0] equal to "SUCCESS"; a
                                       // reply with no comma is compared whole.
                                       String[] split = response.split(",");
                                       if(split[0].equals("SUCCESS")){
                                           // Shows the raw reply, then starts the deduction with
                                           // the parsed amount.
                                           Toast.makeText(ElectricBillActivity.this, ""+response, Toast.LENGTH_SHORT).show();

                                           // deduct the paid amount from the retailer's balance
                                           AndroidNetworking.post("http://www.recharge-portal.example/retail/retailor_account_minus.php")
                                                   .addBodyParameter("did", did)
                                                   .addBodyParameter("rid",rid)
                                                   .addBodyParameter("BalAmount",String.valueOf(amount))
                                                   .setPriority(Priority.IMMEDIATE)
                                                   .build()
                                                   .getAsJSONObject(new JSONObjectRequestListener() {
                                                       @Override
                                                       public void onResponse(JSONObject response) {

                                                           try {
                                                               // Only success == 1 opens the dashboard. Any other
                                                               // value, or a missing key (JSONException), shows the
                                                               // raw JSON, and the bill payment is left as it is.
                                                               if(response.getInt("success")==1){
                                                                   Intent intent=new Intent(ElectricBillActivity.this,RetailerDashBoard.class);
                                                                   startActivity(intent);
                                                               }else{
                                                                   Toast.makeText(ElectricBillActivity.this, ""+response, Toast.LENGTH_SHORT).show();
                                                               }
                                                           } catch (JSONException e) {
                                                               e.printStackTrace();
                                                               Toast.makeText(ElectricBillActivity.this, ""+response, Toast.LENGTH_SHORT).show();
                                                           }
                                                       }

                                                       @Override
                                                       public void onError(ANError anError) {
                                                           // A failed deduction request only shows the error
                                                           // message.
                                                           Toast.makeText(ElectricBillActivity.this, "" +anError.getMessage(), Toast.LENGTH_SHORT).show();

                                                       }
                                                   });
                                       }else{
                                           Toast.makeText(ElectricBillActivity.this, ""+response, Toast.LENGTH_SHORT).show();
                                       }
                                   }

                                   @Override
                                   public void onError(ANError anError) {
                                       // The progress dialog is dismissed only in the payment
                                       // request's callbacks.
                                       progressDialog.dismiss();
                                       Toast.makeText(ElectricBillActivity.this, "" +anError.getMessage(), Toast.LENGTH_SHORT).show();
                                   }
                               });
                    }else{
                        Toast.makeText(ElectricBillActivity.this, "please add balance  balance  low", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // Any failed field check lands here, including an amount with letters or more
                    // than nine digits.
                    Toast.makeText(ElectricBillActivity.this, "All above fields compulsary!", Toast.LENGTH_SHORT).show();
                }
            }
        });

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
