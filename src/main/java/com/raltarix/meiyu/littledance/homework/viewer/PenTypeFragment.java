/*
 * Shows a five-column grid of fifteen pen-style icons: the first row picks the pen type, the
 * second the stroke width and the third the colour. The fragment keeps the current type, width and
 * colour and marks the matching icon in each row as checked. On a tap it updates one of the three
 * values and passes all three to the registered listener. initViews must run after onCreateView
 * has inflated the layout, because it looks up the RecyclerView in that view.
 */
package com.raltarix.meiyu.littledance.homework.viewer;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseFragment;
import com.raltarix.meiyu.littledance.utils.Tips;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PenTypeFragment extends BaseFragment {
	private RecyclerView mRecyclerView;
	protected View view;
	private GraphicsAdapter mAdapter;
	private ArrayList<Integer> mList = new ArrayList<>();
	private LinearLayoutManager mLayoutManager;

	/**
	 * Value tables indexed by column 0–4; their order must match the icon order added in
	 * initAdapter.
	 */
	private List<Integer> borders = Arrays.asList(5, 10, 15, 20, 25);
	private List<Integer> colors = Arrays.asList(0xFFFE3122, 0xFF43FF43, 0xFF4397FF, 0xFFFFE970, 0xFF7A70FF);
	private List<Integer> penTypes = Arrays.asList(0, 1, 2, 3, 4);

	private PenStyleClickListener mClickListener = null;

	private int mType, mColor, mBorder;

	/**
	 * The argument order is type, border, colour, while the listener receives type, colour,
	 * border.
	 */
	public PenTypeFragment(int penType, int border, int color) {
		mType = penType;
		mColor = color;
		mBorder = border;
	}

	public void setOnPenStyleClickListener(PenStyleClickListener listener) {
		mClickListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflates only once and returns the cached view on later calls.
		if (null == view) {
			view = inflater.inflate(R.layout.fragment_drawing_graphics, container, false);
		}
		return view;
	}

	@Override
	public void initViews() {
		mRecyclerView = view.findViewById(R.id.recycler_view);
		mLayoutManager = new GridLayoutManager(getActivity(), 5);
		mRecyclerView.setLayoutManager(mLayoutManager);
		initAdapter();
	}

	public int getPenIcon(int i) {
		// Only the first five entries, the pen-type icons, are served; other indices give 0.
		// Calling this before initAdapter fills mList throws, because the list is still empty.
		if (i >= 0 && i <= 4) {
			return mList.get(i);
		} else {
			return 0;
		}
	}

	private void initAdapter() {
		// 初始化数据
		mAdapter = new GraphicsAdapter();
		//设置动画显示与隐藏
		mAdapter.setAnimationEnable(true);
		mRecyclerView.setAdapter(mAdapter);

		mAdapter.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
				// With no listener registered, a tap changes nothing, not even the stored
				// selection.
				if (mClickListener != null) {
					// The grid position splits into row and column: position 12 gives tag 2 and
					// index 2, which selects colors[2], 0xFF4397FF.
					int tag = position / 5;
					int index = position % 5;
					if (tag == 0) {
						mType = penTypes.get(index);
					} else if (tag == 1) {
						mBorder = borders.get(index);
					} else {
						mColor = colors.get(index);
					}
					// A full refresh, so every radio button's checked state is recomputed from the
					// new values.
					mAdapter.notifyDataSetChanged();
					mClickListener.onPenStyleChanged(mType, mColor, mBorder);
				}
			}
		});
		mList.clear();
		mList.add(R.drawable.pen_brush);
		mList.add(R.drawable.pen_line);
		mList.add(R.drawable.pen_arrow);
		mList.add(R.drawable.pen_rect);
		mList.add(R.drawable.pen_circle);

		mList.add(R.drawable.big_border01);
		mList.add(R.drawable.big_border02);
		mList.add(R.drawable.big_border03);
		mList.add(R.drawable.big_border04);
		mList.add(R.drawable.big_border05);

		mList.add(R.drawable.color_red1);
		mList.add(R.drawable.color_green1);
		mList.add(R.drawable.color_blue1);
		mList.add(R.drawable.color_yellow1);
		mList.add(R.drawable.color_purple1);

		mAdapter.setNewInstance(mList);
		mAdapter.notifyDataSetChanged();
	}

	class GraphicsAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
		public GraphicsAdapter() {
			super(R.layout.item_pen_style);
		}

		@Override
		protected void convert(BaseViewHolder viewHolder, Integer item) {
			if (null == viewHolder) {
				return;
			}
			RadioButton radio = viewHolder.getView(R.id.rb_penStyle);
			Drawable drawable = getResources().getDrawable(item);
			drawable.setBounds(0, 0, Tips.dp2px(40), Tips.dp2px(40));
			radio.setCompoundDrawables(null, null, null, drawable);
			// The position is found by looking the icon id up in the data, so each id must appear
			// only once.
			radio.setChecked(isChecked(getData().indexOf(item)));
		}

		private boolean isChecked(int position) {
			int tag = position / 5;
			int index = position % 5;
			if (tag == 0) {
				// The boxed entries are unboxed against the int fields, so the values are compared
				// numerically.
				return penTypes.get(index) == mType;
			} else if (tag == 1) {
				return borders.get(index) == mBorder;
			} else if (tag == 2) {
				return colors.get(index) == mColor;
			} else {
				return false;
			}
		}
	}

	public interface PenStyleClickListener {
		void onPenStyleChanged(int penType, int color, int border);
	}

}
