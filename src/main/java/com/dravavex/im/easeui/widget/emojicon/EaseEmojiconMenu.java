/*
 * Emoji panel built in code: a four-column grid above a row of group tabs. Each addEmojiconGroup
 * appends the group to groups and adds a tab that remembers its index. showGroup swaps the grid's
 * adapter to that group's list, and a tap on a cell reports the emoji to the listener if one is
 * set.
 */
package com.dravavex.im.easeui.widget.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravavex.im.easeui.domain.EaseEmojicon;
import com.dravavex.im.easeui.domain.EaseEmojiconGroupEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板：上面是当前表情组的表情格子，下面一排是各组的图标，点图标切换组。
 */
public class EaseEmojiconMenu extends LinearLayout {

    public interface EaseEmojiconMenuListener {
        void onExpressionClicked(EaseEmojicon emojicon);
    }

    private final GridView gridView;
    private final LinearLayout tabBar;
    private final List<EaseEmojiconGroupEntity> groups = new ArrayList<>();
    private EaseEmojiconMenuListener listener;

    public EaseEmojiconMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        gridView = new GridView(context);
        gridView.setNumColumns(4);
        // Height 0 with weight 1 lets the grid take all space left after the 40 dp tab bar.
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        tabBar = new LinearLayout(context);
        addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(40)));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The item comes from the adapter of the group on screen at the time of the
                    // tap.
                    listener.onExpressionClicked((EaseEmojicon) parent.getItemAtPosition(position));
                }
            }
        });
    }

    public void setEmojiconMenuListener(EaseEmojiconMenuListener listener) {
        this.listener = listener;
    }

    /** 加一组表情；第一组加入时即显示 */
    public void addEmojiconGroup(EaseEmojiconGroupEntity group) {
        // The index is read before adding, so e.g. the third tab always shows groups.get(2).
        final int index = groups.size();
        groups.add(group);
        ImageView tab = new ImageView(getContext());
        tab.setImageResource(group.getIcon());
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showGroup(index);
            }
        });
        tabBar.addView(tab, new LayoutParams(dp(48), LayoutParams.MATCH_PARENT));
        // Only the first group is shown automatically; later groups wait for a tab click.
        if (index == 0) {
            showGroup(0);
        }
    }

    private void showGroup(int index) {
        // A new adapter per switch; since 0 is passed as the layout id, getView builds the views
        // itself.
        gridView.setAdapter(new ArrayAdapter<EaseEmojicon>(getContext(), 0, groups.get(index).getEmojiconList()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused; each cell is 64 dp tall and fills its column.
                ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                imageView.setLayoutParams(new GridView.LayoutParams(LayoutParams.MATCH_PARENT, dp(64)));
                imageView.setImageResource(getItem(position).getIcon());
                return imageView;
            }
        });
    }

    private int dp(int value) {
        // Converts dp to pixels, e.g. 40 dp is 120 px at density 3.
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
