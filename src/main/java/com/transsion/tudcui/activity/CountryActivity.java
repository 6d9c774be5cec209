/*
 * Fills in a country name and dialing-code pair on a screen and lets the user change it through a
 * picker. initViews shows a stored choice or runs detectCountry. detectCountry loads the
 * mcc2mnc.txt asset into two maps and matches the IMSI's country code, or falls back to the
 * default locale's country name. Results are shown and saved through TudcAppUtils. A granted
 * phone-state permission reruns detection. A picked country with a new code is saved and shown,
 * clears the password field, and is handed to the subclass through onCountrySelected.
 */
package com.transsion.tudcui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.transsion.core.CoreUtil;
import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.tudcui.R;
import com.transsion.tudcui.activity.login.phonesel.PinnedSectionListActivity;
import com.transsion.tudcui.utils.TudcAppUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CountryActivity extends BaseActivity
{
    private RelativeLayout countryLayout;
    private TextView countryText;
    private TextView countryCodeText;
    /**
     * Keyed by the asset's mcc field. Each value is the country name and dialing code joined by a
     * pipe, e.g. "X|99".
     */
    private HashMap<String, String> mccToCountry;
    /**
     * Keyed by country name for the locale fallback. A name repeated in the asset keeps its last
     * code.
     */
    private HashMap<String, String> countryToCode;



    private void detectCountry()
    {
        String countryIMSI = DeviceInfo.getIMSI();
        Log.d("CountryActivity", "CountryIMSI: imsi = " + countryIMSI);
        loadMccData();
        // A null or empty IMSI takes the locale branch.
        if(countryIMSI != null && countryIMSI.length() > 0)
        {
            // The first three digits of the IMSI are the MCC
            String code = countryIMSI.substring(0, 3);
            // HashMap keys are unique, so at most one entry matches. For an IMSI starting "12345"
            // the code is "123". A value "X|99" splits at index 1 into name "X" and code "99". If
            // no key matches, nothing is shown or saved.
            Iterator<Map.Entry<String, String>> iterator = this.mccToCountry.entrySet().iterator();
            while(iterator.hasNext())
            {
                Map.Entry<String, String> entry = iterator.next();
                if(code.equals(entry.getKey()))
                {
                    String value = entry.getValue();
                    int index = value.indexOf("|");
                    String country = value.substring(0, index);
                    String country_code = value.substring(index + 1);
                    countryText.setText(country);
                    countryCodeText.setText(country_code);
                    TudcAppUtils.setCountry(this, country);
                    TudcAppUtils.setCountryCode(this, country_code);
                }
            }
        }
        else
        {
            // The name is taken in US English, the form looked up in countryToCode. A bracketed
            // suffix is dropped, so "Name (Region)" becomes "Name". A name missing from the map
            // gives a null code, which is shown and saved as it is.
            String localeCountry = Locale.getDefault().getDisplayCountry(Locale.US);
            if(localeCountry.contains("(")) {
                localeCountry = localeCountry.split("\\(")[0].trim();
            }
            String country_code = countryToCode.get(localeCountry);
            countryText.setText(localeCountry);
            countryCodeText.setText(country_code);
            TudcAppUtils.setCountry(this, localeCountry);
            TudcAppUtils.setCountryCode(this, country_code);
        }

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * A country the user picked wins over detection. Detection runs until the user picks one.
     */
    protected void initViews()
    {
        // The layout must already be set and hold these three views, since the listener is
        // attached without a null check.
        countryLayout = this.findViewById(R.id.country_and_contryCode);
        countryText = this.findViewById(R.id.login_country);
        countryCodeText = this.findViewById(R.id.login_countryCode);
        countryLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), PinnedSectionListActivity.class);
                // Request code 2 is the one onActivityResult checks for the picker's reply.
                startActivityForResult(intent, 2);
            }
        });
        if(TudcAppUtils.hasCountry(this))
        {
            countryText.setText(TudcAppUtils.getCountry(this));
            countryCodeText.setText(TudcAppUtils.getCountryCode(this));
        }
        else
        {
            detectCountry();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The requestCode is ignored. Reading the IMSI needs READ_PHONE_STATE, so once it is
        // granted detection is retried, unless the user has picked a country.
        if(ActivityCompat.checkSelfPermission(CoreUtil.getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
        {
            if(!TudcAppUtils.hasCountry(this))
            {
                detectCountry();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on an OK reply to the picker. When the chosen code equals the stored one
        // nothing changes, so re-picking the current country leaves the password and the subclass
        // untouched.
        if(resultCode == Activity.RESULT_OK && requestCode == 2)
        {
            String country = data.getStringExtra("country");
            String countryCode = data.getStringExtra("countryCode");
            String curCountryCode = TudcAppUtils.getCountryCode(this.getApplicationContext());
            if(!curCountryCode.equals(countryCode))
            {
                TudcAppUtils.setCountry(this.getApplicationContext(), country);
                TudcAppUtils.setCountryCode(this.getApplicationContext(), countryCode);
                // A null name is still saved above, but the views, password and callback are then
                // skipped.
                if(country != null)
                {
                    countryText.setText(country);
                    countryCodeText.setText(countryCode);

                    // Clear the entered password when the country changes
                    EditText et_password = findViewById(R.id.et_password);
                    if(et_password != null)
                    {
                        et_password.setText("");
                    }

                    onCountrySelected(country, countryCode);
                }
            }
        }
    }

    /**
     * Called only after a newly picked country has been saved and shown, never by detection or by
     * restoring a stored choice.
     */
    protected abstract void onCountrySelected(String country, String countryCode);

    public void loadMccData()
    {
        AssetManager assetManager = getAssets();
        try
        {
            // Reads the whole asset in 4 KB chunks until read reports end of stream, then decodes
            // it with the platform default charset.
            InputStream open = assetManager.open("mcc2mnc.txt");
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            int len;
            while ((len = open.read(bytes, 0, bytes.length)) > 0)
            {
                outputStream.write(bytes, 0, len);
            }
            open.close();
            String str = new String(outputStream.toByteArray());
            // New maps are made on each load, so a reload replaces earlier data. Each element
            // supplies cn, pcc and mcc, and a missing field reads as an empty string. A repeated
            // mcc keeps the last entry.
            this.mccToCountry = new HashMap<>();
            this.countryToCode = new HashMap<>();
            JSONArray jsonArray = new JSONArray(str);
            for (int i = 0; i < jsonArray.length(); ++i)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String country = jsonObject.optString("cn", "");
                String code = jsonObject.optString("pcc", "");
                String mcc = jsonObject.optString("mcc", "");
                this.mccToCountry.put(mcc, country + "|" +code);
                this.countryToCode.put(country, code);
            }
        }
        catch(Exception e)
        {
            Log.e("CountryActivity", "generateData: e = " + e.toString());
            e.printStackTrace();
        }
    }
}
