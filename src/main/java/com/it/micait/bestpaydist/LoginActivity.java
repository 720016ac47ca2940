/*
 * Signs a user in by mobile number and password. login posts both fields to the server's login
 * endpoint and waits for a JSON answer. On a success of "1" it stores the returned key, did, rid,
 * type and name in the private "bestpay" preferences, opens the distributor or the retailer
 * dashboard according to type, and finishes. A refused login, a request error and an empty field
 * each end in a short toast with no screen change.
 */
package com.it.micait.bestpaydist;

import android.content.Context;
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
import com.it.micait.bestpayadmin.RetailerDashBoard;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Set in onCreate and read by login, so login can only run once the layout has been inflated.
     */
    EditText edtmobile,edtpassword;
    SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        edtmobile = (EditText)findViewById(R.id.edtmobile);
        edtpassword = (EditText)findViewById(R.id.edtpassword);

        // login writes the session values into this named file, where any screen opening the same
        // name can read them back.
        sharedpreferences = getSharedPreferences("bestpay", Context.MODE_PRIVATE);
    }

    public void login(View v)
    {
        String mobile=edtmobile.getText().toString();
        String password=edtpassword.getText().toString();
        // isEmpty does not trim, so a field holding only spaces passes this check and is sent.
        if(!mobile.isEmpty() && !password.isEmpty())
        {
            // The call returns at once; the answer or the error arrives later in the listener
            // below, on the main thread, where it may touch views.
            AndroidNetworking.post("http://www.paysite.example/api/login.php")
                    .addBodyParameter("MobileNo",mobile)
                    .addBodyParameter("password",password)
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try{
                                // A missing field in the answer throws JSONException, which is
                                // only printed: no toast is shown and no screen is started.
                                if(response.getString("success").equals("1"))
                                {
                                    String type=response.getString("type");
                                    SharedPreferences.Editor editor=sharedpreferences.edit();
                                    // All five values are read before commit, so a missing one
                                    // aborts the write and leaves the earlier session values as
                                    // they were.
                                    editor.putString("key",response.getString("key"));
                                    editor.putString("did",response.getString("did"));
                                    editor.putString("rid",response.getString("rid"));
                                    editor.putString("type",type);
                                    editor.putString("name",response.getString("name"));
                                    // commit writes synchronously, so the values are stored before
                                    // the dashboard starts and reads them.
                                    editor.commit();

                                    // The match is exact and case-sensitive: any type but
                                    // "distributor", such as "retailer", opens RetailerDashBoard.
                                    Intent i = new Intent(LoginActivity.this,type.equals("distributor") ? DistributorDashBoard.class : RetailerDashBoard.class);
                                    startActivity(i);
                                    // Removes the login screen from the back stack, so pressing
                                    // back on the dashboard does not return here.
                                    finish();
                                }
                                else
                                {
                                    Toast.makeText(LoginActivity.this, "invalid login", Toast.LENGTH_SHORT).show();
                                }
                            }catch(JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Toast.makeText(LoginActivity.this, anError.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
        else
        {
            // No request is made while either field is empty.
            Toast.makeText(this, "all fields are compulsory", Toast.LENGTH_SHORT).show();
        }
    }
}
