/*
 * Shows a retailer's balance fetched once in onCreate with the stored key and rid. The first
 * element of the "tejas" array in the reply supplies BalAmount, shown as a double.
 */
package com.it.micait.bestpaydist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Balance extends AppCompatActivity {
    SharedPreferences sharedpreferences;
    TextView txtbalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        sharedpreferences=getSharedPreferences("bestpay", Context.MODE_PRIVATE);
        // Both values default to empty and are appended to the query unencoded.
        final String key=sharedpreferences.getString("key","");
        String rid= sharedpreferences.getString("rid","");
        txtbalance=(TextView)findViewById(R.id.txtbal);


        AndroidNetworking.get("http://www.paysite.example/api/retailor_account_show_bal.php?key="+key+"&rid="+rid)
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // Assumes at least one element; an empty array or a missing field
                            // throws JSONException, leaving the text view unchanged.
                            JSONArray jsonArray=response.getJSONArray("tejas");
                            JSONObject jsonObject=jsonArray.getJSONObject(0);
                            Double d=jsonObject.getDouble("BalAmount");

                            txtbalance.setText(String.valueOf(d));


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(Balance.this, ""+anError.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                });

    }

    /**
     * Click handler that only closes this screen.
     */
    public void Recharge(View view) {
        finish();
    }
}
