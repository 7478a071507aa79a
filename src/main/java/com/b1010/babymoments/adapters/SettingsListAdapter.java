/*
 * Builds each settings row from a layout resource id paired with an optional IControlManager. The
 * manager is given this adapter and the fresh row so it can wire up the row's controls. Rows are
 * inflated anew on every getView call, so init runs again each time a row is drawn.
 */
package com.b1010.babymoments.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.b1010.babymoments.managers.IControlManager;

import java.util.List;

/**
 * Adapter for the list of settings rows; each row is a layout with an optional control manager
 */
public class SettingsListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Pair<Integer,IControlManager>> values;

    public SettingsListAdapter(Context context, List<Pair<Integer,IControlManager>> values) {
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Pair<Integer,IControlManager> pair = values.get(position);
        View rowView = inflater.inflate(pair.first, parent, false);

        // With a null manager, the inflated layout is returned as it is.
        if(pair.second != null){
            pair.second.init(this, rowView);
        }

        return rowView;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
