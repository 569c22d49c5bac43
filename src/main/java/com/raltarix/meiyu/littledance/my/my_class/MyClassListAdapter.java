/*
 * ArrayAdapter for MyClassListInfo entries. Each row shows the entry's class name and school name
 * in the given row layout.
 */
package com.raltarix.meiyu.littledance.my.my_class;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.raltarix.meiyu.littledance.R;

import java.util.List;

public class MyClassListAdapter extends ArrayAdapter<MyClassListInfo> {
    /**
     * Keeps the row layout id, because getView inflates the row itself instead of using
     * ArrayAdapter's default text binding.
     */
    private int resourceId;

    public MyClassListAdapter(Context context, int resource, List<MyClassListInfo> list) {
        super(context, resource, list);
        resourceId = resource;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        MyClassListInfo myClassListInfo = getItem(position);
        // Every call inflates a new row, and convertView is not reused. attachToRoot is false
        // because the list view adds the row itself.
        View view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);

        // The row layout must contain both ids, or findViewById returns null and the setText calls
        // below throw.
        TextView tvClassName = view.findViewById(R.id.tv_class_name);
        TextView tvSchoolName = view.findViewById(R.id.tv_school_name);

        // tv_class_name gets school_client_name, which the MyClassListInfo constructor fills from
        // its className argument.
        tvClassName.setText(myClassListInfo.getSchool_client_name());
        tvSchoolName.setText(myClassListInfo.getSchool_name());

        return view;
    }
}
