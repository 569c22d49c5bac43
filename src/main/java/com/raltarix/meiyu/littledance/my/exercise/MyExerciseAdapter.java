/*
 * Turns pages of ExerciseDetail records into a two-level node list for the RecyclerView. Each run
 * of records from the same month gets one RootNode header, with one ItemNode per record beneath
 * it. addNewData rebuilds the list for page 1 and appendData extends it for later pages. lastMonth
 * carries the month of the last record across these calls, so a page that continues the previous
 * month adds to that header instead of opening a new one.
 */
package com.raltarix.meiyu.littledance.my.exercise;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.raltarix.meiyu.littledance.homework.model.ExerciseDetail;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;
import com.raltarix.meiyu.littledance.my.exercise.model.ItemNode;
import com.raltarix.meiyu.littledance.my.exercise.model.RootNode;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的本班的练习记录Adapter
 */
public class MyExerciseAdapter extends BaseNodeAdapter implements LoadMoreModule {
    public static final int TYPE_ROOT = 0;
    public static final int TYPE_ITEM = 1;

    /**
     * Month of the most recently grouped record; addNewData resets it to 0.
     */
    private int lastMonth = 0;

    public MyExerciseAdapter() {
        super();
        addFullSpanNodeProvider(new RootNodeProvider());
        addNodeProvider(new ItemNodeProvider());
    }

    @Override
    protected int getItemType(List<? extends BaseNode> data, int position) {
        BaseNode node = data.get(position);
        if (node instanceof RootNode) {
            return TYPE_ROOT;
        } else if (node instanceof ItemNode) {
            return TYPE_ITEM;
        }
        // Any other node type gets -1, which has no registered provider.
        return -1;
    }

    public void clearData() {
        getData().clear();
        notifyDataSetChanged();
    }

    public void addNewData(int year, List<ExerciseDetail> result) {
        // The reset means a first record with any nonzero month opens a new header.
        this.lastMonth = 0;
        setNewInstance(buildListviewData(year, result));
        notifyDataSetChanged();
    }

    public void appendData(int year, List<ExerciseDetail> result) {
        List<BaseNode> oldData = getData();
        // findParentNode gives -1 when the last node has no parent, meaning it is itself a header,
        // and that header is then used.
        int parentIndex = this.findParentNode(oldData.size() -1);
        BaseNode parentNode = oldData.get(parentIndex < 0 ? oldData.size() -1 : parentIndex);

        int len = result.size();
        for (int i = 0; i < len; i++) {
            ExerciseDetail exer = result.get(i);
            int elementMonth = exer.getMonth();
            // For example, after a page ending in month 5, month-5 records join the existing
            // header, and the first month-4 record appends a new 4月 header at the end.
            if (this.lastMonth != elementMonth) {
                this.lastMonth = elementMonth;
                List<BaseNode> itemNodes = new ArrayList<>();
                parentNode = new RootNode(String.format("%d年%d月", year, elementMonth), itemNodes);
                addData(parentNode);
            }
            ArrayList<MediaFileInfo> files = result.get(i).getFiles();
            String imageUrl = "";
            // Only the first file's cover image is shown; with no files the URL stays empty.
            if (files.size() > 0) {
                imageUrl = files.get(0).getCoverImagePath();
            }
            nodeAddData(parentNode, new ItemNode(exer.getId(), exer.getDay(), elementMonth, imageUrl, exer.getContent()));
        }
    }

    private List<BaseNode> buildListviewData(int year, List<ExerciseDetail> result) {
        List<RootNode> itemNodes = new ArrayList<>();
        List<BaseNode> itemsList = null;
        int len = result.size();
        for (int i = 0; i < len; i++) {
            ExerciseDetail exer = result.get(i);
            int elementMonth = exer.getMonth();
            // Consecutive records of one month share a header, so months 5, 5, 4 give two headers
            // holding two items and one item.
            if (this.lastMonth != elementMonth) {
                this.lastMonth = elementMonth;
                itemsList = new ArrayList<>();
                itemNodes.add(new RootNode(String.format("%d年%d月", year, elementMonth), itemsList));
            }
            ArrayList<MediaFileInfo> files = result.get(i).getFiles();
            String imageUrl = "";
            if (files.size() > 0) {
                imageUrl = files.get(0).getCoverImagePath();
            }
            itemsList.add(new ItemNode(exer.getId(), exer.getDay(), elementMonth, imageUrl, exer.getContent()));
        }

        //如果没有item node 就把那个root node移除了
        for (int i = itemNodes.size() - 1; i >= 0; i--) {
            RootNode one = itemNodes.get(i);
            if (itemNodes.get(i).getChildNode().size() == 0) {
                itemNodes.remove(one);
            }
        }

        //加 Parent node
        List<BaseNode> result1 = new ArrayList<>();
        // Copied into a List<BaseNode> because setNewInstance takes base nodes.
        result1.addAll(itemNodes);
        return result1;
    }
}
