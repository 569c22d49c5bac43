/*
 * Shows a paged list of system materials of one type (image, audio or video), filtered by a row of
 * category chips. initViews sets up the views and adapters, registers the view-model observers and
 * then requests the category tree. When a non-empty tree arrives, its first category becomes
 * current and page 1 of that category is requested. The material observer either replaces the list
 * (page 1) or appends to it, then ends or completes load-more by comparing mCurPage with the
 * result's last page. Pull-to-refresh and chip taps restart at page 1, and scrolling to the end
 * fetches the next page. Favorite add/remove results update the row at mOperateIndex, which
 * subclasses set before sending the request.
 */
package com.raltarix.meiyu.littledance.my.material;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseFragment;
import com.raltarix.meiyu.littledance.my.model.MaterialClassificationInfo;
import com.raltarix.meiyu.littledance.my.model.MaterialInfo;
import com.raltarix.meiyu.littledance.my.model.MaterialResult;
import com.raltarix.meiyu.littledance.net.BaseResult;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.view.CustomSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the refresh callback so that CustomSwipeRefreshLayout can route pull-to-refresh into
 * onRefresh.
 */
public class SystemMaterialBrowseBaseFragment extends BaseFragment implements CustomSwipeRefreshLayout.OnRefreshCallback {
    private View view;
    protected CustomSwipeRefreshLayout mSwipeRefreshLayout;
    protected RecyclerView mRvLevel;
    protected RecyclerView mRvMaterialList;

    protected BaseQuickAdapter<MaterialInfo, BaseViewHolder> mMaterialListAdapter;

    private MaterialClassificationViewModel mMaterialClassificationViewModel;
    protected MaterialViewModel mMaterialViewModel;

    /**
     * Id of the selected category, sent as a string to requestData; it stays 1 until the category
     * tree arrives.
     */
    protected int mCurLevel = 1;
    /**
     * Stays false until a non-empty category list arrives; while false, the refresh paths request
     * the tree instead of materials.
     */
    protected boolean bGotLevelData = false;

    private MaterialClassificationAdapter mClassificationAdapter;

    /**
     * Paging state: mTotalPageSize is the last_page of the latest result, and mCurPage is the page
     * most recently requested.
     */
    protected int mTotalPageSize = 1;
    protected int mCurPage = 1;
    private String mMaterialType;
    private List<MaterialInfo> mMaterialList = new ArrayList<>();
    protected MaterialSelectCallback mMaterialSelectCallback;

    /**
     * Adapter position of the row whose favorite state is being changed; subclasses set it before
     * sending the add/remove request, and both result observers read it.
     */
    protected int mOperateIndex;

    /**
     * Picks the list adapter from the type string; getLevelData later derives the tree type from
     * that adapter's class.
     */
    public SystemMaterialBrowseBaseFragment(String materialType, boolean bToSelect) {
        mMaterialType = materialType;
        if (mMaterialType.equals("image")) {
            mMaterialListAdapter = new ImageMaterialBrowseAdapter(bToSelect);
        } else if (mMaterialType.equals("audio")) {
            mMaterialListAdapter = new MusicMaterialBrowseAdapter(bToSelect);
        } else if (mMaterialType.equals("video")) {
            mMaterialListAdapter = new VideoMaterialBrowseAdapter(bToSelect);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Reset on each view creation so that the tree is fetched again, even though the inflated
        // view is cached and reused.
        bGotLevelData = false;
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_sys_material_browse, container, false);
        }

