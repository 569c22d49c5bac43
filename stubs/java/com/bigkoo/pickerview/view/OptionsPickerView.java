// Stand-in for the picker library's option picker: one wheel per level, the second following the first.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final NumberPicker mWheel1;
    private final NumberPicker mWheel2;
    private List<T> mOptions1Items;
    private List<List<T>> mOptions2Items;
    private int mOption1;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        mWheel1 = addWheel(null);
        // This stub builds only two wheels, so a third level of options, which the library can
        // show, never appears.
        mWheel2 = addWheel(null);
        mWheel1.setOnValueChangedListener((picker, oldVal, newVal) -> linkOptions2(0));
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        mOptions1Items = options1Items;
        mOptions2Items = options2Items;
    }

    public void setSelectOptions(int option1) {
        mOption1 = option1;
    }

    @Override
    protected void onShow() {
        setWheelTexts(mWheel1, texts(mOptions1Items), mOption1);
        setWheelVisible(mWheel2, mOptions2Items != null);
        linkOptions2(mWheel2.getValue());
    }

    private void linkOptions2(int index) {
        if (mOptions2Items != null) {
            int option1 = mWheel1.getValue();
            setWheelTexts(mWheel2, texts(option1 < mOptions2Items.size() ? mOptions2Items.get(option1) : null), index);
        }
    }

    private static String[] texts(List<?> items) {
        int size = items == null ? 0 : items.size();
        String[] texts = new String[size];
        for (int i = 0; i < size; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        return texts;
    }

    @Override
    protected void returnData(View submit) {
        mOption1 = mWheel1.getValue();
        if (mOptions.optionsSelectListener != null) {
            // The third index is always 0 because no third wheel exists here.
            mOptions.optionsSelectListener.onOptionsSelect(mOption1, mOptions2Items != null ? mWheel2.getValue() : 0, 0, submit);
        }
    }
}
