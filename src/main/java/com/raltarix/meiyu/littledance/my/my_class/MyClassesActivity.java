/*
 * Shows the members of a class in one of two modes, chosen by the "checkable" intent extra. In
 * browse mode it loads the user's class list, shows the first class and lets the user switch
 * classes through ClassSelectDialog, listing students and teachers. In checkable mode it loads the
 * one class given by "classId", lists only students with check marks, and returns the picked
 * students to the caller. MyClassViewModel's two LiveData streams drive the list: the class list
 * triggers a member request, and member results rebuild the adapter. mSelectList is the shared
 * selection state, kept in step with each row's checked flag by the click, select-all and load
 * handlers.
 */
package com.raltarix.meiyu.littledance.my.my_class;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.homework.teacher.EditHomeworkActivity;
import com.raltarix.meiyu.littledance.my.model.UserInfoItem;
import com.raltarix.meiyu.littledance.view.ClassSelectDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的班级
 */
public class MyClassesActivity extends BaseActivity implements View.OnClickListener , ClassSelectDialog.SelectClassCallback{

    private TextView mTvTitle;
    private TextView mTvSure;
    private CheckBox mCheckAll;
    private ImageView mIvMoreClass;

    /**
     * Used as the result code itself in setResult, so callers must compare resultCode against 1000
     * rather than RESULT_OK.
     */
    public static final int ACTIVITY_SELECT_USER_RESULT = 1000;

    private RecyclerView mRecyclerView;
    private DividerItemDecoration mDivider;
    private MyClassMemberAdapter mMyClassMemberAdapter;

    private MyClassViewModel mMyClassViewModel;

    private ClassSelectDialog mClassSelectDialog;

    private boolean shoudScroll=false;
    /**
     * Filled from the class-list observer and handed to ClassSelectDialog; the observer clears and
     * refills this same list object rather than replacing it.
     */
    private List<MyClassListInfo> mMyClassList = new ArrayList<MyClassListInfo>();

