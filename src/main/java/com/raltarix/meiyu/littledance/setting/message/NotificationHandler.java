package com.raltarix.meiyu.littledance.setting.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raltarix.meiyu.littledance.homework.model.ExerciseDetail;
import com.raltarix.meiyu.littledance.homework.model.HwkDetail_Stu;
import com.raltarix.meiyu.littledance.homework.student.HomeworkDetailActivity;
import com.raltarix.meiyu.littledance.homework.student.ViewCommentActivity;
import com.raltarix.meiyu.littledance.homework.teacher.TeacherCommentActivity;
import com.raltarix.meiyu.littledance.utils.Tips;

/**
 * Opens the screen a notice's custom content names, {"target_type": ..., "id": ...}:
 * "zy_show" a student's homework (id = zy_id); "zy_submit" a submission for its teacher to
 * comment on and "zy_comment" the teacher's comment for the student (id = zy_submit_id).
 */
public class NotificationHandler {
    private final Context mContext;

    public NotificationHandler(Context context) {
        mContext = context;
    }

    public void handleNotification(String customContent) {
        handleNotification(customContent, false);
    }

    /**
     * @param showTips tell the user when the notice opens nothing (it was tapped in the message
     *                 center); pushes fail silently
     */
    public void handleNotification(String customContent, boolean showTips) {
        String type = null;
        int id = 0;
        if (!TextUtils.isEmpty(customContent)) {
            try {
                JsonObject json = JsonParser.parseString(customContent).getAsJsonObject();
                type = json.get("target_type").getAsString();
                id = json.get("id").getAsInt();
            } catch (RuntimeException e) {
                type = null;
            }
        }
        MessageDetailViewModel viewModel = new MessageDetailViewModel();
        if ("zy_show".equals(type)) {
            openOnce(viewModel.getHomeworkInfo(), showTips, info -> {
                Intent intent = new Intent(mContext, HomeworkDetailActivity.class);
                intent.putExtra("hmwkInfo", info);
                start(intent);
            });
            viewModel.requestHomeworkInfo(id);
        } else if ("zy_submit".equals(type) || "zy_comment".equals(type)) {
            boolean comment = "zy_submit".equals(type);
            openOnce(viewModel.getExerciseInfo(), showTips, detail -> {
                Intent intent = new Intent(mContext, comment ? TeacherCommentActivity.class : ViewCommentActivity.class);
                intent.putExtra("ExerciseData", detail);
                start(intent);
            });
            viewModel.requestExerciseInfo(id);
        } else if (showTips) {
            Tips.show("该消息没有可打开的内容");
        }
    }

    /**
     * Delivers the first result of the request to open, or tells the user it failed.
     */
    private <T> void openOnce(LiveData<T> data, boolean showTips, Observer<T> open) {
        data.observeForever(new Observer<T>() {
            @Override
            public void onChanged(T value) {
                data.removeObserver(this);
                if (value != null) {
                    open.onChanged(value);
                } else if (showTips) {
                    Tips.show("内容加载失败，请稍后再试");
                }
            }
        });
    }

    private void start(Intent intent) {
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }
}
