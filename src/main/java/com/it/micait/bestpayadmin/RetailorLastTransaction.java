/*
 * Lists the retailer's balance entries. It reads key and rid from the "bestpay" preferences and
 * requests the entries once, when the screen is created. Each object in the reply's "tejas" array
 * becomes one line holding its BalAmount and type. The lines are shown in a plain
 * one-line-per-item ListView.
 */
package com.it.micait.bestpayadmin;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

public class RetailorLastTransaction extends AppCompatActivity {
    ListView lstview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailor_last_transaction);
        lstview=(ListView)findViewById(R.id.lstview);

        // Rows are collected here inside the callback, and the adapter is set only after the loop,
        // so the list appears complete in one step.
        final ArrayList list=new ArrayList();
        SharedPreferences sharedpreferences=getSharedPreferences("bestpay",MODE_PRIVATE);
        String baseurl="http://www.paysite.example/api/retailor_acc_bal.php?key="+sharedpreferences.getString("key","")+"&rid="+sharedpreferences.getString("rid","");

        AndroidNetworking.get(baseurl)
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            JSONArray jsonArray=response.getJSONArray("tejas");
                            // i <= length-1 is the same bound as i < length; an empty array still
                            // sets an adapter, showing an empty list.
                            for (int i=0;i<=jsonArray.length()-1;i++){
                                JSONObject jObject=jsonArray.getJSONObject(i);
                                // getString turns a numeric BalAmount into text; tabs separate the
                                // label, amount and type.
                                list.add("Amount:-\t"+jObject.getString("BalAmount")+"\t  "+jObject.getString("type"));
                            }
                            lstview.setAdapter(new ArrayAdapter(RetailorLastTransaction.this,android.R.layout.simple_list_item_1,list));

                        } catch (JSONException e) {
                            // If any object lacks a field, the adapter is never set, so rows
                            // already collected are not shown.
                            e.printStackTrace();
                        }
                    }

                    // Request failures show nothing; the list stays empty.
                    @Override
                    public void onError(ANError anError) {

                    }
                });

    }
}
