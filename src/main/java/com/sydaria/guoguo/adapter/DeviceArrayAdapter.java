/*
 * Array adapter for DeviceModel items that shows each device's name in the view with id
 * R.id.title. It uses one layout for the closed view and another for drop-down rows.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.DeviceModel;

import java.util.List;

public class DeviceArrayAdapter extends ArrayAdapter<DeviceModel> {

    protected int mResource;
    /**
     * Set only through setDropDownViewResource and starts at 0, so that method must be called
     * before any drop-down row is built.
     */
    protected int mDropDownResource;
    protected LayoutInflater mInflater;
    public DeviceArrayAdapter(Context context, int resource, List<DeviceModel> objects) {
        super(context, resource, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are rebound without inflating. The layout must contain a TextView with id
        // R.id.title.
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, parent, false);
        }

        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(getItem(position).getName());

        return convertView;
    }

    @Override
    public void setDropDownViewResource(int resource) {
        // Stores the layout here instead of passing it to ArrayAdapter, because getDropDownView
        // below inflates it itself.
        mDropDownResource = resource;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(mDropDownResource, parent, false);
        }

        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(getItem(position).getName());
        return convertView;
    }
}
