/*
 * Credits a retailer's account from the distributor's balance. RetailerAdapter's add icon opens
 * this screen with the retailer's did and rid as string extras. addm accepts a digit-only amount
 * that is below the distributor balance stored as "dbal", then posts did, rid and the amount to
 * the balance service. A success value of "1" shows a message and closes the screen.
 */
package com.it.micait.bestpayadmin.com.adapter;

import android.content.Intent;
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
import com.it.micait.bestpayadmin.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AddRetailerBalance extends AppCompatActivity {
    EditText edtamt;
    String did,rid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_retailer_balance);
        edtamt= (EditText)findViewById(R.id.editamt);
        Intent i = getIntent();
         did = i.getStringExtra("did");
        rid = i.getStringExtra("rid");
    }

    public void addm(View v)
    {
        String Balamount = edtamt.getText().toString();
        SharedPreferences sharedpreferences = getSharedPreferences("bestpay", MODE_PRIVATE);
        // Defaults to 0 when "dbal" is not stored, so then every amount is refused as a low
        // balance.
        int balance = sharedpreferences.getInt("dbal",0);
        // Allows one to nine digits only. This rejects empty input, signs, decimals and spaces,
        // and keeps parseInt within int range, since 999,999,999 is below 2,147,483,647.
        if(Balamount!=null && Balamount.matches("\\d{1,9}"))
        {
            // The comparison is strict: with a stored balance of 500, an amount of 499 is sent but
            // 500 is refused.
            if( balance > Integer.parseInt(Balamount))
            {
                AndroidNetworking.post("http://www.payments-api.example/service/ret_acc_sum_bal.php")
                        .addBodyParameter("did",did).addBodyParameter("rid",rid).addBodyParameter("BalAmount",Balamount).setPriority(Priority.IMMEDIATE)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try{
                                    // Any other success value gives no message and leaves the
                                    // screen open.
                                    if(response.getString("success").equals("1"))
                                    {
                                        Toast.makeText(AddRetailerBalance.this, "balance added", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                }catch(JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                Toast.makeText(AddRetailerBalance.this, ""+anError.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
            }
            else
            {
                Toast.makeText(this, "Your Balance  is low ", Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(this, "please  enter  amount ", Toast.LENGTH_SHORT).show();
        }



    }
}
