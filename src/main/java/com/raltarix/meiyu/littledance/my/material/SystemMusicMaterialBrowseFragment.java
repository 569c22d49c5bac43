/*
 * Browses music materials by category through up to four rows of horizontal category tabs above a
 * paged list. The category tree is requested first, and its observer selects the first level.
 * onClassificationSelected then walks down the selected branch, shows each row that has children,
 * and joins the chosen ids into mClassificationPath. A refresh then asks MaterialViewModel for
 * page 1 of that path, and load-more asks for the following pages. Favorite toggles, play clicks
 * and select clicks on list rows go through the view model or through the callbacks set by the
 * host.
 */
package com.raltarix.meiyu.littledance.my.material;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseFragment;
import com.raltarix.meiyu.littledance.media.MusicPlayService;
import com.raltarix.meiyu.littledance.my.model.MaterialClassificationInfo;
import com.raltarix.meiyu.littledance.my.model.MaterialInfo;
import com.raltarix.meiyu.littledance.my.model.MaterialResult;
import com.raltarix.meiyu.littledance.myglide.GlideApp;
import com.raltarix.meiyu.littledance.net.BaseResult;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.view.CustomSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host activity must be a SystemMaterialActivity, because the favorite handlers cast
 * getActivity() to it to show and hide the loading view.
 */
public class SystemMusicMaterialBrowseFragment extends BaseFragment implements CustomSwipeRefreshLayout.OnRefreshCallback {
    private View view;
    private CustomSwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRvLevel1, mRvLevel2, mRvLevel3, mRvLevel4;
    private MaterialClassificationAdapter mLevelAdapter1, mLevelAdapter2, mLevelAdapter3, mLevelAdapter4;
    private RecyclerView mRvMaterialList;
    private MusicMaterialBrowseAdapter mMaterialListAdapter;
    private MaterialClassificationViewModel mMaterialClassificationViewModel;
    private MaterialViewModel mMaterialViewModel;
    private MaterialSelectCallback mMaterialSelectCallback;
    private MusicPlayControlCallback mMusicPlayControlCallback;
    /**
     * The ids of the selected categories from level 1 downward, joined by underscores, such as
     * "7_15". This value is sent with every page request until the selection changes.
     */
    private String mClassificationPath;
    /**
     * The row whose favorite button was tapped last. The add and remove result observers read it
     * to know which row to update.
     */
    private int mOperateIndex;
    /**
     * Shared by the row click and the play button, so a tap on either is ignored within 1000 ms of
     * the last tap accepted by either.
     */
    private long mLastClickTime = 0;

    /**
     * Each list holds the children of the item selected one level up. The level-1 list is the
     * whole tree returned by the classification view model.
     */
    private List<MaterialClassificationInfo> mClassificationLevel1 = new ArrayList<>(),
            mClassificationLevel2 = new ArrayList<>(),
            mClassificationLevel3 = new ArrayList<>(),
            mClassificationLevel4 = new ArrayList<>();
    /**
     * A level-1 category id to preselect on the first tree load. -1 means none.
     */
    private int mLevel1TypeIn = -1;
    private int mLevel1SelectPosition = -1, mLevel2SelectPosition = -1, mLevel3SelectPosition = -1, mLevel4SelectPosition = -1;
    /**
     * These maps are keyed by position at one level and hold the child position chosen last under
     * it. Returning to a tab therefore restores its earlier sub-selection.
     */
    private Map<Integer, Integer> mLevel1SelectedMap = new HashMap<>();
    private Map<Integer, Integer> mLevel2SelectedMap = new HashMap<>();
    private Map<Integer, Integer> mLevel3SelectedMap = new HashMap<>();
    /**
     * False until a non-empty tree arrives. While false, a refresh requests the tree instead of a
     * material page.
     */
    private boolean bGotClassificationData = false;

    /**
     * Pages start at 1. mTotalPageSize is replaced by last_page from each response.
     */
    private int mTotalPageSize = 1, mCurPage = 1;
    /**
     * Kept in step with the adapter's data: cleared on page 1 and extended by each page.
     */
    private List<MaterialInfo> mMaterialList = new ArrayList<>();

    /**
     * The list adapter is built here rather than in initViews. It therefore lives as long as the
     * fragment, and a recreated view reuses it.
     */
    public SystemMusicMaterialBrowseFragment(boolean showControlLayout) {
        mMaterialListAdapter = new MusicMaterialBrowseAdapter(showControlLayout);
    }

