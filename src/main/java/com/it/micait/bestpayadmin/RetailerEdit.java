/*
 * Edits one retailer's name and mobile number. The form is prefilled from intent extras that
 * RetailerAdapter's edit icon supplies: name, phone, did, rid and status. update posts the edited
 * fields together with the unchanged did, rid and status to the edit service. When the reply's
 * success is "1", it opens a new distributor dashboard; any other reply is shown as raw text. The
 * up arrow closes the screen.
 */
package com.it.micait.bestpayadmin;

import android.content.Intent;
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

public class RetailerEdit extends AppCompatActivity {

    String name,status;
    int rdid,rid;
    EditText edtname,edtphone;
    String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailer_edit);

        edtname = (EditText)findViewById(R.id.editname);
        edtphone = (EditText)findViewById(R.id.editmobile);
        Intent i = getIntent();
        name = i.getStringExtra("name");
        // did and rid arrive as strings; a missing or non-numeric extra makes parseInt throw here
        // and onCreate fails.
        rdid = Integer.parseInt(i.getStringExtra("did"));
        rid = Integer.parseInt(i.getStringExtra("rid"));
        status = i.getStringExtra("status");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        phone = i.getStringExtra("phone");
        edtphone.setText(phone);
        edtname.setText(name);
    }

    /**
     * The fields are sent without checks, so an empty name or number goes to the service as an
     * empty string; status is echoed back unchanged.
     */
    public void update(View v)
    {
        AndroidNetworking.post("http://www.payments-api.example/service/retailor_edit.php")
                .addBodyParameter("Name",edtname.getText().toString())
                 .addBodyParameter("MobileNo",edtphone.getText().toString())
                .addBodyParameter("did",String.valueOf(rdid))
                .addBodyParameter("rid",String.valueOf(rid))
                .addBodyParameter("status",status)
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            // getString also turns a numeric 1 into "1", so both forms count as
                            // success.
                            if(response.getString("success").equals("1"))
                            {
                                Toast.makeText(RetailerEdit.this, "Retailer updated", Toast.LENGTH_SHORT).show();
                                // RetailerAdapter finishes the old dashboard when it opens this
                                // screen, so a new one is started here to show the updated list.
                                Intent i = new Intent(RetailerEdit.this,DistributorDashBoard.class);
                                startActivity(i);

                            }
                            else
                            {
                                Toast.makeText(RetailerEdit.this, ""+response, Toast.LENGTH_SHORT).show();
                            }
                        }catch(JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(RetailerEdit.this, ""+anError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

    }
    /**
     * Returns true for every item, so all menu items count as handled; only the home arrow closes
     * the screen.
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
