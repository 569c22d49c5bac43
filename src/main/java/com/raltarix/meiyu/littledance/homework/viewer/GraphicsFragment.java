/*
 * Shows one category of stamp images as a five-column grid and reports the drawable id of a tapped
 * cell to a GraphClickListener. The category comes from the constructor number: 1 gives fifteen
 * face images, 2 gives fifteen arrow images, and any other value gives forty text images. The
 * inflated view is kept in a field and reused. initViews builds the grid and its adapter over that
 * view, so it has to run after onCreateView.
 */
package com.raltarix.meiyu.littledance.homework.viewer;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseFragment;
import com.raltarix.meiyu.littledance.utils.GlideUtils;

import java.util.ArrayList;

public class GraphicsFragment extends BaseFragment {

    public interface GraphClickListener {
        void onGraphClicked(int resourceId);
    }

    /**
     * Cached after the first inflation; onCreateView returns this same view on later calls.
     */
    protected View view;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Drawable ids in grid order; a tapped position is used directly as an index into this list.
     */
    private ArrayList<Integer> mList = new ArrayList<>();
    private GraphicsAdapter mAdapter;
    /**
     * Replaced by the constructor argument before any use.
     */
    private int shapeType = 0;
    private GraphClickListener mClickListener = null;

    public GraphicsFragment(int type) {
        shapeType = type;
    }

    public void setOnGraphClickListener(GraphClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_drawing_graphics,
                    container, false);
        }
        return view;
    }

    @Override
    public void initViews() {
        mRecyclerView = view.findViewById(R.id.recycler_view);
        // Five columns, so the 15-image sets fill 3 rows and the 40-image text set fills 8.
        mLayoutManager = new GridLayoutManager(getActivity(), 5);
        mRecyclerView.setLayoutManager(mLayoutManager);
        initAdapter();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void initAdapter() {
        mAdapter = new GraphicsAdapter();
        mAdapter.setAnimationEnable(true);
        mRecyclerView.setAdapter(mAdapter);
        // Registered before the data is set. It reads mList at click time, so it always sees the
        // set loaded last.
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter,
                                    @NonNull View view, int position) {
                // Clicks are ignored until a listener is set. No header offset is applied because
                // no headers are added to this adapter.
                if (mClickListener != null) {
                    mClickListener.onGraphClicked(mList.get(position));
                }
            }
        });

        // Cleared first so that building the adapter again does not append a second copy of the
        // set.
        mList.clear();
        if (shapeType == 1) {
            mList.add(R.drawable.shape_face01);
            mList.add(R.drawable.shape_face02);
            mList.add(R.drawable.shape_face03);
            mList.add(R.drawable.shape_face04);
            mList.add(R.drawable.shape_face05);
            mList.add(R.drawable.shape_face06);
            mList.add(R.drawable.shape_face07);
            mList.add(R.drawable.shape_face08);
            mList.add(R.drawable.shape_face09);
            mList.add(R.drawable.shape_face10);
            mList.add(R.drawable.shape_face11);
            mList.add(R.drawable.shape_face12);
            mList.add(R.drawable.shape_face13);
            mList.add(R.drawable.shape_face14);
            mList.add(R.drawable.shape_face15);
        } else if (shapeType == 2) {
            mList.add(R.drawable.shape_arrow01);
            mList.add(R.drawable.shape_arrow02);
            mList.add(R.drawable.shape_arrow03);
            mList.add(R.drawable.shape_arrow04);
            mList.add(R.drawable.shape_arrow05);
            mList.add(R.drawable.shape_arrow06);
            mList.add(R.drawable.shape_arrow07);
            mList.add(R.drawable.shape_arrow08);
            mList.add(R.drawable.shape_arrow09);
            mList.add(R.drawable.shape_arrow10);
            mList.add(R.drawable.shape_arrow11);
            mList.add(R.drawable.shape_arrow12);
            mList.add(R.drawable.shape_arrow13);
            mList.add(R.drawable.shape_arrow14);
            mList.add(R.drawable.shape_arrow15);
        } else {
            mList.add(R.drawable.shape_text00);
            mList.add(R.drawable.shape_text01);
            mList.add(R.drawable.shape_text02);
            mList.add(R.drawable.shape_text03);
            mList.add(R.drawable.shape_text04);
            mList.add(R.drawable.shape_text05);
            mList.add(R.drawable.shape_text06);
            mList.add(R.drawable.shape_text07);
            mList.add(R.drawable.shape_text08);
            mList.add(R.drawable.shape_text09);
            mList.add(R.drawable.shape_text10);
            mList.add(R.drawable.shape_text11);
            mList.add(R.drawable.shape_text12);
            mList.add(R.drawable.shape_text13);
            mList.add(R.drawable.shape_text14);
            mList.add(R.drawable.shape_text15);
            mList.add(R.drawable.shape_text16);
            mList.add(R.drawable.shape_text17);
            mList.add(R.drawable.shape_text18);
            mList.add(R.drawable.shape_text19);
            mList.add(R.drawable.shape_text20);
            mList.add(R.drawable.shape_text21);
            mList.add(R.drawable.shape_text22);
            mList.add(R.drawable.shape_text23);
            mList.add(R.drawable.shape_text24);
            mList.add(R.drawable.shape_text25);
            mList.add(R.drawable.shape_text26);
            mList.add(R.drawable.shape_text27);
            mList.add(R.drawable.shape_text28);
            mList.add(R.drawable.shape_text29);
            mList.add(R.drawable.shape_text30);
            mList.add(R.drawable.shape_text31);
            mList.add(R.drawable.shape_text32);
            mList.add(R.drawable.shape_text33);
            mList.add(R.drawable.shape_text34);
            mList.add(R.drawable.shape_text35);
            mList.add(R.drawable.shape_text36);
            mList.add(R.drawable.shape_text37);
            mList.add(R.drawable.shape_text38);
            mList.add(R.drawable.shape_text39);
        }
        // The adapter shows mList, so the grid order and the click lookup agree.
        mAdapter.setNewInstance(mList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Binds each Integer drawable id into the item's iv_src image through GlideUtils.
     */
    class GraphicsAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
        public GraphicsAdapter() {
            super(R.layout.item_drawing_graphic);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, Integer resourceId) {
            if (holder == null) return;
            GlideUtils.getInstance().loadImage(getContext(),
                    resourceId, (ImageView) holder.getView(R.id.iv_src));
        }
    }
}
