/*
 * Lets the user choose between a parent identity and a teacher identity and returns the choice as
 * a boolean. selectParent sets both radio buttons directly, swaps the label colours and top icons,
 * and records isTeacher. onNext then returns that value to the caller.
 */
package com.raltarix.meiyu.littledance.launcher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;

public class UserIdentityActivity extends BaseActivity implements View.OnClickListener {
    RadioButton rbParents;
    RadioButton rbTeacher;
    TextView tv_parent;
    TextView tv_teacher;

    /**
     * Follows the current selection; it stays false until the teacher option is clicked, because
     * onCreate selects the parent option first.
     */
    private boolean isTeacher = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_user_identity);

        rbParents = findViewById(R.id.rb_parents);
        rbParents.setOnClickListener(this);
        rbTeacher = findViewById(R.id.rb_teacher);
        rbTeacher.setOnClickListener(this);
        tv_parent = findViewById(R.id.tv_parent);
        tv_teacher = findViewById(R.id.tv_teacher);

        // Sets the starting state so the buttons, labels and icons agree before any click.
        selectParent(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rb_parents) {
            selectParent(true);
        } else if (id == R.id.rb_teacher) {
            selectParent(false);
        }
    }

    /**
     * Each button is set explicitly. Passing true checks the parent option, colours its label dark
     * gold and shows the checked parent icon next to the unchecked teacher icon; false does the
     * reverse.
     */
    private void selectParent(boolean select_parent) {
        rbParents.setChecked(select_parent);
        rbTeacher.setChecked(!select_parent);
        tv_parent.setTextColor(getResources().getColor(select_parent ? R.color.darkGoldenTextColor : R.color.normalTextColor));
        tv_teacher.setTextColor(getResources().getColor(select_parent ? R.color.normalTextColor : R.color.darkGoldenTextColor));
        Drawable drawable_parent = getResources().getDrawable(R.drawable.user_parent);
        Drawable drawable_parent_uncheck = getResources().getDrawable(R.drawable.user_parent_uncheck);
        Drawable drawable_teacher = getResources().getDrawable(R.drawable.user_teacher);
        Drawable drawable_teacher_uncheck = getResources().getDrawable(R.drawable.user_teacher_uncheck);
        // The second argument is the top drawable, so each icon appears above its button text.
        rbParents.setCompoundDrawablesRelativeWithIntrinsicBounds(null, select_parent ? drawable_parent : drawable_parent_uncheck, null, null);
        rbTeacher.setCompoundDrawablesRelativeWithIntrinsicBounds(null, select_parent ? drawable_teacher_uncheck : drawable_teacher, null, null);
        isTeacher = !select_parent;
    }

    /**
     * The view argument is not used; the result is always RESULT_OK with the isTeacher extra,
     * after which the activity closes.
     */
    public void onNext(View view) {
        Intent intent = new Intent();
        intent.putExtra("isTeacher", isTeacher);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