    /**
     * Fixed for the activity's lifetime; the adapter, the click handler and the member observer
     * all branch on it.
     */
    private boolean checkable = false;
    private int mSelectClassId;
    private String mSelectClassName;
    /**
     * Selected students, unique by user_id; isUserExistInList and removeItemFromList search it by
     * id, not by object identity.
     */
    ArrayList<UserInfoItem> mSelectList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false,true, android.R.color.white);
        setContentView(R.layout.activity_my_classes);


        // getParcelableArrayListExtra returns null when "students" is absent, so in checkable mode
        // the caller must pass a list, since every selection step calls methods on mSelectList.
        mSelectList = getIntent().getParcelableArrayListExtra("students");
        mSelectClassId = getIntent().getIntExtra("classId",-1);
        mSelectClassName = getIntent().getStringExtra("className");
        checkable = getIntent().getBooleanExtra("checkable",false);
        // initView must run first because it creates mRecyclerView, which initAdapter attaches to,
        // and initViewModel comes last because its observers write into the adapter and title
        // views.
        initView();
        initAdapter();
        initViewModel();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        mTvTitle = findViewById(R.id.tv_title);
        mTvSure = (TextView) findViewById(R.id.tv_sure);
        mCheckAll = findViewById(R.id.cb_checkbox);
        mIvMoreClass = (ImageView) findViewById(R.id.iv_right);


        mTvSure.setOnClickListener(this);
        mCheckAll.setOnClickListener(this);
        mIvMoreClass.setOnClickListener(this);

        // In checkable mode the title comes from the "className" extra and class switching is
        // hidden; in browse mode the title is set later from the loaded class list.
        if(checkable){
            mTvTitle.setText(mSelectClassName);

            mCheckAll.setVisibility(View.VISIBLE);
            mTvSure.setVisibility(View.VISIBLE);
            mIvMoreClass.setVisibility(View.GONE);
        }else{
            mCheckAll.setVisibility(View.GONE);
            mIvMoreClass.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.iv_back).setOnClickListener(this);
        initRecyclerView();
    }

    private void initRecyclerView() {
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mDivider = new DividerItemDecoration(this
                , DividerItemDecoration.VERTICAL);
        // An opaque light grey drawn as a one-line divider between rows.
        mDivider.setDrawable(new ColorDrawable(0xffe0e0e0));
        mRecyclerView.addItemDecoration(mDivider);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (shoudScroll && RecyclerView.SCROLL_STATE_IDLE == newState) {
                    shoudScroll = false;
                }
            }
        });
    }

    /**
     * The adapter receives the mode flag, so checkable rows can show their check state.
     */
    private void initAdapter() {
        mMyClassMemberAdapter = new MyClassMemberAdapter(checkable);
        mMyClassMemberAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Clicks do nothing in browse mode; rows that are not UserInfoItem nodes, such as
                // group headers, are also ignored below.
                if(!checkable) return;

                List<BaseNode> items = mMyClassMemberAdapter.getData();
                BaseNode item = items.get(position);
                if(item instanceof UserInfoItem){
                    UserInfoItem userInfoItem = (UserInfoItem) item;
                    userInfoItem.setChecked(!userInfoItem.isChecked());
                    items.set(position,userInfoItem);
                    mMyClassMemberAdapter.notifyDataSetChanged();

                    // Keeps the select-all box in line with the rows, e.g. ticking the last
                    // unticked of 20 students turns it on, and unticking any one turns it off.
                    boolean allChecked = mMyClassMemberAdapter.isAllChecked();
                    mCheckAll.setChecked(allChecked);

                    // The existence checks keep mSelectList free of duplicate user_ids when a row
                    // is toggled more than once.
                    if(userInfoItem.isChecked()){
                        if(!isUserExistInList(userInfoItem.getUser_id())) mSelectList.add(userInfoItem);
                    }else{
                        if(isUserExistInList(userInfoItem.getUser_id())) removeItemFromList(userInfoItem.getUser_id());
                    }
                }
            }
        });

        // Inflated without a parent, so its root layout params are not applied; the adapter shows
        // it when the data list is empty.
        View emptyView = LayoutInflater.from(this)
                .inflate(R.layout.empty_view, null);
        mMyClassMemberAdapter.setEmptyView(emptyView);

        mRecyclerView.setAdapter(mMyClassMemberAdapter);
        mMyClassMemberAdapter.setAnimationEnable(true);
    }

    private void initViewModel() {
        // Built directly rather than through ViewModelProvider, so each onCreate gets a fresh
        // instance and issues a fresh request.
        mMyClassViewModel = new MyClassViewModel();

        mMyClassViewModel.getMyClassListData().observe(this, new Observer<List<MyClassListInfo>>() {
            @Override
            public void onChanged(List<MyClassListInfo> myClassListInfos) {
                if(myClassListInfos != null && myClassListInfos.size() > 0){
                    int size = myClassListInfos.size();
                    if(size <= 0) return;

                    mIvMoreClass.setVisibility(View.VISIBLE);
                    // Cleared and refilled in place so the dialog, which was given this list
                    // object, sees the new classes.
                    mMyClassList.clear();
                    for (int i = 0; i < size; i++) {
                        MyClassListInfo info = myClassListInfos.get(i);
                        mMyClassList.add(info);
                    }

                    // The first class in the returned order is loaded by default, and its name
                    // becomes the title.
                    MyClassListInfo item = myClassListInfos.get(0);

                    mMyClassViewModel.requestClassMemberData(item.getSchool_client_id());

                    mTvTitle.setText(item.getSchool_client_name());
                }else{
                    mIvMoreClass.setVisibility(View.GONE);
                    mTvTitle.setText("我的班级");
                }
            }
        });

        mMyClassViewModel.getClassInfoResultData().observe(this, new Observer<ClassInfoResult>() {
            @Override
            public void onChanged(ClassInfoResult result) {
                if(result == null) return;

                List<BaseNode> list;
                // Only students are built here (teachers passed as null), so every UserInfoItem
                // row can be selected.
                if(checkable){
                    list = mMyClassViewModel.buildClassMemberListviewData(result.getStudents(),null);

                    int selectCount = 0;

                    if(mSelectList.size() >  0){
                        for (int i = 0; i < list.size(); i++) {
                            BaseNode baseNode = list.get(i);
                            if(baseNode instanceof UserInfoItem){
                                UserInfoItem item = (UserInfoItem)baseNode;
                                if(isUserExistInList(item.getUser_id())){
                                    item.setChecked(true);
                                    selectCount ++;
                                }
                            }
                        }
                    }

                    // If no passed-in student matched, or all matched, every student is checked
                    // and added. E.g. with 30 students: 0 matches gives 30 checked, 5 matches
                    // leaves just those 5, 30 matches keeps all 30.
                    if(selectCount == 0 || selectCount >= result.getStudents().size()){
                        mCheckAll.setChecked(true);
                        for (int i = 0; i < list.size(); i++) {
                            BaseNode baseNode = list.get(i);
                            if(baseNode instanceof UserInfoItem){
                                UserInfoItem item = (UserInfoItem)baseNode;
                                item.setChecked(true);
                                if(!isUserExistInList(item.getUser_id())){
                                    mSelectList.add(item);
                                }
                            }
                        }
                    }
                }else{
                    // Browse mode lists both students and teachers and never touches mSelectList.
                    list = mMyClassViewModel.buildClassMemberListviewData(result.getStudents(), result.getTeachers());
                }

                // Replaces the adapter's whole data list, so check state from a previously shown
                // class is discarded from the rows, though mSelectList keeps those ids.
                mMyClassMemberAdapter.setNewInstance(list);
                mMyClassMemberAdapter.notifyDataSetChanged();
            }
        });

        // Checkable mode skips the class list and asks for one class's members directly; browse
        // mode gets members only after the class list arrives.
        if(checkable){
            mMyClassViewModel.requestClassMemberData(mSelectClassId);
        }else{
            mMyClassViewModel.requestMyClassData();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == R.id.iv_back){
            finish();
        }else if(id == R.id.iv_right){
            showClassSelectDialog();
        }else if(id == R.id.cb_checkbox){
            // The click has already toggled the box, so isChecked reports the new state.
            if(mCheckAll.isChecked()){
                checkAllStudents();
            }else{
                unCheckAllStudents();
            }
        }else if(id == R.id.tv_sure){
            // Only the "students" extras reach the caller through setResult; the intent's target
            // class plays no part in returning the result.
            Intent intent = new Intent(this, EditHomeworkActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("students",mSelectList);
            intent.putExtras(bundle);
            setResult(ACTIVITY_SELECT_USER_RESULT,intent);
            finish();
        }

    }



    private void showClassSelectDialog() {
        // Prevents a second show while the dialog is already visible.
        if(mClassSelectDialog != null && mClassSelectDialog.isVisible()){
            return;
        }

        // Nothing to choose from until the class list has loaded at least one class.
        if(mMyClassList == null || mMyClassList.size() <= 0) return;

        // The dialog is created once with the current list and callback, then reused for later
        // shows.
        if(mClassSelectDialog == null){
            mClassSelectDialog = new ClassSelectDialog(mMyClassList);
            mClassSelectDialog.setCallback(this);
        }

        mClassSelectDialog.show(getSupportFragmentManager(),"classSelect");
    }

    /**
     * Called back by the dialog: loads the picked class's members, whose observer rebuilds the
     * list, then closes the dialog.
     */
    @Override
    public void onSelectClass(MyClassListInfo info) {
        mMyClassViewModel.requestClassMemberData(info.getSchool_client_id());

        mTvTitle.setText(info.getSchool_client_name());
        mClassSelectDialog.dismiss();
    }


    /**
     * Marks every student row in the current adapter data and adds any missing ids to mSelectList;
     * rows of other node types are skipped.
     */
    private void checkAllStudents(){
        List<BaseNode> data = mMyClassMemberAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            BaseNode node = data.get(i);
            if(node instanceof UserInfoItem){
                UserInfoItem item = (UserInfoItem)node;
                item.setChecked(true);
                if(!isUserExistInList(item.getUser_id())) mSelectList.add(item);
            }
        }

        mMyClassMemberAdapter.notifyDataSetChanged();
    }

    /**
     * Clears every student row's mark and drops those ids from mSelectList; ids from other classes
     * stay selected.
     */
    private void unCheckAllStudents(){
        List<BaseNode> data = mMyClassMemberAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            BaseNode node = data.get(i);
            if(node instanceof UserInfoItem){
                UserInfoItem item = (UserInfoItem)node;
                item.setChecked(false);
                if(isUserExistInList(item.getUser_id())) removeItemFromList(item.getUser_id());
            }
        }

        mMyClassMemberAdapter.notifyDataSetChanged();
    }

    /**
     * Linear scan over the whole selection, so cost grows with mSelectList's size; it does not
     * stop at the first match.
     */
    private boolean isUserExistInList(int pUserId){
        boolean isExist = false;
        for (int i = 0; i < mSelectList.size(); i++) {
            if(mSelectList.get(i).getUser_id() == pUserId){
                isExist = true;
            }
        }
        return isExist;
    }

    /**
     * Removes only the first entry with that id, which is enough because adds are guarded against
     * duplicates.
     */
    private void removeItemFromList(int pUserId) {
        for (int i = 0; i < mSelectList.size(); i++) {
            if(mSelectList.get(i).getUser_id() == pUserId){
                mSelectList.remove(i);
                break;
            }
        }
    }
}