    /**
     * type_in is compared against level-1 category ids once the tree arrives.
     */
    public SystemMusicMaterialBrowseFragment(int type_in, boolean showControlLayout) {
        mLevel1TypeIn = type_in;
        mMaterialListAdapter = new MusicMaterialBrowseAdapter(showControlLayout);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Cleared on every view creation, so the next refresh fetches the tree again.
        bGotClassificationData = false;
        // The inflated view is kept and returned again if the fragment's view is recreated.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_sys_material_music_browse, container, false);
        }
        return view;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void initViews() {
        mSwipeRefreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setCallback(this);
        mRvLevel1 = (RecyclerView) view.findViewById(R.id.rv_level);
        LinearLayoutManager manager1 = new LinearLayoutManager(getActivity());
        manager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvLevel1.setLayoutManager(manager1);
        // Category rows stay hidden until onClassificationSelected finds items for them.
        mRvLevel1.setVisibility(View.GONE);
        mRvLevel2 = (RecyclerView) view.findViewById(R.id.rv_level2);
        LinearLayoutManager manager2 = new LinearLayoutManager(getActivity());
        manager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvLevel2.setLayoutManager(manager2);
        mRvLevel2.setVisibility(View.GONE);
        mRvLevel3 = (RecyclerView) view.findViewById(R.id.rv_level3);
        LinearLayoutManager manager3 = new LinearLayoutManager(getActivity());
        manager3.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvLevel3.setLayoutManager(manager3);
        mRvLevel3.setVisibility(View.GONE);
        mRvLevel4 = (RecyclerView) view.findViewById(R.id.rv_level4);
        LinearLayoutManager manager4 = new LinearLayoutManager(getActivity());
        manager4.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvLevel4.setLayoutManager(manager4);
        mRvLevel4.setVisibility(View.GONE);

        mRvMaterialList = (RecyclerView) view.findViewById(R.id.rv_material);
        mRvMaterialList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Adapters must exist before initViewModel, which calls selectItem on them. The view
        // models must exist before getClassificationData uses one of them.
        initAdapter();
        initViewModel();
        getClassificationData();
    }

