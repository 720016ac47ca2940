/*
 * Shows the retailer's home screen: an auto-cycling image slider, a set of buttons that each open
 * another screen, and the retailer's current balance. Session values (key, rid and others) live in
 * the "bestpay" shared preferences, which this screen both reads and writes. Each time the screen
 * comes to the front, onResume asks the balance service for the balance. It shows the result and
 * stores it as a whole number under "bal". Logout clears the stored session values and returns to
 * the login screen.
 */
package com.it.micait.bestpayadmin;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.it.micait.bestpayadmin.com.recharge.Datacard;
import com.it.micait.bestpayadmin.com.recharge.DthRecharge;
import com.it.micait.bestpayadmin.com.recharge.ElectricBillActivity;
import com.it.micait.bestpayadmin.com.recharge.GasRecharge;
import com.it.micait.bestpayadmin.com.recharge.Landline;
import com.it.micait.bestpayadmin.com.recharge.Postpaid;
import com.it.micait.bestpayadmin.com.recharge.Recharge;
import com.it.micait.bestpaydist.Balance;
import com.it.micait.bestpaydist.LoginActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetailerDashBoard extends AppCompatActivity {

    private SliderLayout slider;
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    TextView txtbalance;
    /**
     * Image URLs for the slider; each entry becomes one slide, in list order.
     */
    ArrayList<String> images = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_retailer_dash_board);


        slider = (SliderLayout)findViewById(R.id.slider);
        sharedpreferences = getSharedPreferences("bestpay", MODE_PRIVATE);
        editor = sharedpreferences.edit();
        final String key = sharedpreferences.getString("key", "");
        String rid = sharedpreferences.getString("rid", "");
        txtbalance = (TextView)findViewById(R.id.retailer_bal);
        images.add("https://towercapllc.com/wp-content/uploads/2016/08/Commercial-Real-Estate-Finance.jpg");
        images.add("https://i.pinimg.com/originals/4a/7d/fc/4a7dfc6a68ddbc033e2f08f643b47ffa.png");
        images.add("https://assets.vccircle.com/uploads/2017/06/au-finance-ipo-story_thinkstockphotos-607900634.jpg");

        // Builds one TextSliderView per URL; i <= size-1 is the same bound as i < size, so the
        // three URLs give three slides.
        for(int i = 0; i <= images.size()-1; i++)
        {
            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView
                    .description("Best pay Services")
                    .image(images.get(i))
                    .setScaleType(BaseSliderView.ScaleType.Fit);


            //add your extra information
            textSliderView.bundle(new Bundle());
            // The fresh Bundle attached just above is what getBundle returns here, so the "extra"
            // value travels with that slide.
            textSliderView.getBundle()
                    .putString("extra", "Best pay Sevices");

            slider.addSlider(textSliderView);
        }
        slider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        slider.setCustomAnimation(new DescriptionAnimation());
        // The slider library takes this value in milliseconds, so slides change automatically
        // every three seconds.
        slider.setDuration(3000);

        getSupportActionBar().setTitle("Welcome Retailor");

    }
    /**
     * Each of these click handlers is a public void method taking a View, the shape a layout
     * onClick attribute needs. Each starts one screen with no extras and keeps the dashboard on
     * the back stack.
     */
    public void recharge(View v)
    {
        startActivity(new Intent(this,Recharge.class));
    }
    public void Postpaid(View v)
    {
        startActivity(new Intent(this,Postpaid.class));
    }
    public void dthrecharge(View v)
    {
        startActivity(new Intent(this,DthRecharge.class));
    }
    public void datacard(View v)
    {
        startActivity(new Intent(this,Datacard.class));
    }
    public void electric(View v)
    {
        startActivity(new Intent(this,ElectricBillActivity.class));
    }
    public void gas(View v)
    {
        startActivity(new Intent(this,GasRecharge.class));
    }
    public void landline(View v)
    {
        startActivity(new Intent(this,Landline.class));
    }
    public void balance(View v)
    {
        startActivity(new Intent(this,Balance.class));
    }

    public void trans(View v)
    {
        startActivity(new Intent(this,RetailorLastTransaction.class));

    }

    /**
     * finish only marks the activity to close, so the preference edits below still run after the
     * login screen is started. Only key, aid, did and type are set to empty strings; commit writes
     * them before returning.
     */
    public void logout(View v)
    {
        startActivity(new Intent(this,LoginActivity.class));
        finish();
        editor.putString("key","");
        editor.putString("aid","");
        editor.putString("did","");
        editor.putString("type","");
        editor.commit();
    }

    /**
     * Runs on first display and again on every return from a sub-screen, so the balance is
     * refreshed after any recharge or payment. The dialog stays up until the success or error path
     * dismisses it.
     */
    @Override
    protected void onResume() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.show();

        // key and rid are read fresh from preferences on every resume; either is sent as an empty
        // string when not stored.
        AndroidNetworking.get("http://www.payments-api.example/service/retailor_account_show_bal.php?key="+sharedpreferences.getString("key", "")+"&rid="+sharedpreferences.getString("rid", ""))
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            // Expects a "tejas" array whose first object holds BalAmount. An empty
                            // array or a missing field throws JSONException and lands in the
                            // catch.
                            JSONArray jsonArray = response.getJSONArray("tejas");
                            JSONObject object = jsonArray.getJSONObject(0);
                            // The cast truncates toward zero, so a BalAmount of 152.75 is stored
                            // as 152 under "bal" while the text view shows 152.75 from the double.
                            int balance = (int) object.getDouble("BalAmount");
                            editor.putInt("bal",balance);
                            txtbalance.setText(String.valueOf(object.getDouble("BalAmount")));
                            editor.commit();
                            progressDialog.dismiss();

                        }catch(JSONException e)
                        {
                            // The dialog is dismissed here as well so a malformed response does
                            // not leave it on screen; the shown balance keeps its old text.
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressDialog.dismiss();
                        // Prefixing with an empty string turns a null message into the text "null"
                        // instead of passing null to makeText.
                        Toast.makeText(RetailerDashBoard.this, ""+anError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });


        // The request is asynchronous, so calling super after queueing it does not delay the
        // screen.
        super.onResume();

    }
}
