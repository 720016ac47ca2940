/*
 * Distributor dashboard: on every resume it fetches the distributor's balance and the list of its
 * retailers using the stored key and did. The balance is shown and its integer part saved as
 * "dbal". The retailer fields fill five parallel lists passed to RetailerAdapter. The image opens
 * the transaction list, add opens retailer registration, and the logout menu blanks stored login
 * values before opening LoginActivity.
 */
package com.it.micait.bestpaydist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.it.micait.bestpayadmin.RetailerReg;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.it.micait.bestpaydist.com.adapter.RetailerAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistributorDashBoard extends AppCompatActivity {
    ListView lstview;
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    /**
     * These five lists are parallel: index i in each holds one retailer's name, mobile, status,
     * did and rid, as read from the same JSON element.
     */
    ArrayList rlist = new ArrayList();
    ArrayList mobilenum = new ArrayList();
    ArrayList status = new ArrayList();
    ArrayList rdid = new ArrayList();
    ArrayList rid = new ArrayList();
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the layout named activity_admin_dash_board; the ids looked up below must exist
        // there.
        setContentView(R.layout.activity_admin_dash_board);
        lstview = (ListView) findViewById(R.id.lstview);
        final TextView txtbal = (TextView) findViewById(R.id.txtbalance);
        imageView = (ImageView) findViewById(R.id.imageView);

        sharedpreferences = getSharedPreferences("bestpay", Context.MODE_PRIVATE);
        String name = sharedpreferences.getString("name", "");
        getSupportActionBar().setTitle(name);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DistributorDashBoard.this , Distributortrasactionlist.class));

            }
        });



    }

    public void add(View view) {
        Intent intent = new Intent(this, RetailerReg.class);
        startActivity(intent);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return super.onCreateOptionsMenu(menu);

    }

    /**
     * editor is first assigned in onResume, which runs before the menu is usable, so it is set
     * when logout runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_logout) {
            editor.putString("key", "");
            editor.putString("aid", "");
            editor.putString("did", "");
            editor.putString("type", "");
            editor.putString("name", "");
            // commit writes synchronously, so the blanked values are stored before LoginActivity
            // starts; finish removes the dashboard from the back stack.
            editor.commit();
            Intent intent = new Intent(DistributorDashBoard.this, LoginActivity.class);
            startActivity(intent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on each return to the foreground, so balance and retailer list refresh after, for
     * example, registering a retailer.
     */
    @Override
    protected void onResume() {
        final TextView txtbal = (TextView) findViewById(R.id.txtbalance);
        sharedpreferences = getSharedPreferences("bestpay", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        String key = sharedpreferences.getString("key", "");
        String did = sharedpreferences.getString("did", "");


        AndroidNetworking.get("http://www.paysite.example/api/distributor_account_show_bal.php?key=" + key + "&did=" + did)
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            JSONArray jsonArray = response.getJSONArray("tejas");
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            Double d = jsonObject.getDouble("BalAmount");
                            // intValue truncates, e.g. 150.75 is stored as "dbal" 150 while the
                            // text shows 150.75.
                            int i = d.intValue();
                            editor.putInt("dbal", i);
                            editor.commit();

                            txtbal.setText(String.valueOf(d));


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(DistributorDashBoard.this, ""+anError.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                });


        // Cleared before each request so repeated resumes do not duplicate rows; the balance and
        // list requests complete independently, in no fixed order.
        rlist.clear();
        mobilenum.clear();
        status.clear();
        rdid.clear();
        rid.clear();

        String baseurl = "http://www.paysite.example/api/retailor_list.php?passkey=" + key + "&did=" + did;


        AndroidNetworking.get(baseurl)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            JSONArray jsonArray = response.getJSONArray("tejas");
                            // One element missing any of the five fields throws, ending the loop
                            // with earlier rows already appended and no adapter set for this
                            // response.
                            for (int i = 0; i <= jsonArray.length() - 1; i++) {
                                JSONObject jobject = jsonArray.getJSONObject(i);
                                String name = jobject.getString("Name");
                                rlist.add(name);
                                String num = jobject.getString("MobileNo");
                                mobilenum.add(num);
                                int sta = jobject.getInt("status");
                                status.add(sta);
                                int did = jobject.getInt("did");
                                rdid.add(did);
                                int id = jobject.getInt("rid");
                                rid.add(id);
                            }
                            // A fresh adapter is built from the shared lists on each successful
                            // load.
                            RetailerAdapter arrayAdapter = new RetailerAdapter(DistributorDashBoard.this, rlist, mobilenum, status, rdid, rid);
                            lstview.setAdapter(arrayAdapter);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {


                    }
                });

        // super.onResume runs only after both requests are queued, since they return
        // asynchronously.
        super.onResume();
    }

}
