/*
 * Registers a new retailer under the distributor whose session is stored in the "bestpay"
 * preferences. onCreate reads key, aid and did once. reg requires name, password and mobile to be
 * non-empty, then posts them with did and the stored key to the registration service. A success
 * value of "1" opens the distributor dashboard and closes this form.
 */
package com.it.micait.bestpayadmin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.it.micait.bestpaydist.DistributorDashBoard;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class RetailerReg extends AppCompatActivity {

    EditText edtphone,edtname,edtpass;
    SharedPreferences sharedpreferences;
    String key,aid,did;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The form reuses the distributor registration layout, so that layout must contain
        // edtmobile, edtName and edtpassword.
        setContentView(R.layout.activity_distributor_reg);

        edtphone = (EditText)findViewById(R.id.edtmobile);
        edtname = (EditText)findViewById(R.id.edtName);
        edtpass = (EditText)findViewById(R.id.edtpassword);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sharedpreferences = getSharedPreferences("bestpay", Context.MODE_PRIVATE);
        key=sharedpreferences.getString("key","");
        aid=sharedpreferences.getString("aid","");

        did=sharedpreferences.getString("did","");
    }




    public void reg(View v)
    {
        String name=edtname.getText().toString();
        String passkey=edtpass.getText().toString();
        String mobile= edtphone.getText().toString();
        // getText().toString() gives a string, so the isEmpty checks decide the outcome; a field
        // holding only spaces still counts as filled.
        if(name!=null && !name.isEmpty() && passkey!=null && !passkey.isEmpty() && mobile!=null && !mobile.isEmpty())
        {
            // "password" carries the typed password for the new retailer, while "passkey" carries
            // the session key read from preferences.
            AndroidNetworking.post("http://www.payments-api.example/service/retailor_registration.php")
                    .addBodyParameter("Name",name)
                    .addBodyParameter("MobileNo",mobile)
                    .addBodyParameter("did",did)
                    .addBodyParameter("password",passkey)
                    .addBodyParameter("passkey",key)
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try{
                                // Any success value other than "1" gives no message and leaves the
                                // form open with its input.
                                if(response.getString("success").equals("1"))
                                {

                                    Intent i = new Intent(RetailerReg.this,DistributorDashBoard.class);
                                    startActivity(i);
                                    // Closing the form after starting the dashboard keeps Back
                                    // from returning to it.
                                    finish();
                                }
                            }catch(JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Toast.makeText(RetailerReg.this, anError.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
        else
        {
            Toast.makeText(this, "all fields are compulsory", Toast.LENGTH_SHORT).show();
        }


    }
    /**
     * Every item is reported as handled; only the home arrow closes the screen.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

}
