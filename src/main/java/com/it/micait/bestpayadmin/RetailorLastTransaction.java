package com.it.micait.bestpayadmin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

public class RetailorLastTransaction extends AppCompatActivity {
    ListView lstview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailor_last_transaction);
        lstview=(ListView)findViewById(R.id.lstview);

    }
}
