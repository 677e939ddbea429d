/** Stand-in for the picker widget's options picker: a dialog with one wheel per level that hands back the picked indexes. */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3);
    }

    private final Context context;
    private ArrayList<T> options1Items;
    private ArrayList<ArrayList<T>> options2Items;
    private String[] labels = new String[]{"", ""};
    private boolean[] cyclic = new boolean[3];
    private int select1;
    private int select2;
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Context context) {
        this.context = context;
    }

    public void setPicker(ArrayList<T> optionsItems) {
        options1Items = optionsItems;
    }

    /** The second list holds, for each item of the first, its own sub-items (linkage is always on here). */
    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items, boolean linkage) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
    }

    public void setLabels(String label) {
        labels[0] = label;
    }

    public void setLabels(String label1, String label2) {
        labels = new String[]{label1, label2};
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        cyclic = new boolean[]{cyclic1, cyclic2, cyclic3};
    }

    /**
     * option3 is dropped: this stub shows two wheels at most and always reports 0 as the third
     * pick. The library's picker can take a third linked level.
     */
    public void setSelectOptions(int option1, int option2, int option3) {
        select1 = option1;
        select2 = option2;
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        LinearLayout wheels = new LinearLayout(context);
        final NumberPicker picker1 = wheel(wheels, options1Items, 0, select1);
        final NumberPicker picker2 = options2Items == null ? null
                : wheel(wheels, options2Items.get(select1), 1, select2);
        if (picker2 != null) {
            picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fill(picker2, options2Items.get(newVal), 1, 0);
                }
            });
        }
        new AlertDialog.Builder(context)
                .setView(wheels)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        select1 = picker1.getValue();
                        select2 = picker2 == null ? 0 : picker2.getValue();
                        if (listener != null) {
                            // The third index is always 0 in this stub, even when a third level
                            // was configured. The library reports the third wheel's position.
                            listener.onOptionsSelect(select1, select2, 0);
                        }
                    }
                })
                .show();
    }

    private NumberPicker wheel(LinearLayout parent, List<T> items, int level, int selected) {
        NumberPicker picker = new NumberPicker(context);
        fill(picker, items, level, selected);
        parent.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private void fill(NumberPicker picker, List<T> items, int level, int selected) {
        String[] shown = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            shown[i] = items.get(i) + labels[level];
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(shown.length - 1);
        picker.setDisplayedValues(shown);
        picker.setValue(selected);
        picker.setWrapSelectorWheel(cyclic[level]);
    }
}
