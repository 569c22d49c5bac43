/*
 * Pages through the user's favorite materials of one type (image, audio or video) and shows them
 * with pull-to-refresh and automatic load-more. The constructor picks the adapter for the type.
 * initViews sets the layout manager, attaches the adapter and builds the view model, and must run
 * before any refresh. onRefresh asks for page 1 and loadMore for the next page; both feed the same
 * observer, which replaces or appends rows depending on mCurPage. Removing a favorite relies on
 * mOperateIndex, which a subclass sets before the request so the removal observer knows which row
 * to drop.
 */
package com.raltarix.meiyu.littledance.my.material;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseFragment;
import com.raltarix.meiyu.littledance.my.model.MaterialInfo;
import com.raltarix.meiyu.littledance.my.model.MaterialResult;
import com.raltarix.meiyu.littledance.net.BaseResult;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.view.CustomSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

public class MyMaterialBrowseBaseFragment extends BaseFragment implements CustomSwipeRefreshLayout.OnRefreshCallback {
    protected RecyclerView mRvMaterialList;
    protected CustomSwipeRefreshLayout mSwipeRefreshLayout;
    protected BaseQuickAdapter<MaterialInfo, BaseViewHolder> mMaterialBrowseAdapter;
    private View view;
    protected List<MaterialInfo> mMaterialList = new ArrayList<>();
    protected MaterialViewModel mMaterialViewModel;

