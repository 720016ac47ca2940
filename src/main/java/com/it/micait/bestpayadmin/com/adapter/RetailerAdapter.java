/*
 * Supplies the distributor dashboard's retailer list from five parallel lists (names, mobiles,
 * statuses, dids, rids), where one index refers to the same retailer in each. Every row shows the
 * name, the number and a letter badge, plus add, delete and edit icons. Add opens
 * AddRetailerBalance, and edit opens RetailerEdit and closes the dashboard. Delete calls the
 * delete service and, on any response, removes that retailer from all five lists and redraws. The
 * lists must stay the same length and aligned for positions to match.
 */
package com.it.micait.bestpayadmin.com.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.it.micait.bestpaydist.DistributorDashBoard;
import com.it.micait.bestpayadmin.R;
import com.it.micait.bestpayadmin.RetailerEdit;

import java.util.ArrayList;

public class RetailerAdapter extends BaseAdapter {

    DistributorDashBoard dashboard;
   /**
    * The constructor stores the caller's list references, so removals made here also change the
    * dashboard's lists.
    */
   ArrayList names,mobiles,statuses,dids,rids;


    public RetailerAdapter(DistributorDashBoard dashboard, ArrayList names, ArrayList mobiles, ArrayList status, ArrayList did, ArrayList rid) {
        this.dashboard=dashboard;
        this.names=names;
        this.mobiles=mobiles;
        this.statuses=status;
        this.dids=did;
        this.rids=rid;

    }

    @Override
    public int getCount() {

        // The row count comes from names, so the other four lists must be at least as long.
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows read the lists directly by position; no item object or id is exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A fresh row is inflated on every call and convertView is ignored, so listeners are
        // always bound to this call's position.
        View v = dashboard.getLayoutInflater().inflate(R.layout.itemview,null);


        TextView txtName = (TextView)v.findViewById(R.id.txtName);
        TextView txtMobile = (TextView)v.findViewById(R.id.txtMobile);
        ImageView img = (ImageView)v.findViewById(R.id.image_view);
        ImageView imgdelete = (ImageView)v.findViewById(R.id.imgdelete);
        ImageView imgadd = (ImageView)v.findViewById(R.id.imgadd);
        ImageView imgedit = (ImageView)v.findViewById(R.id.imgedit);


        imgadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(dashboard,AddRetailerBalance.class);
                // Both ids are passed as strings, which the target screen reads with
                // getStringExtra.
                i.putExtra("did",dids.get(position).toString());
                i.putExtra("rid",rids.get(position).toString());
                dashboard.startActivity(i);
            }
        });

        imgdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rid object itself is kept so the response can find the row later by
                // equality; with duplicate rids, indexOf picks the first match.
                final Object retailer = rids.get(position);
                // parseInt requires a numeric rid and drops leading zeros, so "007" is sent as 7;
                // a non-numeric rid throws inside the click handler.
                AndroidNetworking.get("http://www.payments-api.example/service/retailor_delete.php?rid=" + Integer.parseInt(rids.get(position).toString()))
                        .build()
                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response) {
                                Toast.makeText(dashboard, "Retailer deleted", Toast.LENGTH_SHORT).show();
                                // the row's place now: a delete answered meanwhile may have moved it
                                int index = rids.indexOf(retailer);
                                // index is -1 when the rid is already gone, for example after two
                                // delete taps on the same row are both answered; then only the
                                // redraw runs.
                                if (index >= 0) {
                                    // Removing the same index from all five lists keeps them
                                    // aligned.
                                    names.remove(index);
                                    mobiles.remove(index);
                                    rids.remove(index);
                                    statuses.remove(index);
                                    dids.remove(index);
                                }
                               // Makes the ListView call getCount and getView again, so rows after
                               // the removed one shift up.
                               notifyDataSetChanged();
                            }

                            @Override
                            public void onError(ANError anError) {
                                Toast.makeText(dashboard, ""+anError.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });

        imgedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(dashboard,RetailerEdit.class);
                i.putExtra("did",dids.get(position).toString());
                i.putExtra("rid",rids.get(position).toString());
                i.putExtra("name",names.get(position).toString());
                i.putExtra("phone",mobiles.get(position).toString());
                i.putExtra("status",statuses.get(position).toString());
                dashboard.startActivity(i);
                // The dashboard is closed here; RetailerEdit starts a new one after a successful
                // update.
                dashboard.finish();

            }
        });
        // An empty name makes charAt(0) throw, and a non-numeric status makes parseInt throw. Both
        // are caught, so the row is still returned, with the name and number already set but no
        // badge.
        try {
            txtName.setText(names.get(position).toString());
            txtMobile.setText(mobiles.get(position).toString());
            String letter = String.valueOf(names.get(position).toString().charAt(0));
            // A status of "1" gives a blue badge; any other number, such as "0", gives a red one.
            if(Integer.parseInt(statuses.get(position).toString())==1) {
                // The third argument is the corner radius of the rounded rectangle.
                img.setImageDrawable(TextDrawable.builder().buildRoundRect(letter, Color.BLUE, 10));
            }
            else
            {
                img.setImageDrawable(TextDrawable.builder().buildRoundRect(letter, Color.RED, 10));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return v;
    }
}
