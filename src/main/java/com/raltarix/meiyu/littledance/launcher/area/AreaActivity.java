/*
 * Lets the user pick an area from a two-level picker, with top-level areas and their city names,
 * and passes the chosen name on to the next screen. AreaViewModel parses the data on a background
 * thread and publishes three LiveData values on the UI thread. The observers copy the first two
 * into the picker lists, and the third, set last, sends a handler message that hides the loading
 * view. Tapping the city text opens the picker only once the area list is non-empty. A selection
 * writes the city name into the text view and enables the finish button, and onFinish forwards
 * that text.
 */
package com.raltarix.meiyu.littledance.launcher.area;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.launcher.PerfectMySelfInfoActivity;
import com.raltarix.meiyu.littledance.launcher.model.AreaInfo;
import com.raltarix.meiyu.littledance.utils.ActivityTool;
import com.raltarix.meiyu.littledance.utils.Tips;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AreaActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The only message value sent; the handler hides the loading view for any value, so the switch
     * below adds nothing for it.
     */
    public static final int PARSE_AREA_DATA_SUCCESS = 0x1;
    /**
     * Starts empty so the isEmpty check in onClick works before data arrives; the observer
     * replaces the whole list rather than filling it.
     */
    private List<AreaInfo> options1Items = new ArrayList<>();
    /**
     * Entry i holds the city names of options1Items entry i; the picker and onOptionsSelect both
     * depend on this parallel order.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private TextView mCityTv;
    private Button mFinishBtn;
    private AreaViewModel mAreaViewModel;
    /**
     * Built at field initialisation on the main thread, so its messages are handled there; it
     * keeps only a weak reference to this activity.
     */
    private MainHandler mHandler = new MainHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_area);

        // initView disables the finish button before any data can arrive, so it stays disabled
        // until onOptionsSelect enables it.
        initView();
        initViewModel();
    }

    private void initViewModel() {
        // NewInstanceFactory builds AreaViewModel through its no-argument constructor; the
        // instance is scoped to this activity.
        mAreaViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(AreaViewModel.class);
        mAreaViewModel.getOptions1Data().observe(this, new Observer<List<AreaInfo>>() {
            @Override
            public void onChanged(List<AreaInfo> infos) {
                options1Items = infos;
            }
        });
        mAreaViewModel.getOptions2Data().observe(this, new Observer<ArrayList<ArrayList<String>>>() {
            @Override
            public void onChanged(ArrayList<ArrayList<String>> arrayLists) {
                options2Items = arrayLists;
            }
        });
        // The ViewModel sets this value last in the same UI-thread runnable, so both lists above
        // are already copied when it fires. On a parse failure all three values are null,
        // options1Items becomes null and no message is sent.
        mAreaViewModel.getOptions3Data().observe(this, new Observer<ArrayList<ArrayList<ArrayList<String>>>>() {
            @Override
            public void onChanged(ArrayList<ArrayList<ArrayList<String>>> arrayLists) {
                if (options1Items != null) {
                    mHandler.sendEmptyMessage(PARSE_AREA_DATA_SUCCESS);
                }
            }
        });

        // getAreaData reads an asset and parses JSON, so it runs off the main thread; it posts its
        // results back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mAreaViewModel.getAreaData(AreaActivity.this);
            }
        }).start();
    }

    private void initView() {
        mCityTv = findViewById(R.id.tv_city);
        mFinishBtn = findViewById(R.id.btn_finish);

        mCityTv.setOnClickListener(this);
        unEnable(mFinishBtn);
    }

    /**
     * Sends whatever text mCityTv shows under the key "areaName", and hands on the "user_identy"
     * the next screen reads. It uses the application context rather than this activity to start
     * the next screen.
     */
    public void onFinish(View view) {
        Bundle b = new Bundle();
        b.putString("areaName", mCityTv.getText().toString());
        b.putString("user_identy", getIntent().getStringExtra("user_identy"));
        ActivityTool.startActivity(getApplicationContext(), PerfectMySelfInfoActivity.class, b);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_city:
                // An empty list means the ViewModel has not published yet, so a tip is shown
                // instead of an empty picker.
                if (options1Items.isEmpty()) {
                    Tips.show("\u8bf7\u7a0d\u540e\u518d\u8bd5");
                } else {
                    showPickerView();
                }
                break;
            default:
                break;
        }
    }

    private void showPickerView() {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String province = "";
                if (options1Items.size() > 0) {
                    province = options1Items.get(options1).getPickerViewText();
                }
                String city = "";
                // options2 indexes the city list of the area at options1. Example: options1 = 2
                // and options2 = 0 give the first city of the third area; an area with no cities
                // leaves city as "".
                if (options2Items.size() > 0 && options2Items.get(options1).size() > 0) {
                    city = options2Items.get(options1).get(options2);
                }
                // Only the city name reaches the text view; a null name becomes "" so setText
                // never gets null.
                String area = city == null ? "" : city;
                mCityTv.setText(area);
                BaseActivity.enable(mFinishBtn);
            }
        })
                .setTitleText("\u9009\u62e9\u4f60\u7684\u5730\u533a")
                .setTitleSize(16)// 标题文字大小
                .setTitleColor(getResources().getColor(R.color.gray))
                .setSubmitColor(getResources().getColor(R.color.mainTextColor))//确定按钮文字颜色
                .setCancelColor(getResources().getColor(R.color.normalTextColor))//取消按钮文字颜色
                .setTitleBgColor(getResources().getColor(R.color.wheel_view_title))//标题背景颜色
                .setBgColor(Color.WHITE)//滚轮背景颜色
                .setTextColorCenter(Color.BLACK)//设置选中项文字颜色
                .setContentTextSize(16)//滚轮文字大小
                .setLineSpacingMultiplier(2.1f)//设置滚轮项间距
                .build();

        // Passing two lists builds a two-wheel picker whose second wheel shows options2Items at
        // the first wheel's index.
        pvOptions.setPicker(options1Items, options2Items);//二级选择器
        pvOptions.show();
    }

    /**
     * Static, with a WeakReference, so a queued message does not keep a finished activity
     * reachable.
     */
    static class MainHandler extends Handler {
        WeakReference<AreaActivity> weakReference;

        public MainHandler(AreaActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The activity may already have been collected; the message is then dropped.
            if (weakReference.get() == null) {
                return;
            }
            weakReference.get().hideLoadingView();

            switch (msg.what) {
                case PARSE_AREA_DATA_SUCCESS:
                    break;
                default:
                    break;
            }
        }
    }
}
