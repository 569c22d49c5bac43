/*
 * Lists the current user's friends under two link rows, "my groups" and "new friends", with a
 * letter bar that scrolls to the position the adapter reports for a letter. initViewModel builds
 * the two FriendLink rows, and every friends update from MyFriendsViewModel is merged with them by
 * buildListviewData and swapped into MyFriendsAdapter. Tapping a link opens the groups or
 * new-friends screen. Tapping a friend opens EditFriendActivity, whose reply renames or removes
 * that friend in the adapter without reloading the list. The new-friends badge count starts from a
 * launch extra and is fetched again from the server on every resume.
 */
package com.raltarix.meiyu.littledance.my.good_friends;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.my.model.FriendLink;
import com.raltarix.meiyu.littledance.my.model.NoticeCount;
import com.raltarix.meiyu.littledance.my.model.UserInfoItem;
import com.raltarix.meiyu.littledance.net.BaseResponseData;
import com.raltarix.meiyu.littledance.utils.ActivityTool;

import java.util.ArrayList;
import java.util.List;

public class MyFriendsActivity extends BaseActivity implements View.OnClickListener {
    private MyFriendsViewModel mViewModel;
    private RecyclerView mRecyclerView;
    private MyFriendsAdapter mAdapter;

    private DividerItemDecoration mDivider;
    /**
     * Marks that moveToPosition has started a scroll that must be finished once scrolling stops.
     * mToPosition holds the target row for that second step.
     */
    private boolean shoudScroll = false;
    private int mToPosition = 0;
    /**
     * Read from the "newFriendNum" extra, which is 0 when absent, and overwritten by each
     * successful server count.
     */
    private int mNewFriendNum = 0;
    private FriendLink myGroupsLink;
    private FriendLink newFriendsLink;
    /**
     * Passed to buildListviewData on every friends update. updateNewFriendMsg changes the count on
     * the newFriendsLink object and then redraws the adapter.
     */
    private List<FriendLink> links;
    public static final int ACTIVITY_EDIT_FRIEND_REQ = 0x1030;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true,
                android.R.color.white);
        setContentView(R.layout.activity_my_friends);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mNewFriendNum = bundle.getInt("newFriendNum");
        }

        // Order matters: initView creates mRecyclerView before initAdapter attaches the adapter to
        // it, and mAdapter must exist before the observer in initViewModel can fill it.
        initView();
        initAdapter();
        initViewModel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including after NewFriendsActivity, so the badge
        // count is refreshed.
        updateNewFriendMsg();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.person_of_contacts);
        findViewById(R.id.iv_back).setOnClickListener(this);
        initRecyclerView();
        initLetterBar();
    }

    private void initRecyclerView() {
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mDivider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mDivider.setDrawable(new ColorDrawable(0xffE0E0E0));
        mRecyclerView.addItemDecoration(mDivider);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // This is the second step of moveToPosition for a target below the visible rows.
                // Once the first scroll settles, the target is on screen, so calling
                // moveToPosition again takes the in-view branch and brings it to the top. The flag
                // is cleared first so this happens only once.
                if (shoudScroll && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    shoudScroll = false;
                    moveToPosition(mToPosition);
                }
            }
        });
    }

    private void initLetterBar() {
        LetterBar mLetterBar = findViewById(R.id.letterBar);
        mLetterBar.setChooseBacegroundColor(getResources().getColor(R.color.buttonBgEnable));
        mLetterBar.setOnTouchLetterChangeListenner(new LetterBar.OnTouchLetterChangeListenner() {
            @Override
            public void onTouchLetterChange(boolean running, String letter) {
                // The running flag is ignored, so every letter change scrolls the list.
                scrollToLetter(letter);
            }
        });
    }

    private void initAdapter() {
        mAdapter = new MyFriendsAdapter(false);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setAnimationEnable(true);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                BaseNode baseNode = (BaseNode) mAdapter.getData().get(position);
                if (baseNode instanceof FriendLink) {
                    FriendLink link = (FriendLink) baseNode;
                    if (link.getType() == FriendLink.LinkType.TYPE_NEW_FRIENDS) {
                        ActivityTool.startActivity(getApplicationContext(), NewFriendsActivity.class);
                    } else if (link.getType() == FriendLink.LinkType.TYPE_MY_GROUP) {
                        ActivityTool.startActivity(getApplicationContext(), MyGroupsActivity.class);
                    }
                } else if (baseNode instanceof UserInfoItem) {
                    UserInfoItem userInfoItem = (UserInfoItem) baseNode;
                    Intent intent = new Intent();
                    // The friend id is sent as a string extra, while the edit screen's reply is
                    // read back as an int extra with the same name.
                    intent.putExtra("friendId", String.valueOf(userInfoItem.getUser_id()));
                    intent.setClass(MyFriendsActivity.this, EditFriendActivity.class);
                    startActivityForResult(intent, ACTIVITY_EDIT_FRIEND_REQ);
                }
            }
        });
    }

    private void initViewModel() {
        // The groups label is fixed text, while the new-friends label comes from a string
        // resource.
        myGroupsLink = new FriendLink("我的分组", R.drawable.friend_tag, FriendLink.LinkType.TYPE_MY_GROUP);
        newFriendsLink = new FriendLink(getString(R.string.friend_invite_new), R.drawable.friend_new, FriendLink.LinkType.TYPE_NEW_FRIENDS);
        // Seeds the badge with the launch count until updateNewFriendMsg returns.
        newFriendsLink.setNewFriendNum(mNewFriendNum);
        links = new ArrayList<>();
        links.add(myGroupsLink);
        links.add(newFriendsLink);
        mViewModel = new ViewModelProvider(this, new ViewModelProvider
                .NewInstanceFactory()).get(MyFriendsViewModel.class);
        mViewModel.getFriendsData().observe(this, new Observer<List<UserInfoItem>>() {
            @Override
            public void onChanged(List<UserInfoItem> userInfoItems) {
                // A null update is ignored and the current list is kept.
                if (userInfoItems == null) return;
                List<BaseNode> baseNodes = mViewModel.buildListviewData(userInfoItems, links);
                mAdapter.setNewInstance(baseNodes);
                mAdapter.notifyDataSetChanged();
            }
        });
        // Starts the request. Its result arrives through the observer above.
        mViewModel.requestMyFriends(-1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 4096 with this request code is handled. A missing reply, or a friendId
        // that is absent (read as -1), changes nothing.
        if (requestCode == ACTIVITY_EDIT_FRIEND_REQ && resultCode == 4096) {
            if (data == null) {
                return;
            }
            int friendId = data.getIntExtra("friendId", -1);
            String friend_name = data.getStringExtra("friend_name");
            if (friendId < 0) {
                return;
            }
            // This marker name means the friend was removed, so the row is deleted. Any other name
            // renames the row in place.
            if (friend_name.equals("$-delete--friend-$")) {
                mAdapter.deleteFriend(friendId);
            } else {
                mAdapter.updateFriendName(friendId, friend_name);
            }
        }
    }

    private void scrollToLetter(String letter) {
        // The adapter maps the touched letter to a row position, and moveToPosition scrolls there.
        int position = mAdapter.getPosition(letter);
        moveToPosition(position);
    }

    /**
     * There are three cases, shown here with visible rows 3 to 10. For n=1, smoothScrollToPosition
     * scrolls up until row 1 is at the top. For n=6, index 3 is a visible child, and scrolling by
     * its top offset puts it at the top. For n=20, smoothScrollToPosition stops as soon as row 20
     * enters at the bottom, so the target is stored for the scroll listener to finish the move.
     */
    private void moveToPosition(int n) {
        //获取第一个可见view的位置
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        //获取最后一个可见view的位置
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        if (n < firstItem) {
            mRecyclerView.smoothScrollToPosition(n);
        } else if (n <= lastItem) {
            int index = n - firstItem;
            // Guards against a target that lies within the range but has no child view at that
            // index.
            if (index >= 0 && index < mRecyclerView.getChildCount()) {
                int top = mRecyclerView.getChildAt(index).getTop();
                mRecyclerView.smoothScrollBy(0, top);
            }
        } else {
            mRecyclerView.smoothScrollToPosition(n);
            mToPosition = n;
            shoudScroll = true;
        }
    }

    private void updateNewFriendMsg() {
        // Asks the notice count endpoint, using the user's token and type "friend_add", for the
        // number of pending friend requests. Errors are ignored, so the badge keeps its previous
        // count.
        EasyHttp.post(Api.getServer() + "/app/notice/count")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("type", "friend_add")
                .execute(new CallBackProxy<BaseResponseData<NoticeCount>, NoticeCount>(new SimpleCallBack<NoticeCount>() {
                    @Override
                    public void onSuccess(NoticeCount data) {
                        mNewFriendNum = data.getCount();
                        newFriendsLink.setNewFriendNum(mNewFriendNum);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(ApiException e) {

                    }
                }) {
                }

                );
    }
}
