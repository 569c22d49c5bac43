/*
 * Builds the system material overview as a vertical list with one row per media type, in image,
 * music, video order, backed by SysMaterialTypeAdapter. SysMaterialTypeViewModel feeds two
 * LiveData streams. Hot files per file type are trimmed to six and routed to the image or video
 * row. A music category tree goes to the music row. Each observer is registered before its request
 * is issued, and both are tied to the fragment's lifecycle.
 */
package com.raltarix.meiyu.littledance.my.material;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseFragment;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;
import com.raltarix.meiyu.littledance.my.model.MaterialClassificationInfo;
import com.raltarix.meiyu.littledance.my.model.MaterialHotFiles;

import java.util.ArrayList;
import java.util.List;

public class SysMaterialOverviewFragment extends BaseFragment {
	private View view;
	private RecyclerView mRecyclerView;

	private SysMaterialTypeAdapter mSysMaterialTypeAdapter;

	private SysMaterialTypeViewModel mSysMaterialTypeViewModel;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view is kept in a field and returned again when the view is recreated, so
		// the same tree comes back instead of a fresh one.
		if(view == null) {
			view = inflater.inflate(R.layout.fragment_sys_material_overview, container, false);
		}
		return view;
	}

	@Override
	public void onDestroy() {
		// Drops the adapter's static context reference once this fragment is destroyed.
		SysMaterialTypeAdapter.mContext = null;
		super.onDestroy();
	}

	@Override
	public void initViews() {
		// Depends on view having been set by onCreateView.
		mRecyclerView = view.findViewById(R.id.recycler_view);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		initAdapter();

		//初始化ViewModel,获取数据
		initViewModel();
	}

	/**
	 * The three rows are fixed here; data arriving later only fills them.
	 */
	private void initAdapter() {
		List<SysMaterialTypeAdapter.MaterialType> types = new ArrayList<>();
		SysMaterialTypeAdapter.MaterialType imageType = new SysMaterialTypeAdapter.MaterialType(MediaFileInfo.MediaItemType.MEDIATYPE_IMAGE, "图片素材");
		types.add(imageType);
		SysMaterialTypeAdapter.MaterialType musicType = new SysMaterialTypeAdapter.MaterialType(MediaFileInfo.MediaItemType.MEDIATYPE_AUDIO, "音乐素材");
		types.add(musicType);
		SysMaterialTypeAdapter.MaterialType videoType = new SysMaterialTypeAdapter.MaterialType(MediaFileInfo.MediaItemType.MEDIATYPE_VIDEO, "视频素材");
		types.add(videoType);

		mSysMaterialTypeAdapter = new SysMaterialTypeAdapter(types);
		mRecyclerView.setAdapter(mSysMaterialTypeAdapter);
		mSysMaterialTypeAdapter.notifyDataSetChanged();
	}

	private void initViewModel() {
		// NewInstanceFactory builds the ViewModel through its no-argument constructor, and scoping
		// it to this fragment keeps one instance for the fragment's lifetime.
		ViewModelProvider.Factory factory = new ViewModelProvider.NewInstanceFactory();
		mSysMaterialTypeViewModel = new ViewModelProvider(this, factory).get(SysMaterialTypeViewModel.class);

		final Observer<List<MaterialHotFiles>> materialTypeDataObserver = new Observer<List<MaterialHotFiles>>() {
			@Override
			public void onChanged(List<MaterialHotFiles> materialTypeInfos) {
				//获取数据刷新界面
				if(materialTypeInfos != null && materialTypeInfos.size() > 0) {
					for (int i = 0; i < materialTypeInfos.size(); i++) {
						MaterialHotFiles info = materialTypeInfos.get(i);
						List hotFiles = info.getHot_files();

						List matFiles = new ArrayList<>();
						int size = hotFiles.size();
						// Copies at most the first six entries: with 4 hot files all 4 are kept,
						// with 10 only indices 0 to 5.
						int num = 6;//默认获取前六个素材
						for (int j = 0; j < num; j ++) {
							if(size > j) {
								matFiles.add(hotFiles.get(j));
							}
						}

						// Only "image" and "video" entries are used; any other file_type is
						// skipped, as the music row is filled from the category tree request
						// instead.
						if(info.getFile_type().equals("image")) {
							mSysMaterialTypeAdapter.updateImageData(matFiles);
						} else if(info.getFile_type().equals("video")) {
							mSysMaterialTypeAdapter.updateVideoData(matFiles);
						}
					}
				}
			}
		};
		// With this fragment as owner, updates are delivered only while it is at least started,
		// and the observer is removed on destroy.
		mSysMaterialTypeViewModel.getMaterialTypeData().observe(this, materialTypeDataObserver);
		mSysMaterialTypeViewModel.requestData();

		final Observer<List<MaterialClassificationInfo>> musicTypeDataObserver = new Observer<List<MaterialClassificationInfo>>() {
			@Override
			public void onChanged(List<MaterialClassificationInfo> materialTypeInfos) {
				//获取数据刷新界面
				if(materialTypeInfos != null && materialTypeInfos.size() > 0) {
					mSysMaterialTypeAdapter.updateMusicData(materialTypeInfos);
				}
			}
		};
		mSysMaterialTypeViewModel.getMusicTypeTreeData().observe(this, musicTypeDataObserver);
		// Requests the category tree for file type "audio"; results arrive in the observer above.
		mSysMaterialTypeViewModel.requestMusicTypeTreeData("audio");
	}
}
