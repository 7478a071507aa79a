/*
 * Lists font file names and draws the same sample text in each font, loading each typeface from
 * the app assets under fonts/. The row and its text view are both tagged with the font name, so a
 * click handler can read which font was picked.
 */
package com.b1010.babymoments.adapters;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.b1010.babymoments.R;

import java.util.List;
import java.util.Locale;

public class FontListAdapter extends BaseAdapter {
    private String text;
    private final List<String> items;
    LayoutInflater layoutInflater;
    AssetManager assetManager;

    public FontListAdapter(Context context, String text, List<String> items) {
        this.text = text;
        this.items = items;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assetManager = context.getAssets();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String fontName = items.get(position);
        // The typeface is loaded again on every call. Locale.US keeps the path formatting
        // independent of the device locale.
        Typeface font = Typeface.createFromAsset(assetManager, String.format(Locale.US, "fonts/%s", fontName));
        // convertView is replaced by a freshly inflated row each time rather than reused.
        convertView = layoutInflater.inflate(R.layout.font_list_item, null);

        TextView textView = (TextView) convertView.findViewById(R.id.fontTextView);
        textView.setText(text);
        textView.setTag(fontName);
        textView.setTypeface(font, Typeface.NORMAL);

        convertView.setTag(fontName);
        return convertView;
    }
}
