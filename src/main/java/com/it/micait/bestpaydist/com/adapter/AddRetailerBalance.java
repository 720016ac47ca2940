/*
 * Lets a distributor move an entered amount into one retailer's balance. The distributor and
 * retailer ids arrive as intent extras in onCreate. The layout's click handler addm checks the
 * amount against the locally cached distributor balance and then posts it to the server. A reply
 * with success "1" closes the screen, and any other reply or error is shown as a toast.
 */
package com.it.micait.bestpaydist.com.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.it.micait.bestpaydist.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AddRetailerBalance extends AppCompatActivity {

    EditText edtamt ;
    String did ;
    String rid ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_retailer_balance);
        edtamt = findViewById(R.id.editamt);
       // RetailerAdapter's add-balance tap sets both ids as strings; they are only read later,
       // when addm builds the request.
       did =  getIntent().getStringExtra("did");
       rid =  getIntent().getStringExtra("rid");
    }

    public void addm(View view) {
        String amount = edtamt.getText().toString() ;
        SharedPreferences preferences = getSharedPreferences("bestpay", Context.MODE_PRIVATE);
       // This is the cached value under "dbal", not a fresh server figure; an absent key yields 0,
       // which refuses every amount below.
       int bal = preferences.getInt("dbal",0);
        // The nine-digit limit keeps parseInt within int range (999999999 is below 2147483647) and
        // rejects empty text, signs and decimals.
        if(amount != null && amount.matches("\\d{1,9}"))
        {
            // The comparison is strict: a balance of 500 allows 499 but refuses 500.
            if(bal > Integer.parseInt(amount)) {
                AndroidNetworking.post("http://www.recharge-api.example/app/ret_acc_sum_bal.php")
                        .addBodyParameter("did", did)
                        .addBodyParameter("rid", rid)
                        .addBodyParameter("BalAmount", amount)
                        .setPriority(Priority.IMMEDIATE)
                        .build().getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only success equal to "1" counts. A missing key throws
                            // JSONException, and the catch then shows the raw reply.
                            if (response.getString("success").equals("1")) {
                                Toast.makeText(AddRetailerBalance.this, "balance added", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(AddRetailerBalance.this, ""+response, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(AddRetailerBalance.this, ""+response, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(AddRetailerBalance.this, ""+anError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }else{
                Toast.makeText(this, "Your Balance  is low ", Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(this, "please  enter  amount ", Toast.LENGTH_SHORT).show();
        }


    }

}
