/*
 * Holds the media list a teacher attaches to homework and publishes it through LiveData after each
 * change. While the list holds fewer than 18 entries it ends with one shared "add" placeholder.
 * Each add method removes the placeholder, appends, trims the list to 18 and re-adds the
 * placeholder, so the placeholder stays last. Duplicate checks compare local files by path, file
 * name or compressed copy, and materials by res_id. The add methods do not check for duplicates
 * themselves, so callers must.
 */
package com.raltarix.meiyu.littledance.homework.teacher;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;
import com.raltarix.meiyu.littledance.my.model.MaterialInfo;
import com.raltarix.meiyu.littledance.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HwkMediaViewModel extends ViewModel {
    /**
     * After any add method or requestDefaultData, its value is the datalist object itself, so
     * deleteMedia editing the value edits datalist.
     */
    private MutableLiveData<List<MediaFileInfo>> mLiveData = new MutableLiveData<>();

    /**
     * One shared instance, found and removed by List.remove and indexOf, which compare with
     * equals.
     */
    private MediaFileInfo addItem = new MediaFileInfo(MediaFileInfo.MediaItemType.MEDIATYPE_ADD, null);
    private List<MediaFileInfo> datalist = new ArrayList<>();
    // Selected image path -> path of its compressed copy, so that the same image picked again is
    // found although the list holds the copy.
    private final HashMap<String, String> compressedImages = new HashMap<>();

    public static final int MAX_COUNT = 18;

    /**
     * Publishes a list holding only the placeholder; until this or an add method runs, the
     * LiveData value is null.
     */
    public void requestDefaultData() {
        addSpecialItem();
        mLiveData.setValue(datalist);
    }


    public String compressImage(String path) {
        // Records the original path so isMediaFileExist can later recognize it even though the
        // list holds the compressed copy.
        String compressed = FileUtils.imageCompress(path);
        compressedImages.put(path, compressed);
        return compressed;
    }

    // 按完整路径或文件名判断文件是否已在列表中
    public boolean isMediaFileExist(String path) {
        boolean bExist = false;
        for (MediaFileInfo info : datalist) {
            // Matches the exact path, any stored path ending with the same file name, or the
            // compressed copy made of it. For example, "/a/b/x.mp4" matches a stored "/c/x.mp4".
            int pos = path.lastIndexOf("/");
            String newPath = path;
            // A path with no slash, or with its only slash at index 0, is compared whole.
            if (pos > 0) {
                newPath = path.substring(pos + 1);
            }
            if (info.isMediaFile() && info.getOrigin_Path() != null && (info.getOrigin_Path().equals(path) || info.getOrigin_Path().endsWith("/" + newPath)
                    || info.getOrigin_Path().equals(compressedImages.get(path)))) {
                bExist = true;
                break;
            }
        }
        return bExist;
    }

    //检测选择的文件列表中是否有相同的素材
    //按res_id比较，而不是比较对象
    public boolean  isMaterialExist(MaterialInfo info){
        // An empty list means nothing can match.
        if(info == null || datalist ==null || datalist.size()<=0 ){
            return false;
        }
        boolean isExist = false;
        for(MediaFileInfo mediaObject :datalist){
            if(mediaObject.getRes_id() == info.getRes_id()){
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    public int getMediaFileNum(MediaFileInfo.MediaItemType type) {
        int cnt = 0;
        for (MediaFileInfo info : datalist) {
            // Counts only entries of the requested type. Example: two videos and one image with
            // type VIDEO gives 2; any other type gives 0.
            if ((type == MediaFileInfo.MediaItemType.MEDIATYPE_VIDEO && info.getIsVideo())
                    || (type == MediaFileInfo.MediaItemType.MEDIATYPE_IMAGE && info.getIsImage())
                    || (type == MediaFileInfo.MediaItemType.MEDIATYPE_AUDIO && info.getIsAudio())) {
                cnt++;
            }
        }
        return cnt;
    }

    public void addMedia(MediaFileInfo.MediaItemType type, String path) {
        removeSpecialItem();
        MediaFileInfo info = new MediaFileInfo(type, path);
        datalist.add(info);
        addSpecialItem();
        mLiveData.setValue(datalist);
    }

    //添加素材
    public void addMaterial(MaterialInfo materialInfo){
        removeSpecialItem();
        MediaFileInfo info = new MediaFileInfo(materialInfo);
        datalist.add(info);
        addSpecialItem();
        mLiveData.setValue(datalist);
    }

    public void addMediaList(List<MediaFileInfo> mediaList) {
        if (mediaList == null || mediaList.size() == 0) {
            return;
        }
        removeSpecialItem();
        datalist.addAll(mediaList);
        addSpecialItem();
        mLiveData.setValue(datalist);
    }

    // 超出上限的条目截掉，未满时在末尾加上“添加”项
    private void addSpecialItem() {
        // Example: with 20 entries this removes indices 19 and 18, leaving 18 and no placeholder;
        // with 17 entries the placeholder is added, making 18.
        for (int i = datalist.size(); i > 18; i--) {
            datalist.remove(i - 1);
        }
        if (datalist.size() < 18) {
            datalist.add(addItem);
        }
    }

    private void removeSpecialItem() {
        // Does nothing when the placeholder is not in the list.
        datalist.remove(addItem);
    }

    public void deleteMedia(int position) {
        if (!checkValue(position))
            return;
        List<MediaFileInfo> list = mLiveData.getValue();
        // The position counts the placeholder too, since it sits in the same list.
        list.remove(position);
        // Example: deleting one of 18 real items leaves 17, so the placeholder comes back as the
        // 18th entry.
        if (list.size() < MAX_COUNT && !hasAddItem()) {
            list.add(addItem);
        }
        mLiveData.setValue(list);
    }

    private boolean checkValue(int pos) {
        boolean bValid = true;
        List<MediaFileInfo> list = mLiveData.getValue();
        // An empty list or a position past the end makes deleteMedia do nothing.
        if (list == null || list.isEmpty() || pos >= list.size()) {
            bValid = false;
        }
        return bValid;
    }

    private boolean hasAddItem() {
        boolean bExist = false;
        List<MediaFileInfo> list = mLiveData.getValue();
        if (list != null && !list.isEmpty() && list.indexOf(addItem) >= 0) {
            bExist = true;
        }
        return bExist;
    }

    public MutableLiveData<List<MediaFileInfo>> getLiveData() {
        return mLiveData;
    }

    public ArrayList<MediaFileInfo> getMediaFileList() {
        List<MediaFileInfo> list = mLiveData.getValue();
        ArrayList<MediaFileInfo> mediaFiles = new ArrayList<>();
        // Reads the LiveData value, so requestDefaultData or an add method must have run first;
        // the placeholder is left out.
        for (MediaFileInfo info : list) {
            if (info.isMediaFile()) {
                mediaFiles.add(info);
            }
        }
        return mediaFiles;
    }


}
