/*
 * Feeds the distributor dashboard's retailer list from five parallel lists that share one index
 * per retailer: name, mobile, status, distributor id and retailer id. Add balance opens
 * AddRetailerBalance with the row's ids. Edit opens RetailerEdit with all five values and closes
 * the dashboard. Delete calls the server and, once it answers, removes that retailer's entry from
 * all five lists together so they stay aligned. The constructor keeps the caller's list references
 * rather than copies, so removals show in any other holder of those lists.
 */
package com.it.micait.bestpaydist.com.adapter;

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
import com.it.micait.bestpaydist.R;
import com.it.micait.bestpayadmin.RetailerEdit;

import java.util.ArrayList;

public class RetailerAdapter extends BaseAdapter {
    DistributorDashBoard dashboard ;
    ArrayList names;
    ArrayList mobiles;
    ArrayList rids;
    ArrayList statuses;
    ArrayList dids;

    /**
     * The argument order is names, mobiles, statuses, dids, rids, unlike the field order. All five
     * lists must be equally long, because getView reads each at the same position.
     */
    public RetailerAdapter(DistributorDashBoard dashboard, ArrayList names, ArrayList mobiles, ArrayList statuses, ArrayList dids, ArrayList rids) {
        this.dashboard = dashboard;
        this.names = names;
        this.mobiles = mobiles;
        this.statuses = statuses ;
        this.dids = dids ;
        this.rids = rids ;
    }

    @Override
    public int getCount() {
        // The row count follows names only; the other lists are expected to match it in length.
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        // No per-row object or stable id is exposed; the click handlers read the lists directly by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so the listeners
        // below are bound anew to this position each time.
        View view = dashboard.getLayoutInflater().inflate(R.layout.itemview, null);
        TextView name = view.findViewById(R.id.txtName);
        TextView mobile = view.findViewById(R.id.txtMobile);
        ImageView img = view.findViewById(R.id.image_view);
        ImageView delete = view.findViewById(R.id.imgdelete);
        ImageView edit = view.findViewById(R.id.imgedit);
        ImageView addbalance = view.findViewById(R.id.imgadd);
        addbalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(dashboard , AddRetailerBalance.class);
                intent.putExtra("did", dids.get(position) .toString());
                intent.putExtra("rid", rids.get(position) .toString());
                dashboard.startActivity(intent);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
                // The retailer id is parsed to an int before going into the query, so a
                // non-numeric id throws here and no request is sent.
                String url = "http://www.recharge-api.example/app/retailor_delete.php?rid=" + Integer.parseInt(rids.get(position).toString()) ;
                final Object retailer = rids.get(position);
                AndroidNetworking.get(url).build().getAsString(new StringRequestListener() {
                   @Override
                    public void onResponse(String response) {
                       // Any reply that arrives counts as a deletion; the response body is not
                       // inspected.
                       Toast.makeText(dashboard, "Retailer deleted", Toast.LENGTH_SHORT).show();
                       // the row's place now: a delete answered meanwhile may have moved it
                       int index = rids.indexOf(retailer);
                       if (index >= 0) {
                           // All five lists drop the same index. For example, deleting the
                           // retailer found at index 2 removes entry 2 from each list, so later
                           // rows still line up.
                           names.remove(index);
                           mobiles.remove(index);
                           rids.remove(index) ;
                           statuses.remove(index);
                           dids.remove(index);
                       }
                       // Redraws the list so the removed row disappears and the later rows shift
                       // up.
                       notifyDataSetChanged();
                    }

                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(dashboard, ""+anError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(dashboard , RetailerEdit.class) ;
                intent.putExtra("did", dids.get(position) .toString());
                intent.putExtra("rid", rids.get(position) .toString());
                intent.putExtra("name", names.get(position) .toString());
                intent.putExtra("phone", mobiles.get(position) .toString());
                intent.putExtra("status", statuses.get(position) .toString());
                dashboard.startActivity(intent);
                // The dashboard is finished after the editor starts, so this instance is no longer
                // on the back stack beneath the editor.
                dashboard.finish();

            }
        });
        // Name and mobile are set before the steps that can throw. An empty name fails at
        // charAt(0) and a non-numeric status fails in parseInt; the catch logs either one, and the
        // row keeps its texts but gets no initial badge.
        try {
            name.setText(names.get(position).toString());
            mobile.setText(mobiles.get(position).toString());
            String str = String.valueOf(names.get(position).toString().charAt(0));
            int status = Integer.parseInt(statuses.get(position).toString()) ;
            // Status 1 gives a blue rounded badge with the name's first letter; any other number,
            // such as "0" or "2", gives red.
            if(status == 1)
            {
                TextDrawable textDrawable = TextDrawable.builder().buildRoundRect(str, Color.BLUE, 10);
                img.setImageDrawable(textDrawable);
            }
            else {
                TextDrawable textDrawable = TextDrawable.builder().buildRoundRect(str, Color.RED, 10);
                img.setImageDrawable(textDrawable);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}