    private String mMaterialType;
    /**
     * Last page number reported by the server; stays 1 until the first result arrives.
     */
    private int mTotalPageSize = 1;
    /**
     * Page whose result the observer is waiting for; it decides whether rows are replaced (page 1)
     * or appended.
     */
    protected int mCurPage = 1;
    // The pending later-page request, dropped when a refresh starts again from page 1.
    private Disposable mLoadMoreRequest;
    protected MaterialSelectCallback mMaterialSelectCallback;
    protected int mOperateIndex;
    /**
     * Any type other than image, audio or video leaves the adapter null, and initAdapter then
     * attaches nothing.
     */
    public MyMaterialBrowseBaseFragment(String materialType, boolean bToSelect){
        mMaterialType = materialType;
        if (mMaterialType.equals("image")){
            mMaterialBrowseAdapter = new ImageMaterialBrowseAdapter(bToSelect);
        }else if (mMaterialType.equals("audio")){
            mMaterialBrowseAdapter = new MusicMaterialBrowseAdapter(bToSelect);
        }else if (mMaterialType.equals("video")){
            mMaterialBrowseAdapter = new VideoMaterialBrowseAdapter(bToSelect);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only once, so a recreated view hierarchy reuses the same root.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_my_material_browse, container, false);
        }
        return view;
    }

    @Override
    public void initViews() {
        mSwipeRefreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setCallback(this);
        mRvMaterialList = (RecyclerView) view.findViewById(R.id.recycler_view);
        if (mMaterialType.equals("image")){
            //图片类型时整体swipeRefreshLayout左右留出边距，并使用两列网格
            RelativeLayout.LayoutParams lParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // These are raw layout-param values, so 28 is in pixels.
            lParam.leftMargin = 28;
            lParam.rightMargin = 28;
            mSwipeRefreshLayout.setLayoutParams(lParam);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            mRvMaterialList.setLayoutManager(gridLayoutManager);
        }else{
            LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getActivity());
            mRvMaterialList.setLayoutManager(linearLayoutManager2);
        }


        initAdapter();
        initViewModel();
    }

    private void initAdapter() {
        if (mMaterialBrowseAdapter != null) {
            mMaterialBrowseAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadMore();
                }
            });
            // Auto load-more calls loadMore when the list nears its end.
            mMaterialBrowseAdapter.getLoadMoreModule().setAutoLoadMore(true);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, null);
            // Shown by the adapter while it holds no items, such as after an empty first page.
            mMaterialBrowseAdapter.setEmptyView(view);
            mRvMaterialList.setAdapter(mMaterialBrowseAdapter);
        }
    }
    private void initViewModel(){
        mMaterialViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(MaterialViewModel.class);
        mMaterialViewModel.getMyLoveMaterialData().observe(this, new Observer<MaterialResult>() {
            @Override
            public void onChanged(MaterialResult materialResult) {
                // Each result ends the refresh spinner and re-enables load-more, which onRefresh
                // turns off while page 1 is loading.
                mSwipeRefreshLayout.setRefreshing(false);
                mMaterialBrowseAdapter.getLoadMoreModule().setEnableLoadMore(true);
                if(null == materialResult){
                    mMaterialBrowseAdapter.getLoadMoreModule().loadMoreEnd();
                    return;
                }
                mTotalPageSize = materialResult.getLast_page();
                List<MaterialInfo> materialInfoList = materialResult.getList();
                // An empty page ends paging, except page 1, which still replaces the list so stale
                // rows vanish and the empty view shows.
                if ((materialInfoList != null && !materialInfoList.isEmpty()) || mCurPage == 1) {
                    if(mCurPage == 1){
                        // mMaterialList mirrors the adapter's rows: cleared on page 1 and extended
                        // with each non-null page.
                        mMaterialList.clear();
                        mMaterialBrowseAdapter.setNewInstance(materialInfoList);
                    }else{
                        mMaterialBrowseAdapter.addData(materialInfoList);
                    }
                    if (materialInfoList != null) {
                        mMaterialList.addAll(materialInfoList);
                    }

                    // For example with last_page 3, page 2 keeps load-more going and page 3 ends
                    // it.
                    if (mCurPage >= mTotalPageSize) {
                        mMaterialBrowseAdapter.getLoadMoreModule().loadMoreEnd();
                    } else {
                        mMaterialBrowseAdapter.getLoadMoreModule().loadMoreComplete();
                    }
                } else {
                    mMaterialBrowseAdapter.getLoadMoreModule().loadMoreEnd();
                }
            }
        });
        mMaterialViewModel.getRemoveLoveResult().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult result) {
                ((MaterialTopActivity)getActivity()).hideLoadingView();
                // On success the row at mOperateIndex is removed; on failure the result's data is
                // shown as a message, so it is expected to be a String.
                if (result.isSuccess()){
                    Tips.show("已取消收藏！");
                    mMaterialBrowseAdapter.removeAt(mOperateIndex);
                }else{
                    Tips.show((String)result.getData());
                }
            }
        });
    }
    protected void autoRefresh(){
        mSwipeRefreshLayout.autoRefresh();
    }
    @Override
    public void onRefresh() {
        mCurPage = 1;
        // Disposing the pending later page matters: its result would arrive with mCurPage already
        // 1 and be treated as page 1, replacing the fresh list.
        if (mLoadMoreRequest != null) {
            mLoadMoreRequest.dispose();
        }
        mSwipeRefreshLayout.setRefreshing(true);
        // Load-more stays off until the observer receives this page, so no later page is requested
        // mid-refresh.
        mMaterialBrowseAdapter.getLoadMoreModule().setEnableLoadMore(false);
        mMaterialViewModel.requestMyLoveData(mMaterialType, mCurPage);
    }
    public void loadMore(){
        // The page counter advances before the check, so past the last page it keeps growing
        // without a request; with 3 pages, a call at page 3 moves it to 4 and sends nothing.
        mCurPage ++;
        if (mCurPage > mTotalPageSize){
            return;
        }
        mLoadMoreRequest = mMaterialViewModel.requestMyLoveData(mMaterialType, mCurPage);
    }

    public void setOnMaterialSelectCallback(MaterialSelectCallback callback){
        this.mMaterialSelectCallback = callback;
    }

    /**
     * 取消所有选中状态
     */
    public void cancelAllSelect(){
        if(null == mMaterialBrowseAdapter){
            return;
        }
        List<MaterialInfo> dataList = mMaterialBrowseAdapter.getData();
        if (dataList != null && dataList.size() > 0){
            for(int i = 0; i < dataList.size(); i++){
                // getViewByPosition only finds rows currently laid out, so off-screen rows are
                // skipped; only drawn icons change, not the adapter data or any selection list.
                ImageView ivSelect = (ImageView) mMaterialBrowseAdapter.getViewByPosition(i, R.id.iv_select);
                if(null != ivSelect){
                    ivSelect.setImageResource(R.drawable.unselect2);
                }
            }
        }
    }
}