    private void initAdapter() {
        mLevelAdapter1 = new MaterialClassificationAdapter();
        mLevelAdapter1.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Tab clicks are dropped while a page request or a refresh is running.
                if (mMaterialListAdapter.getLoadMoreModule().isLoading() || mSwipeRefreshLayout.isRefreshing()) {
                    return;
                }
                mLevelAdapter1.selectItem(position);
                mLevel1SelectPosition = position;
                onClassificationSelected(1);
            }
        });
        mRvLevel1.setAdapter(mLevelAdapter1);
        mLevelAdapter2 = new MaterialClassificationAdapter();
        mLevelAdapter2.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (mMaterialListAdapter.getLoadMoreModule().isLoading() || mSwipeRefreshLayout.isRefreshing()) {
                    return;
                }
                mLevelAdapter2.selectItem(position);
                mLevel2SelectPosition = position;
                onClassificationSelected(2);
            }
        });
        mRvLevel2.setAdapter(mLevelAdapter2);
        mLevelAdapter3 = new MaterialClassificationAdapter();
        mLevelAdapter3.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (mMaterialListAdapter.getLoadMoreModule().isLoading() || mSwipeRefreshLayout.isRefreshing()) {
                    return;
                }
                mLevelAdapter3.selectItem(position);
                mLevel3SelectPosition = position;
                onClassificationSelected(3);
            }
        });
        mRvLevel3.setAdapter(mLevelAdapter3);
        mLevelAdapter4 = new MaterialClassificationAdapter();
        mLevelAdapter4.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (mMaterialListAdapter.getLoadMoreModule().isLoading() || mSwipeRefreshLayout.isRefreshing()) {
                    return;
                }
                mLevelAdapter4.selectItem(position);
                mLevel4SelectPosition = position;
                onClassificationSelected(4);
            }
        });
        mRvLevel4.setAdapter(mLevelAdapter4);

        if (mMaterialListAdapter != null) {
            mMaterialListAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadMore();
                }
            });
            mMaterialListAdapter.getLoadMoreModule().setAutoLoadMore(true);
            // Shown when a page-1 response sets an empty list.
            View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, null);
            mMaterialListAdapter.setEmptyView(emptyView);
            mRvMaterialList.setAdapter(mMaterialListAdapter);
        }
        mMaterialListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @SuppressLint("NonConstantResourceId")
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // A row tap shows the control panel only for the item that MusicPlayService
                // reports as the current resource, and only once per second.
                long curClickTime = System.currentTimeMillis();
                if (mLastClickTime > 0 && (curClickTime - mLastClickTime) <= 1000) {
                    return;
                }
                mLastClickTime = curClickTime;
                MaterialInfo info = mMaterialListAdapter.getData().get(position);
                if (mMusicPlayControlCallback != null && MusicPlayService.getCurResId() == info.getRes_id()) {
                    mMusicPlayControlCallback.onShowControlPanel(info);
                }
            }
        });
        mMaterialListAdapter.addChildClickViewIds(R.id.iv_love, R.id.iv_select, R.id.iv_play);
        mMaterialListAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @SuppressLint("NonConstantResourceId")
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                MaterialInfo info = mMaterialListAdapter.getData().get(position);
                if (view.getId() == R.id.iv_love) {
                    // The tapped index is saved before the request because the answer comes back
                    // in an observer that has no position.
                    mOperateIndex = position;
                    ((SystemMaterialActivity) getActivity()).showLoadingView();
                    if (info.getIs_collected() == 1) {
                        mMaterialViewModel.requestRemoveMyLoveData(info.getRes_id());
                    } else {
                        mMaterialViewModel.requestAddMyLoveData(info.getRes_id());
                    }
                    // Sets bit value 2 in the app-wide favorite-changed flag and keeps any other
                    // bits already set.
                    ApplicationImpl.setMyFavoriteMaterialChangedFlag(ApplicationImpl.getMyFavoriteMaterialChangedFlag() | 2);
                } else if (view.getId() == R.id.iv_play) {
                    // This uses the same timestamp as the row tap, so a row tap followed quickly
                    // by a play tap opens the panel only once.
                    long curClickTime = System.currentTimeMillis();
                    if (mLastClickTime > 0 && (curClickTime - mLastClickTime) <= 1000) {
                        return;
                    }
                    mLastClickTime = curClickTime;
                    if (mMusicPlayControlCallback != null) {
                        mMusicPlayControlCallback.onShowControlPanel(info);
                    }
                } else if (view.getId() == R.id.iv_select) {
                    if (mMaterialSelectCallback != null) {
                        mMaterialSelectCallback.onMaterialItemSelect(info);
                    }
                    // Redraws the row so the adapter can show the select state after the callback
                    // runs.
                    mMaterialListAdapter.notifyItemChanged(position);
                }
            }
        });
    }

    private void initViewModel() {
        // Marks position 0 in every row before any data arrives.
        mLevelAdapter1.selectItem(0);
        mLevelAdapter2.selectItem(0);
        mLevelAdapter3.selectItem(0);
        mLevelAdapter4.selectItem(0);
        // Each view model is scoped to this fragment, so it lasts across view recreation of the
        // same fragment.
        mMaterialClassificationViewModel = (MaterialClassificationViewModel) new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(MaterialClassificationViewModel.class);
        mMaterialClassificationViewModel.getMaterialClassificationData().observe(this, new Observer<List<MaterialClassificationInfo>>() {
            @Override
            public void onChanged(List<MaterialClassificationInfo> list) {
                // A null or empty tree only stops the refresh spinner. bGotClassificationData stays
                // false, so the next refresh asks for the tree again.
                if (list == null || list.size() == 0) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                if (list != null && list.size() > 0) {
                    bGotClassificationData = true;
                    resetSelectTypePos();
                    mClassificationLevel1 = list;
                    mLevel1SelectPosition = 0;
                    // The loop finds the index of mLevel1TypeIn. If several items match, the last
                    // one wins. If none match, position 0 stays.
                    if (mLevel1TypeIn != -1) {
                        for (int i = 0; i < mClassificationLevel1.size(); i++) {
                            if (mClassificationLevel1.get(i).getId() == mLevel1TypeIn) {
                                mLevel1SelectPosition = i;
                            }
                        }
                        // The preset is used up after the first tree, so later tree loads start at
                        // position 0.
                        mLevel1TypeIn = -1;
                    }
                    onClassificationSelected(1);
                }
            }
        });
        mMaterialViewModel = (MaterialViewModel) new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(MaterialViewModel.class);
        mMaterialViewModel.getMyMaterialData().observe(this, new Observer<MaterialResult>() {
            @Override
            public void onChanged(MaterialResult materialResult) {
                // Load-more is turned on again here after onRefresh turned it off. This happens on
                // every response, including a null one.
                mSwipeRefreshLayout.setRefreshing(false);
                mMaterialListAdapter.getLoadMoreModule().setEnableLoadMore(true);
                if (materialResult == null) {
                    mMaterialListAdapter.getLoadMoreModule().loadMoreEnd();
                    return;
                }
                mTotalPageSize = materialResult.getLast_page();
                List<MaterialInfo> listData = materialResult.getList();
                // An empty later page ends paging. An empty first page goes on to setNewInstance,
                // which leaves the empty view showing.
                if (listData == null || listData.isEmpty()) {
                    if (mCurPage != 1) {
                        mMaterialListAdapter.getLoadMoreModule().loadMoreEnd();
                        return;
                    }
                }

                if (mCurPage == 1) {
                    mMaterialList.clear();
                    mMaterialListAdapter.setNewInstance(listData);
                } else {
                    mMaterialListAdapter.addData(listData);
                }
                if (listData != null) {
                    mMaterialList.addAll(listData);
                }

                // Example: with last_page 3, pages 1 and 2 call loadMoreComplete, and page 3 calls
                // loadMoreEnd, which stops further auto-loads.
                if (mCurPage >= mTotalPageSize) {
                    mMaterialListAdapter.getLoadMoreModule().loadMoreEnd();
                } else {
                    mMaterialListAdapter.getLoadMoreModule().loadMoreComplete();
                }
            }
        });
        mMaterialViewModel.getAddLoveResult().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult baseResult) {
                ((SystemMaterialActivity) getActivity()).hideLoadingView();
                MaterialInfo info = null;
                // The row is looked up again by the saved index, so a list that changed since the
                // tap updates whatever row now sits there.
                if (mOperateIndex >= 0 && mMaterialListAdapter.getData() != null) {
                    info = mMaterialListAdapter.getData().get(mOperateIndex);
                }
                if (baseResult.isSuccess()) {
                    Tips.show("收藏成功！");
                    if (info != null) {
                        info.setIs_collected(1);
                        mMaterialListAdapter.notifyItemChanged(mOperateIndex);
                    }
                } else {
                    // On failure the result's data is shown as the message text.
                    Tips.show((String) baseResult.getData());
                }
            }
        });
        mMaterialViewModel.getRemoveLoveResult().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult baseResult) {
                ((SystemMaterialActivity) getActivity()).hideLoadingView();
                MaterialInfo info = null;
                if (mOperateIndex >= 0 && mMaterialListAdapter.getData() != null) {
                    info = mMaterialListAdapter.getData().get(mOperateIndex);
                }
                if (baseResult.isSuccess()) {
                    Tips.show("已取消收藏！");
                    if (info != null) {
                        info.setIs_collected(0);
                        mMaterialListAdapter.notifyItemChanged(mOperateIndex);
                    }
                } else {
                    Tips.show((String) baseResult.getData());
                }
            }
        });
    }

    /**
     * Called before a new tree is taken, so no position from the old tree is used with the new
     * lists.
     */
    private void resetSelectTypePos() {
        mLevel1SelectPosition = -1;
        mLevel2SelectPosition = -1;
        mLevel3SelectPosition = -1;
        mLevel4SelectPosition = -1;
    }

    /**
     * type_level is the row whose selection changed, from 1 to 4. Every row at that level or
     * deeper is rebuilt. Each row's child list is taken from the item selected in the row above,
     * and the row's selection comes from its map or defaults to 0. A row with no children hides
     * every deeper row and sets their positions to -1. The path is then rebuilt and a refresh is
     * started.
     */
    private void onClassificationSelected(int type_level) {
        // Each level fills the next level's list, so the cases fall through until a level has no children.
        switch (type_level) {
            case 1:
                mRvLevel1.setVisibility(View.VISIBLE);
                mLevelAdapter1.setNewInstance(mClassificationLevel1);
                mLevelAdapter1.notifyDataSetChanged();
                mLevelAdapter1.selectItem(mLevel1SelectPosition);
                // For level 2, the remembered position is used without the size check that levels
                // 3 and 4 apply below.
                if (mClassificationLevel1.get(mLevel1SelectPosition).getChildren().size() > 0) {
                    mLevel2SelectPosition = 0;
                    if (mLevel1SelectedMap.containsKey(mLevel1SelectPosition)) {
                        mLevel2SelectPosition = mLevel1SelectedMap.get(mLevel1SelectPosition);
                    }
                    mClassificationLevel2 = mClassificationLevel1.get(mLevel1SelectPosition).getChildren();
                } else {
                    mRvLevel2.setVisibility(View.GONE);
                    mRvLevel3.setVisibility(View.GONE);
                    mRvLevel4.setVisibility(View.GONE);
                    mLevel2SelectPosition = -1;
                    mLevel3SelectPosition = -1;
                    mLevel4SelectPosition = -1;
                    break;
                }
            case 2:
                mRvLevel2.setVisibility(View.VISIBLE);
                mLevelAdapter2.setNewInstance(mClassificationLevel2);
                mLevelAdapter2.notifyDataSetChanged();
                mLevelAdapter2.selectItem(mLevel2SelectPosition);
                // A remembered child position is used only if it is still inside the current child
                // list. Otherwise the selection falls back to 0.
                if (mClassificationLevel2.get(mLevel2SelectPosition).getChildren().size() > 0) {
                    mLevel3SelectPosition = 0;
                    if (mLevel2SelectedMap.containsKey(mLevel2SelectPosition)
                            && mLevel2SelectedMap.get(mLevel2SelectPosition) < mClassificationLevel2.get(mLevel2SelectPosition).getChildren().size()) {
                        mLevel3SelectPosition = mLevel2SelectedMap.get(mLevel2SelectPosition);
                    }
                    mClassificationLevel3 = mClassificationLevel2.get(mLevel2SelectPosition).getChildren();
                } else {
                    mRvLevel3.setVisibility(View.GONE);
                    mRvLevel4.setVisibility(View.GONE);
                    mLevel3SelectPosition = -1;
                    mLevel4SelectPosition = -1;
                    break;
                }
            case 3:
                mRvLevel3.setVisibility(View.VISIBLE);
                mLevelAdapter3.setNewInstance(mClassificationLevel3);
                mLevelAdapter3.notifyDataSetChanged();
                mLevelAdapter3.selectItem(mLevel3SelectPosition);
                if (mClassificationLevel3.get(mLevel3SelectPosition).getChildren().size() > 0) {
                    mLevel4SelectPosition = 0;
                    if (mLevel3SelectedMap.containsKey(mLevel3SelectPosition)
                            && mLevel3SelectedMap.get(mLevel3SelectPosition) < mClassificationLevel3.get(mLevel3SelectPosition).getChildren().size()) {
                        mLevel4SelectPosition = mLevel3SelectedMap.get(mLevel3SelectPosition);
                    }
                    mClassificationLevel4 = mClassificationLevel3.get(mLevel3SelectPosition).getChildren();
                } else {
                    mRvLevel4.setVisibility(View.GONE);
                    mLevel4SelectPosition = -1;
                    break;
                }
            case 4:
                mRvLevel4.setVisibility(View.VISIBLE);
                mLevelAdapter4.setNewInstance(mClassificationLevel4);
                mLevelAdapter4.notifyDataSetChanged();
                mLevelAdapter4.selectItem(mLevel4SelectPosition);
                break;
        }
        // The path is built from level 1 downward and stops at the first level whose position is
        // -1. Each level that has a selection also records it in the map of its parent.
        mCurPage = 1;
        if (mLevel1SelectPosition >= 0) {
            // Example: level-1 item id 7 at position 2, with child id 15 at position 1 that has no
            // children, gives the path "7_15" and stores 2 -> 1 in mLevel1SelectedMap.
            mClassificationPath = "" + mClassificationLevel1.get(mLevel1SelectPosition).getId();
            if (mLevel2SelectPosition >= 0) {
                if (mLevel1SelectedMap.containsKey(mLevel1SelectPosition)) {
                    mLevel1SelectedMap.remove(mLevel1SelectPosition);
                }
                mLevel1SelectedMap.put(mLevel1SelectPosition, mLevel2SelectPosition);
                mClassificationPath += "_" + mClassificationLevel2.get(mLevel2SelectPosition).getId();
                if (mLevel3SelectPosition >= 0) {
                    if (mLevel2SelectedMap.containsKey(mLevel2SelectPosition)) {
                        mLevel2SelectedMap.remove(mLevel2SelectPosition);
                    }
                    mLevel2SelectedMap.put(mLevel2SelectPosition, mLevel3SelectPosition);
                    mClassificationPath += "_" + mClassificationLevel3.get(mLevel3SelectPosition).getId();
                    if (mLevel4SelectPosition >= 0) {
                        if (mLevel3SelectedMap.containsKey(mLevel3SelectPosition)) {
                            mLevel3SelectedMap.remove(mLevel3SelectPosition);
                        }
                        mLevel3SelectedMap.put(mLevel3SelectPosition, mLevel4SelectPosition);
                        mClassificationPath += "_" + mClassificationLevel4.get(mLevel4SelectPosition).getId();
                    }
                }
            }
        }

        mCurPage = 1;
        // Starts the swipe layout's refresh, so the list reloads from page 1 for the new path.
        mSwipeRefreshLayout.autoRefresh();
    }

    @Override
    public void onRefresh() {
        // Without a tree there is no path yet, so the tree is requested, and its observer leads
        // back here through onClassificationSelected.
        if (!bGotClassificationData) {
            getClassificationData();
        } else {
            mSwipeRefreshLayout.setRefreshing(true);
            // Load-more is paused during the refresh so a later page can't be requested for the
            // old list. The page observer turns it on again.
            mMaterialListAdapter.getLoadMoreModule().setEnableLoadMore(false);
            refreshData();
        }
    }

    /**
     * Resets to page 1 and either fetches the tree, if none has arrived yet, or fetches the first
     * page of the current path.
     */
    public void refreshData() {
        mCurPage = 1;
        if (!bGotClassificationData) {
            getClassificationData();
        } else {
            mMaterialViewModel.requestData("audio", 1, mClassificationPath);
        }
    }

    public void getClassificationData() {
        mMaterialClassificationViewModel.requestTypeTree("audio");
    }

    /**
     * mCurPage is increased before the check. For example, with 2 pages and mCurPage 2, it becomes
     * 3 and no request is made, and only a refresh sets it back to 1.
     */
    public void loadMore() {
        mCurPage++;
        if (mCurPage > mTotalPageSize) {
            return;
        }
        mMaterialViewModel.requestData("audio", mCurPage, mClassificationPath);
    }

    public void setOnMaterialSelectCallback(MaterialSelectCallback callback) {
        mMaterialSelectCallback = callback;
    }

    /**
     * Sets the unselected icon on every row that currently has a bound view. Rows with no view are
     * skipped, and the list data is left unchanged.
     */
    public void cancelAllSelect() {
        if (mMaterialListAdapter == null) {
            return;
        }
        List<MaterialInfo> list = mMaterialListAdapter.getData();
        if (list != null && list.size() > 0) {
            @SuppressLint("ResourceType") ImageView itemSelect;
            for (int i = 0; i < list.size(); i++) {
                itemSelect = (ImageView) mMaterialListAdapter.getViewByPosition(i, R.id.iv_select);
                if (itemSelect != null) {
                    itemSelect.setImageResource(R.drawable.unselect2);
                }
            }
        }
    }

    public void setOnMusicPlayControlCallback(MusicPlayControlCallback callback) {
        mMusicPlayControlCallback = callback;
    }

    /**
     * Finds the first row whose res_id equals playingResId and changes only that row's play icon.
     * Nothing happens if playingResId is negative, is not in the list, or its row has no bound
     * view.
     */
    public void updateMusicPlayState(int playState, int playingResId) {
        if (mMaterialListAdapter == null) {
            return;
        }
        List<MaterialInfo> list = mMaterialListAdapter.getData();
        if (list != null && list.size() > 0 && playingResId >= 0) {
            // When the loop ends without a match, willPlayIndex equals list.size(), and the check
            // below returns.
            int willPlayIndex = 0;
            for (willPlayIndex = 0; willPlayIndex < list.size(); willPlayIndex++) {
                if (list.get(willPlayIndex).getRes_id() == playingResId) {
                    break;
                }
            }
            if (willPlayIndex >= list.size()) {
                return;
            }
            ImageView imageView = (ImageView) mMaterialListAdapter.getViewByPosition(willPlayIndex, R.id.iv_play);
            if (imageView == null) {
                return;
            }
            // State 101 loads state_playing through Glide at 60 by 60. State 103 sets
            // material_play. Other states leave the icon as it is.
            if (playState == 101) {
                GlideApp
                        .with(getContext()).load(R.drawable.state_playing).override(60, 60).fitCenter()
                        .into(imageView);
            } else if (playState == 103) {
                imageView.setImageResource(R.drawable.material_play);
            }
        }
    }

}
