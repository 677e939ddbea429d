package com.dravavex.im.utils.ui;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.dravavex.im.base.ImApplication;
import com.dravavex.im.utils.DpAndPxToUtils;
import com.dravavex.im.utils.LogUtils;

public class GetListViewHeightUtils {
    /**
     * Estimates the height by assuming every row is 70dp rather than measuring rows. A null
     * adapter gives 0.
     */
    public static int getTotalHeightofListView(ListView listView) {
        LogUtils.e("log-----", "-------------height---");
        ListAdapter mAdapter = listView.getAdapter();
        int totalHeight = 0;
        if (mAdapter == null) {
            totalHeight = 0;
        } else {
            totalHeight = DpAndPxToUtils.dip2px(70, ImApplication.getInstance()) * mAdapter.getCount();
            // Dividers sit only between rows, so n rows add n-1 dividers and no rows add none. For
            // example, 3 rows with 2px dividers add 4px.
            totalHeight = totalHeight + listView.getDividerHeight() * Math.max(mAdapter.getCount() - 1, 0);
        }
        return totalHeight;
    }
}
