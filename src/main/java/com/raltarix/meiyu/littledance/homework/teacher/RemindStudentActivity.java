/*
 * Shows a homework's students in two grids split by state and sends one reminder request for the
 * homework. It expects a HwkDetail parcelable under "hmwkInfo" in the launching intent. The grids
 * and counts are filled once from it in onCreate. The remind button posts the homework id with the
 * app token. On success it shows a tip and closes the screen; on failure it shows the server
 * message and stays open.
 */
package com.raltarix.meiyu.littledance.homework.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.PostRequest;
import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.homework.model.HwkDetail;
import com.raltarix.meiyu.littledance.my.model.UserInfoItem;
import com.raltarix.meiyu.littledance.net.BaseResponseData;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.view.UserGridView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

//作业提醒
public class RemindStudentActivity extends BaseActivity implements View.OnClickListener {
    private UserGridView grid1, grid2;
    private TextView tvCount1, tvCount2;
    /**
     * Set from the intent in initView and read again on click to get the homework id.
     */
    private HwkDetail hwkDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_remind_student);

        initView();
    }

    private void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.title_homework_remind);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_remind).setOnClickListener(this);
        grid1 = findViewById(R.id.userGrid1);
        grid1.initAdapter(true);

        grid2 = findViewById(R.id.userGrid2);
        grid2.initAdapter(true);

        Intent intent = getIntent();
        // The caller must put a HwkDetail under "hmwkInfo", since getStudentsByState is called on
        // it directly.
        hwkDetail = intent.getParcelableExtra("hmwkInfo");
        //状态为1的学生
        ArrayList<UserInfoItem> items1 = hwkDetail.getStudentsByState(1);
        grid1.updateData(items1);
        //状态为0的学生
        ArrayList<UserInfoItem> items2 = hwkDetail.getStudentsByState(0);
        grid2.updateData(items2);

        //显示个数
        tvCount1 = findViewById(R.id.tv_count1);
        tvCount2 = findViewById(R.id.tv_count2);

        // Example: three students in the first group display as "3 人".
        tvCount1.setText(String.format("%d 人", items1.size()));
        tvCount2.setText(String.format("%d 人", items2.size()));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if(id ==R.id.btn_remind){
            // Each tap sends a new request; nothing blocks repeated taps while one is in flight.
            remindAll(hwkDetail.getId());
        }
    }

   //提醒学生提交作业
    private Disposable remindAll(int zyId) {
        PostRequest postRequest = (PostRequest) EasyHttp.post(Api.getServer() + "/app/zy/remind")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("id", String.valueOf(zyId));

        return postRequest.execute(new CallBackProxy<BaseResponseData<Object>, Object>(new SimpleCallBack<Object>() {
            @Override
            public void onError(ApiException e) {
                // The server or network error message is shown and the screen stays open for
                // another try.
                Tips.show(e.getMessage());
            }

            @Override
            public void onSuccess(Object objectBaseResponseData) {
                Tips.show(getResources().getString(R.string.hwk_remind_ok));
                // The screen closes only after the reminder succeeds.
                finish();
            }
        }) {
        });
    }
}
