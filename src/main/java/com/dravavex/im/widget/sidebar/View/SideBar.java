/*
 * Draws 28 index labels stacked evenly down the view and turns touches into label choices.
 * onTouchEvent maps the touch's y to a label index, stores it in choose, and only when the index
 * changes notifies the listener, fills the optional preview TextView and redraws. onDraw colours
 * and bolds the entry at choose. Lifting or cancelling the touch clears choose, the background and
 * the preview.
 */
package com.dravavex.im.widget.sidebar.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧竖排字母索引条：↑ A-Z #。按住或滑动时回调当前字母(↑ 回调 "1"，表示回到顶部)，
 * 并在 setTextView 给出的 TextView 中放大显示。
 */
public class SideBar extends View {
    private static final String[] LETTERS = {"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private OnTouchingLetterChangedListener listener;
    private TextView mTextDialog;
    /**
     * -1 means no entry is highlighted, and it also makes the first valid touch count as a change.
     */
    private int choose = -1;
    private final Paint paint = new Paint();

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12 scaled pixels, so the labels follow the user's font size setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextView(TextView textView) {
        this.mTextDialog = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
            paint.setFakeBoldText(i == choose);
            // Centres each label in its slot: ascent is negative, so subtracting half of ascent
            // plus descent moves the baseline down to the middle.
            float y = itemHeight * i + itemHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Scales y to a slot, e.g. height 560 gives 20 px slots and y 45 gives 45 / 560 * 28 =
        // 2.25, index 2, "B". A y just above the top truncates toward zero to 0; a y at or past
        // the bottom gives 28 or more.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(Color.TRANSPARENT);
            choose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            setBackgroundColor(Color.parseColor("#22000000"));
        }
        // Out-of-range indexes are ignored, and moving within the same slot sends no repeat
        // callback.
        if (index != choose && index >= 0 && index < LETTERS.length) {
            choose = index;
            String letter = LETTERS[index];
            if (listener != null) {
                // The top arrow is reported as "1" and every other entry as its own text; the
                // preview still shows the arrow itself.
                listener.onTouchingLetterChanged(index == 0 ? "1" : letter);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(letter);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        return true;
    }
}
