/*
 * Feeds a list of BabyData entries to a list view, one row per baby with its name, its formatted
 * birthday and a delete button. The constructor hands the adapter to the BabiesListListner. Each
 * delete click passes the whole row view back to that listener, and the entry can be read from the
 * row's tag. remove and addItem change the shared list in place and then refresh the view.
 */
package com.b1010.babymoments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.b1010.babymoments.R;
import com.b1010.babymoments.data.BabyData;
import com.b1010.babymoments.listners.BabiesListListner;

import java.text.DateFormat;
import java.util.List;

/**
 * Baby adapter for a list in settings activity
 */
public class BabyListAdapter extends BaseAdapter {
    private final Context context;
    private final List<BabyData> values;
    private BabiesListListner listner;

    public BabyListAdapter(Context context, List<BabyData> values, BabiesListListner listner) {
        this.context = context;
        this.values = values;
        this.listner = listner;
        // The listener gets a reference back to this adapter before any row exists.
        listner.setBabyListAdapter(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, and convertView is not reused.
        View rowView = inflater.inflate(R.layout.settings_baby_item, parent, false);

        // The row carries its BabyData as its tag, which is how a row handed to deleteBaby maps
        // back to an entry.
        rowView.setTag(values.get(position));

        TextView nameView = (TextView)rowView.findViewById(R.id.babyName);
        TextView ageView = (TextView)rowView.findViewById(R.id.babyAge);

        Button button = (Button)rowView.findViewById(R.id.buttonDeleteBaby);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going up two parents from the button relies on the button sitting exactly two
                // levels deep in the settings_baby_item layout.
                View item = (View)v.getParent().getParent(); // full item
                listner.deleteBaby(item);
            }
        });

        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        nameView.setText(values.get(position).getName());
        // This shows the birthday itself in the device's date format, not a computed age.
        ageView.setText(dateFormat.format(values.get(position).getBirthday()));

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

    public void remove(BabyData data){
        values.remove(data);
        notifyDataSetChanged();
    }

    /**
     * Returns the list's own instance that equals the argument, or null. BabyData equality
     * compares names only, so a copy with the same name finds the stored entry.
     */
    public BabyData getItem(BabyData baby){
        for(BabyData b : this.values){
            if(b.equals(baby)){
                return b;
            }
        }

        return null;
    }

    public void addItem(BabyData data){
        this.values.add(data);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