        return view;
    }

    @Override
    public void initViews() {
        // Depends on onCreateView having set view; the steps run in order because initViewModel
        // calls selectItem on the chip adapter created by initAdapter, and getLevelData needs the
        // view model.
        mSwipeRefreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setCallback(this);

        mRvLevel = (RecyclerView) view.findViewById(R.id.rv_level);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvLevel.setLayoutManager(layoutManager);
        mRvLevel.setVisibility(View.GONE);

        mRvMaterialList = (RecyclerView) view.findViewById(R.id.rv_material);
        // Images get 28-pixel side margins (LayoutParams values are in pixels) and a two-column
        // grid; the other types use a plain vertical list.
        if (mMaterialType.equals("image")) {
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            ll.leftMargin = 28;
            ll.rightMargin = 28;
            mSwipeRefreshLayout.setLayoutParams(ll);

            GridLayoutManager layoutManager2 = new GridLayoutManager(getActivity(), 2);
            mRvMaterialList.setLayoutManager(layoutManager2);
        } else {
            LinearLayoutManager layoutManager3 = new LinearLayoutManager(getActivity());
            mRvMaterialList.setLayoutManager(layoutManager3);
        }

        initAdapter();

        initViewModel();

        getLevelData();
    }

    private void initAdapter() {
        mClassificationAdapter = new MaterialClassificationAdapter();
        mClassificationAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Taps are ignored while a page load or refresh is running, so mCurPage and
                // mCurLevel do not change under a request that is still pending.
                if (!mMaterialListAdapter.getLoadMoreModule().isLoading() && !mSwipeRefreshLayout.isRefreshing()) {
                    mClassificationAdapter.selectItem(position);
                    mCurPage = 1;
                    mCurLevel = mClassificationAdapter.getData().get(position).getId();
                    // The reload goes through the refresh layout rather than calling requestData
                    // directly.
                    mSwipeRefreshLayout.autoRefresh();
                }
            }
        });
        mRvLevel.setAdapter(mClassificationAdapter);

        if (mMaterialListAdapter != null) {
            mMaterialListAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadMore();
                }
            });
            mMaterialListAdapter.getLoadMoreModule().setAutoLoadMore(true);

            // Shown by the adapter whenever its data list is empty.
            View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, null);
            mMaterialListAdapter.setEmptyView(emptyView);
            mRvMaterialList.setAdapter(mMaterialListAdapter);
        }
    }

    private void initViewModel() {
        // Preselects the first chip before any data arrives, matching the observer, which makes
        // index 0 the current category.
        mClassificationAdapter.selectItem(0);

        mMaterialClassificationViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(MaterialClassificationViewModel.class);
        mMaterialClassificationViewModel.getMaterialClassificationData().observe(this, new Observer<List<MaterialClassificationInfo>>() {
            @Override
            public void onChanged(List<MaterialClassificationInfo> materialClassificationInfoList) {
                // A non-empty list makes its first category current and loads page 1. A null or
                // empty list only stops the spinner and leaves bGotLevelData false, so the next
                // refresh asks for the tree again.
                if (materialClassificationInfoList != null && materialClassificationInfoList.size() > 0) {
                    bGotLevelData = true;
                    mCurLevel = materialClassificationInfoList.get(0).getId();
                    mCurPage = 1;
                    mRvLevel.setVisibility(View.VISIBLE);
                    mClassificationAdapter.setNewInstance(materialClassificationInfoList);
                    mClassificationAdapter.notifyDataSetChanged();

                    mMaterialViewModel.requestData(mMaterialType, mCurPage, String.valueOf(mCurLevel));
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        mMaterialViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(MaterialViewModel.class);
        mMaterialViewModel.getMyMaterialData().observe(this, new Observer<MaterialResult>() {
            @Override
            public void onChanged(MaterialResult materialResult) {
                // Every material response stops the spinner and turns load-more back on, since
                // onRefresh switched it off.
                mSwipeRefreshLayout.setRefreshing(false);
                mMaterialListAdapter.getLoadMoreModule().setEnableLoadMore(true);

                if (materialResult == null) {
                    mMaterialListAdapter.getLoadMoreModule().loadMoreEnd();
                    return;
                }

                mTotalPageSize = materialResult.getLast_page();

                List<MaterialInfo> newData = materialResult.getList();
                // Page 1 is always applied, even when it is empty or null, so switching to an
                // empty category clears the list; a later page with no items only ends load-more.
                // Example: with last_page 3, page 2 calls loadMoreComplete and page 3 calls
                // loadMoreEnd.
                if ((newData != null && !newData.isEmpty()) || mCurPage == 1) {
                    if (mCurPage == 1) {
                        // mMaterialList mirrors the adapter data: it is cleared on page 1 and
                        // extended with every non-null page.
                        mMaterialList.clear();
                        mMaterialListAdapter.setNewInstance(newData);
                    } else {
                        mMaterialListAdapter.addData(newData);
                    }
                    if (newData != null) {
                        mMaterialList.addAll(newData);
                    }

                    if (mCurPage >= mTotalPageSize) {
                        mMaterialListAdapter.getLoadMoreModule().loadMoreEnd();
                    } else {
                        mMaterialListAdapter.getLoadMoreModule().loadMoreComplete();
                    }
                } else {
                    mMaterialListAdapter.getLoadMoreModule().loadMoreEnd();
                }
            }
        });

        mMaterialViewModel.getAddLoveResult().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult baseResult) {
                ((SystemMaterialActivity)getActivity()).hideLoadingView();

                MaterialInfo operatedMaterial = null;
                // Fetches the row the request was made for from the current adapter data; a
                // negative index skips the local update.
                if (mOperateIndex >= 0 && mMaterialListAdapter.getData() != null) {
                    operatedMaterial = mMaterialListAdapter.getData().get(mOperateIndex);
                }

                // On success, flips is_collected to 1 and redraws only that row; on failure, shows
                // the result data cast to a String as the message.
                if (baseResult.isSuccess()) {
                    Tips.show("收藏成功！");
                    if (operatedMaterial != null) {
                        operatedMaterial.setIs_collected(1);
                        mMaterialListAdapter.notifyItemChanged(mOperateIndex);
                    }
                } else {
                    Tips.show((String)baseResult.getData());
                }
            }
        });

        mMaterialViewModel.getRemoveLoveResult().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult baseResult) {
                ((SystemMaterialActivity)getActivity()).hideLoadingView();

                MaterialInfo operatedMaterial = null;
                if (mOperateIndex >= 0 && mMaterialListAdapter.getData() != null) {
                    operatedMaterial = mMaterialListAdapter.getData().get(mOperateIndex);
                }

                if (baseResult.isSuccess()) {
                    Tips.show("已取消收藏！");
                    if (operatedMaterial != null) {
                        // Mirrors the add path, setting is_collected back to 0.
                        operatedMaterial.setIs_collected(0);
                        mMaterialListAdapter.notifyItemChanged(mOperateIndex);
                    }
                } else {
                    Tips.show((String)baseResult.getData());
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Without a tree, only the tree is requested, and its observer then loads page 1.
        // Otherwise the spinner shows and load-more is turned off so that no page request runs at
        // the same time as the refresh.
        if (!bGotLevelData) {
            getLevelData();
        } else {
            mSwipeRefreshLayout.setRefreshing(true);
            mMaterialListAdapter.getLoadMoreModule().setEnableLoadMore(false);

            refreshData();
        }
    }

    /**
     * Always restarts at page 1 of the current category.
     */
    public void refreshData() {
        mCurPage = 1;
        if (!bGotLevelData) {
            getLevelData();
        } else {
            mMaterialViewModel.requestData(mMaterialType, mCurPage, String.valueOf(mCurLevel));
        }
    }

    /**
     * Chooses the tree type from the adapter's class; if the adapter is none of the three types,
     * nothing is requested.
     */
    public void getLevelData() {
        if (mMaterialListAdapter instanceof ImageMaterialBrowseAdapter) {
            mMaterialClassificationViewModel.requestTypeTree("image");
        } else if (mMaterialListAdapter instanceof MusicMaterialBrowseAdapter) {
            mMaterialClassificationViewModel.requestTypeTree("audio");
        } else if (mMaterialListAdapter instanceof VideoMaterialBrowseAdapter) {
            mMaterialClassificationViewModel.requestTypeTree("video");
        }
    }

    /**
     * Increments before checking, so with mTotalPageSize 3 and mCurPage 3, mCurPage becomes 4 and
     * no request is sent.
     */
    public void loadMore() {
        mCurPage++;
        if (mCurPage > mTotalPageSize) {
            return;
        }

        mMaterialViewModel.requestData(mMaterialType, mCurPage, String.valueOf(mCurLevel));
    }

    public void setOnMaterialSelectCallback(MaterialSelectCallback callback) {
        mMaterialSelectCallback = callback;
    }

    /**
     * Resets only the select icons of rows whose views are currently bound, because
     * getViewByPosition returns null for the rest; rows bound later take their icon from the
     * selected list in convert.
     */
    public void cancelAllSelect() {
        if (mMaterialListAdapter == null) {
            return;
        }
        List<MaterialInfo> datas = mMaterialListAdapter.getData();
        if (datas == null || datas.size() <= 0) {
            return;
        }
        for (int i = 0; i < datas.size(); ++i) {
            ImageView imageView = (ImageView)mMaterialListAdapter.getViewByPosition(i, R.id.iv_select);
            if (imageView != null) {
                imageView.setImageResource(R.drawable.unselect2);
            }
        }
    }
}
