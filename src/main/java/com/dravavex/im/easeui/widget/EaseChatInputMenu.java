/*
 * Bottom input area of a chat screen, inflated from a layout holding an input bar, an emoji panel
 * and a grid of extension items. Events from the bar and the emoji panel are relayed to one
 * ChatInputMenuListener. Panel toggling is handled here, and opening one panel hides the other.
 * Callers register extension items and set the listener before the user interacts.
 */
package com.dravavex.im.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.easeui.domain.EaseEmojicon;
import com.dravavex.im.easeui.utils.EaseSmileUtils;
import com.dravavex.im.easeui.widget.emojicon.EaseEmojiconMenu;

/**
 * 聊天页底部：输入栏(EaseChatPrimaryMenu)，其下可展开表情面板或扩展菜单(相册、位置、视频、文件...)。
 */
public class EaseChatInputMenu extends LinearLayout {

    public interface ExtendMenuItemClickListener {
        void onClick(int itemId, View view);
    }

    public interface ChatInputMenuListener {
        void onSendMessage(String content);

        /** 点了大表情 */
        void onBigExpressionClicked(EaseEmojicon emojicon);

        void onVoiceRecorded(String filePath, int length);

        void onBurnMoreClicked();
    }

    private final EaseChatPrimaryMenu primaryMenu;
    private final EaseEmojiconMenu emojiconMenu;
    /**
     * Extension items are added to this grid at runtime by registerExtendMenuItem.
     */
    private final GridLayout extendMenu;
    private ChatInputMenuListener listener;

    public EaseChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below resolve inside it.
        LayoutInflater.from(context).inflate(R.layout.ease_chat_input_menu, this);
        primaryMenu = (EaseChatPrimaryMenu) findViewById(R.id.primary_menu);
        emojiconMenu = (EaseEmojiconMenu) findViewById(R.id.emojicon_menu);
        extendMenu = (GridLayout) findViewById(R.id.extend_menu);
        primaryMenu.setPrimaryMenuListener(new EaseChatPrimaryMenu.PrimaryMenuListener() {
            @Override
            public void onSendBtnClicked(String content) {
                // These relays call the listener directly, so setChatInputMenuListener must be
                // called before the user can send, record or pick an expression.
                listener.onSendMessage(content);
            }

            @Override
            public void onToggleEmojiconClicked() {
                toggle(emojiconMenu, extendMenu);
            }

            @Override
            public void onToggleExtendClicked() {
                toggle(extendMenu, emojiconMenu);
            }

            @Override
            public void onEditTextClicked() {
                emojiconMenu.setVisibility(GONE);
                extendMenu.setVisibility(GONE);
            }

            @Override
            public void onVoiceRecorded(String filePath, int length) {
                listener.onVoiceRecorded(filePath, length);
            }

            @Override
            public void onBurnMoreClicked() {
                listener.onBurnMoreClicked();
            }
        });
        emojiconMenu.setEmojiconMenuListener(new EaseEmojiconMenu.EaseEmojiconMenuListener() {
            @Override
            public void onExpressionClicked(EaseEmojicon emojicon) {
                // Big expressions go to the listener to be sent as their own message. Other emoji
                // are inserted into the input as their code, with the image span attached, so the
                // sent text still carries the code.
                if (emojicon.getType() == EaseEmojicon.Type.BIG_EXPRESSION) {
                    listener.onBigExpressionClicked(emojicon);
                } else {
                    primaryMenu.insertText(EaseSmileUtils.getSmiledText(getContext(), emojicon.getEmojiText()));
                }
            }
        });
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

    public EaseChatPrimaryMenu getPrimaryMenu() {
        return primaryMenu;
    }

    public EaseEmojiconMenu getEmojiconMenu() {
        return emojiconMenu;
    }

    /** 在扩展菜单里加一项 */
    public void registerExtendMenuItem(int nameRes, int drawableRes, int itemId, ExtendMenuItemClickListener listener) {
        registerExtendMenuItem(getContext().getString(nameRes), drawableRes, itemId, listener);
    }

    public void registerExtendMenuItem(String name, int drawableRes, final int itemId, final ExtendMenuItemClickListener listener) {
        TextView item = new TextView(getContext());
        item.setText(name);
        item.setGravity(Gravity.CENTER);
        item.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
        // 8 dp in pixels: at a density of 2.0 the padding is 16 px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        // itemId and listener are final so the anonymous listener can capture them; each item
        // reports its own id.
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(itemId, v);
            }
        });
        // 一行四项
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        // Each cell gets a quarter of the screen width: 1080 px gives 270 px per item.
        params.width = getResources().getDisplayMetrics().widthPixels / 4;
        extendMenu.addView(item, params);
    }

    public void hideExtendMenuContainer() {
        extendMenu.setVisibility(GONE);
        emojiconMenu.setVisibility(GONE);
    }

    /** 返回键：先收起展开的面板；没有展开的面板时返回 true(可以离开) */
    public boolean onBackPressed() {
        // Returns false when a panel was open, so the caller consumes this back press instead of
        // leaving.
        if (extendMenu.getVisibility() == VISIBLE || emojiconMenu.getVisibility() == VISIBLE) {
            hideExtendMenuContainer();
            return false;
        }
        return true;
    }

    /**
     * Hides the other panel first, then flips the requested one. The keyboard is hidden only when
     * the panel ends up visible, so closing a panel leaves the keyboard as it was.
     */
    private void toggle(View show, View hide) {
        hide.setVisibility(GONE);
        show.setVisibility(show.getVisibility() == VISIBLE ? GONE : VISIBLE);
        if (show.getVisibility() == VISIBLE) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
}
