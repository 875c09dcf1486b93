/*
 * Stand-in for com.tagcloud.library's TagBaseAdapter: one tag per Spec, showing its unit; a checked
 * spec is drawn white on blue, an unchecked one dark on grey.
 */
package com.tagcloud.library;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvovik.model.Spec;

import java.util.ArrayList;
import java.util.List;

public class TagBaseAdapter extends BaseAdapter {
    private final Context context;
    private List<Spec> specs = new ArrayList<Spec>();

    public TagBaseAdapter(Context context) {
        this.context = context;
    }

    public void notifyDataSetChanged(List<Spec> list) {
        specs = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return specs == null ? 0 : specs.size();
    }

    @Override
    public Object getItem(int position) {
        return specs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Spec spec = specs.get(position);
        TextView tag = new TextView(context);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        tag.setPadding(2 * pad, pad, 2 * pad, pad);
        tag.setText(spec.getSpecunit());
        tag.setSelected(spec.isChecked());
        tag.setTextColor(spec.isChecked() ? 0xFFFFFFFF : 0xFF333333);
        tag.setBackgroundColor(spec.isChecked() ? 0xFF006994 : 0xFFEEEEEE);
        return tag;
    }
}
