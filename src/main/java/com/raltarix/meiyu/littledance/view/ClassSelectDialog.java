/*
 * Bottom-anchored dialog that lists classes through MyClassListAdapter and reports a tapped row to
 * a SelectClassCallback. The list given to the constructor is stored, not copied, so the adapter
 * and the click handler both read the caller's list. initWindow shapes the dialog window from
 * inside onCreateView, so getDialog must already return a dialog at that point.
 */
package com.raltarix.meiyu.littledance.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.my.my_class.MyClassListAdapter;
import com.raltarix.meiyu.littledance.my.my_class.MyClassListInfo;

import java.util.List;

/**
 * Bottom sheet listing the caller's classes. The list is read each time the dialog shows, so the
 * caller may refill it in place; a tap reports the class and the caller dismisses the dialog.
 */
public class ClassSelectDialog extends DialogFragment {
    /**
     * The same list object the caller passed; ListView positions index straight into it.
     */
    private final List<MyClassListInfo> mClasses;
    private SelectClassCallback mCallback;

    public interface SelectClassCallback {
        void onSelectClass(MyClassListInfo info);
    }

    public ClassSelectDialog(List<MyClassListInfo> classes) {
        mClasses = classes;
    }

    public void setCallback(SelectClassCallback callback) {
        mCallback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so width and placement come from the window settings in
        // initWindow.
        View view = inflater.inflate(R.layout.dialog_class_select, null, false);
        initWindow();
        ListView listView = view.findViewById(R.id.list_view);
        listView.setAdapter(new MyClassListAdapter(view.getContext(), R.layout.item_class_select, mClasses));
        // The position maps directly onto mClasses, so the adapter must show the list in the same
        // order with no extra rows; with no callback set, a tap does nothing.
        listView.setOnItemClickListener((parent, v, position, id) -> {
            if (mCallback != null) {
                mCallback.onSelectClass(mClasses.get(position));
            }
        });
        return view;
    }

    private void initWindow() {
        Window window = getDialog().getWindow();
        // Clearing the decor padding lets the MATCH_PARENT width reach both screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.picker_view_slide_anim;
        window.setAttributes(lp);
        // An empty ColorDrawable has colour 0, a transparent window background, so only the
        // layout's own background shows; the content behind is dimmed by 0.3.
        window.setBackgroundDrawable(new ColorDrawable());
        window.setDimAmount(0.3f);
    }
}
