/*
 * Shows a friend's page with a title bar pushed below the status bar, a follow button preset to
 * the cancel-follow look, and a list of shares. onCreate builds the views, then the adapter, then
 * the view model, whose LiveData feeds the list through setNewInstance. Only the back button acts
 * on clicks.
 */
package com.raltarix.meiyu.littledance.my.good_friends;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.my.model.ShareInfo;
import com.raltarix.meiyu.littledance.utils.StatusBarUtil;
import com.raltarix.meiyu.littledance.utils.Tips;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class GoodFriendsMainActivity extends BaseActivity implements View.OnClickListener {
	private RecyclerView mRecyclerView;
	private TextView mFollowTv;
	private GoodFriendsAdapter mAdapter;
	private GoodFriendsViewModel mViewModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBar(true, false);
		setContentView(R.layout.activity_good_friends);
		// Order matters: initAdapter sets the adapter on the mRecyclerView found here, and the
		// observer in initViewModel calls mAdapter, so both must exist first.
		initView();
		initAdapter();
		initViewModel();
	}

	private void initViewModel() {
		// NewInstanceFactory builds the view model with its no-arg constructor, and the provider
		// keeps one instance for this activity across configuration changes.
		mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(GoodFriendsViewModel.class);
		mViewModel.getGoodFriendsLiveData().observe(this, new Observer<List<ShareInfo>>() {
			@Override
			public void onChanged(List<ShareInfo> shareInfos) {
				// Replaces the whole list with the latest value each time the LiveData changes.
				mAdapter.setNewInstance(shareInfos);
			}
		});
		mViewModel.requestTestData();
	}

	private void initAdapter() {
		mAdapter = new GoodFriendsAdapter();
		mAdapter.setAnimationEnable(true);
		mRecyclerView.setAdapter(mAdapter);
		mAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				Tips.show(String.valueOf(position));
			}
		});
		// Inflated with no parent, then added as a list header above the share rows.
		View headerView = LayoutInflater.from(this).inflate(R.layout.header_textview, null, false);
		mAdapter.addHeaderView(headerView);
	}

	private void initView() {
		RelativeLayout headLayout = findViewById(R.id.rl_title);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headLayout.getLayoutParams();
		// The top margin is the status-bar height plus 20dp; for example, a 24px bar plus 60px at
		// 3x density gives 84px.
		layoutParams.setMargins(0, StatusBarUtil.getStatusBarHeight(this) + Tips.dp2px(20.0F), 0, 0);
		headLayout.setLayoutParams(layoutParams);
		findViewById(R.id.iv_back).setOnClickListener(this);
		mFollowTv = findViewById(R.id.tv_follow);
		mFollowTv.setOnClickListener(this);
		mFollowTv.setTextColor(getResources().getColor(R.color.follow_cancel));
		mFollowTv.setText(R.string.cancel_follow);
		CircleImageView header = findViewById(R.id.iv_user);
		mRecyclerView = findViewById(R.id.recycler_view);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
		}
	}
}
