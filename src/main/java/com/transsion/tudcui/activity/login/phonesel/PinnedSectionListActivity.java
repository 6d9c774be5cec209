/*
 * Shows a searchable country list and returns the chosen country and its phone code to the caller.
 * loadCountryData reads the asset mcc2mnc.txt as a JSON array. It maps each "cn" name to its "pcc"
 * code and groups the names by first character, and setupList hands that grouping to
 * PinnedSectionAdapter. Typing jumps to the first name that starts with the text, and tapping a
 * country returns it as RESULT_OK. Both maps are filled during onCreate and only read afterwards.
 */
package com.transsion.tudcui.activity.login.phonesel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.transsion.tudcui.R;
import com.transsion.tudcui.activity.BaseActivity;
import com.transsion.tudcui.utils.TudcAppUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PinnedSectionListActivity extends BaseActivity implements View.OnClickListener {

    PinnedSectionAdapter adapter;
    PinnedSectionListView countryList;

    private EditText search;
    RippleView backButton;
    /**
     * Maps a country name to its "pcc" value. A repeated name keeps the code of its last entry,
     * and the map stays null if loading fails before it is created.
     */
    private HashMap<String, String> codeByCountry;
    /**
     * Maps a first character to every name that starts with it, joined by ":" in asset order; for
     * example, entries "Ghana" then "Greece" give 'G' mapped to "Ghana:Greece".
     */
    private HashMap<Character, String> indexByInitial;
    TextView cancelText;

    /**
     * The data must load before the adapter is built, since the adapter receives indexByInitial,
     * which is null until then. RTL languages use simple_list_item_2 and the others
     * simple_list_item_1, both with text in R.id.text1.
     */
    @SuppressLint("NewApi")
    private void setupList() {
        loadCountryData();

        countryList.setFastScrollAlwaysVisible(true);

        if (TudcAppUtils.isRtlLanguage(this)) {
            adapter = new PinnedSectionAdapter(this,
                    R.layout.simple_list_item_2, R.id.text1, indexByInitial);
        } else {
            adapter = new PinnedSectionAdapter(this,
                    R.layout.simple_list_item_1, R.id.text1, indexByInitial);
        }

        countryList.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tudc_activity_phonesel);
        search = findViewById(R.id.search_box);
        backButton = findViewById(R.id.country_back);
        ImageView icon = findViewById(R.id.search_icon_left);
        cancelText = findViewById(R.id.country_cancel_text);
        countryList = findViewById(R.id.country_list);
        setupList();

        // toString returns the country name, so an item whose name is a single character is
        // ignored. A country item returns the "country" and "countryCode" extras, marks the
        // country as changed and finishes.
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                CountryItem ci = (CountryItem) countryList.getAdapter().getItem(
                        position);
                if (ci != null && ci.toString().length() != 1) {
                    Intent intent = new Intent();
                    intent.putExtra("country", ci.countryName);
                    // Looked up by name, so a name missing from codeByCountry gives a null code
                    // extra.
                    intent.putExtra("countryCode", codeByCountry.get(ci.countryName));
                    PinnedSectionListActivity.this.setResult(RESULT_OK, intent);
                    TudcAppUtils.setCountryChanged(getApplicationContext(), true);
                    PinnedSectionListActivity.this.finish();
                }
            }
        });

        // Sets no result, so the caller receives the default canceled result.
        backButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                TudcAppUtils.hideSoftInput(PinnedSectionListActivity.this);
                PinnedSectionListActivity.this.finish();
            }
        });

        search.addTextChangedListener(new TextWatcher() {

            // The cancel text shows only while the box has content. A non-empty query scans items
            // in order and selects the stored listPosition of the first name that starts with it,
            // ignoring case; for example, "gh" picks "Ghana". With no match the selection stays,
            // and an empty box scrolls to the top.
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (search.length() > 0) {

                    cancelText.setVisibility(View.VISIBLE);
                } else {
                    cancelText.setVisibility(View.GONE);
                }

                if (s.length() > 0) {
                    for (int i = 0; i < countryList.getAdapter().getCount(); i++) {
                        CountryItem ci = (CountryItem) countryList.getAdapter()
                                .getItem(i);

                        if (ci != null) {
                            if (ci.countryName.toLowerCase().startsWith(
                                    s.toString().toLowerCase())) {
                                countryList.setSelection(ci.listPosition);
                                break;
                            }
                        }
                    }
                } else {
                    countryList.setSelection(0);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the search action is consumed, and all it does is close the keyboard, since
                // matching already happens as the user types; other actions return false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) v
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(
                                v.getApplicationWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }

        });
        // Clearing the box fires onTextChanged, which hides this text again and scrolls to the
        // top.
        cancelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                search.setText("");

            }
        });

    }

    /**
     * Empty; the listeners set in onCreate handle the clicks instead.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Reads the whole asset in 4096-byte chunks and parses it as one JSON array. Entries with an
     * empty or missing "cn" are skipped, and a missing "pcc" is stored as "". Any exception is
     * only printed, which leaves the maps partly filled or null.
     */
    public void loadCountryData() {
        AssetManager am = getAssets();
        try {
            InputStream is = am.open("mcc2mnc.txt");
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            byte buffer[] = new byte[4096];
            int readLen = 0;
            while ((readLen = is.read(buffer, 0, buffer.length)) > 0) {
                os.write(buffer, 0, readLen);
            }
            is.close();

            String jsonStr = new String(os.toByteArray());

            indexByInitial = new HashMap<>();
            codeByCountry = new HashMap<>();

            JSONArray ja = new JSONArray(jsonStr);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);

                String cn = jo.optString("cn", "");
                String pcc = jo.optString("pcc", "");

                if (!"".equals(cn)) {
                    codeByCountry.put(cn, pcc);
                    // The raw first character is the key, so different letter cases or accented
                    // letters form separate groups.
                    char initial = cn.charAt(0);

                    String exist = indexByInitial.get(initial);
                    if (exist != null) {
                        StringBuffer sb = new StringBuffer(exist);
                        sb.append(":");
                        sb.append(cn);
                        indexByInitial.put(initial, sb.toString());
                    } else {
                        indexByInitial.put(initial, cn);
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * One list entry. The constructor does not set sectionHeaderIndex or listPosition, so both
     * stay 0 until assigned; the search jumps to listPosition.
     */
    static class CountryItem {
        public final int viewType;
        public final String countryName;
        public int sectionHeaderIndex;
        public int listPosition;

        CountryItem(int viewType, String countryName) {
            this.viewType = viewType;
            this.countryName = countryName;
        }

        @Override
        public String toString() {
            return countryName;
        }
    }
}
