/*
 * An ArrayAdapter for ClassModel that inflates its own layouts and writes only getName() into
 * R.id.class_name, for both the closed view and the drop-down list. setDropDownViewResource stores
 * the drop-down layout in this class's own field, and getDropDownView reads it from there. That
 * method must therefore be called before the drop-down opens, or the field stays 0. Both layouts
 * must contain a TextView with the class_name id.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.ClassModel;

import java.util.List;

public class ClassArrayAdapter extends ArrayAdapter<ClassModel> {

    /**
     * The layout for the closed view, taken from the constructor's resource argument.
     */
    protected int mResource;
    protected int mDropDownResource;
    protected LayoutInflater mInflater;

    public ClassArrayAdapter(Context context, int resource, List<ClassModel> objects) {
        super(context, resource, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResource = resource;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as is, and only its name text is rewritten.
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, parent, false);
        }
        TextView className = (TextView) convertView.findViewById(R.id.class_name);
        className.setText(getItem(position).getName());
        return convertView;
    }

    /**
     * Does not call super, so only this class's getDropDownView sees the layout.
     */
    @Override
    public void setDropDownViewResource(int resource) {
        mDropDownResource = resource;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(mDropDownResource, parent, false);
        }
        TextView className = (TextView) convertView.findViewById(R.id.class_name);
        className.setText(getItem(position).getName());
        return convertView;
    }

}
