/*
 * Lists the distributor's account entries: in onCreate it requests them with the stored key and
 * did, turns each element of the reply's "tejas" array into a text line with name, mobile and
 * amount, and shows the lines in a simple list. The home button closes the screen.
 */
package com.it.micait.bestpaydist;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Distributortrasactionlist extends AppCompatActivity {
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    ArrayList list;
    ListView lstListView;
    ProgressDialog progressDialog;
    ArrayAdapter arrayAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distributortrasactionlist);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sharedpreferences=getSharedPreferences("bestpay",MODE_PRIVATE);
        list=new ArrayList();
        editor=sharedpreferences.edit();
        lstListView=(ListView)findViewById(R.id.lstview);

        // Key and did default to empty and are appended to the query unencoded.
        String baseurl="http://www.paysite.example/api/distributor_acc_bal.php?key="+sharedpreferences.getString("key","")+"&did="+sharedpreferences.getString("did","");

        AndroidNetworking.get(baseurl)
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            JSONArray jsonArray=response.getJSONArray("tejas");
                            // Each element has its own try, so an entry missing a field is skipped
                            // while the rest are still listed.
                            for (int i=0;i<=jsonArray.length()-1;i++){
                                try {
                                    JSONObject jObject=jsonArray.getJSONObject(i);
                                    String name=jObject.getString("Name");
                                    String mobilenum=jObject.getString("MobileNo");
                                    // Read as a string, so the amount appears exactly as the
                                    // server sent it, e.g. "500.00".
                                    String amt=jObject.getString("BalAmount");
                                    list.add("Name:-\t"+name+"\t  Mobile No:-\t"+mobilenum+"\t  Amount:-\t"+amt);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }
                            // Adapter is set once after the loop; an empty array gives an empty
                            // list, and a reply without "tejas" sets no adapter.
                            arrayAdapter=new ArrayAdapter(Distributortrasactionlist.this,android.R.layout.simple_list_item_1,list);
                            lstListView.setAdapter(arrayAdapter);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {

                    }
                });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No break: finish runs for home, and every item returns true as handled.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();

        }
        return true;
    }
}
