package com.transsion.tudcui.activity.login.phonesel;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.transsion.tudcui.activity.login.phonesel.PinnedSectionListActivity.CountryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Country rows grouped by initial: a one-letter section row per initial in letter order, each
 * followed by that initial's names in the order the index joined them.
 */
public class PinnedSectionAdapter extends ArrayAdapter<CountryItem> {

    static final int ITEM = 0;
    static final int SECTION = 1;
    private static final int SECTION_BACKGROUND = 0x20808080;

    private final int textViewId;

    /**
     * @param index names by initial, joined with ':' (as PinnedSectionListActivity builds it)
     */
    public PinnedSectionAdapter(Context context, int layout, int textViewId,
                                HashMap<Character, String> index) {
        super(context, layout, textViewId, buildRows(index));
        this.textViewId = textViewId;
    }

    private static List<CountryItem> buildRows(HashMap<Character, String> index) {
        List<Character> initials = new ArrayList<>(index.keySet());
        Collections.sort(initials);
        List<CountryItem> rows = new ArrayList<>();
        for (int section = 0; section < initials.size(); section++) {
            Character initial = initials.get(section);
            addRow(rows, new CountryItem(SECTION, String.valueOf(initial)), section);
            for (String name : index.get(initial).split(":")) {
                addRow(rows, new CountryItem(ITEM, name), section);
            }
        }
        return rows;
    }

    private static void addRow(List<CountryItem> rows, CountryItem item, int section) {
        item.sectionHeaderIndex = section;
        item.listPosition = rows.size();
        rows.add(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (convertView == null && getItemViewType(position) == SECTION) {
            // Section rows recycle among themselves, so their look is set once per view.
            view.setBackgroundColor(SECTION_BACKGROUND);
            ((TextView) view.findViewById(textViewId)).setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).viewType;
    }
}
