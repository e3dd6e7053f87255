/*
 * Vertical index strip that draws '#' and A to Z in equal-height rows. Touching or dragging over a
 * row shows that letter in a hint TextView and jumps the attached ListView to the first row of
 * that section, found through the SectionIndexer. On release, the hint hides and the background is
 * cleared. setCurrentSelectChar marks which letter is drawn bold.
 */
package com.ixbenia.miguring.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.adapter.ContactListAdapter;

/**
 * 侧边栏，字母导航
 */
public class AlphabetSideBar extends View {
    /**
     * 绘制字体大小
     */
    private float letterSize = 0;
    /**
     * 字体颜色
     */
    private int textColor = -8024940;
    private float bubbleSize = 0;
    /**
     * 绘制的字母
     */
    private char[] letters;
    /**
     * Stays null until a setListView call; onTouchEvent then falls back to the list's adapter cast
     * to SectionIndexer.
     */
    private SectionIndexer sectionIndexer = null;
    private ListView listView;
    /**
     * 点击时的字母提示
     */
    private TextView hintView;
    private int sectionOffset = 1;
    private int selectedPosition;
    /**
     * 列表当前首行对应的字母，绘制时加粗
     */
    private char currentSelectChar;

    public AlphabetSideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources();
    }

    public AlphabetSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    /**
     * 初始化变量数据
     */
    private void initResources() {
        letters = new char[]{'#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
                'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Sizes are scaled by screen density, so the text size is 14 dp; e.g. 28 px at density 2.
        bubbleSize = 20F * dm.density;
        letterSize = 14F * dm.density;
    }

    /**
     * 列表控件
     *
     * @param listView
     */
    public final void setListView(ListView listView) {
        this.listView = listView;
        // The list must use a HeaderViewListAdapter wrapping a ContactListAdapter, or these casts
        // throw ClassCastException.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) listView.getAdapter();
        sectionIndexer = (ContactListAdapter) adapter.getWrappedAdapter();
    }

    public final void setListView(ListView listView, SectionIndexer sectionIndexer) {
        this.listView = listView;
        this.sectionIndexer = sectionIndexer;
    }

    public final void setCurrentSelectChar(char letter) {
        letter = Character.toUpperCase(letter);
        // Anything that is not a letter maps to '#'; e.g. 'c' becomes 'C' and '3' becomes '#'.
        currentSelectChar = (letter >= 'A' && letter <= 'Z') ? letter : '#';
        invalidate();
    }

    public final void setHintView(TextView hintView) {
        this.hintView = hintView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(textColor);
        paint.setTextSize(letterSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        
        float widthCenter = getMeasuredWidth() / 2;
        int height = getMeasuredHeight();

        int length = letters.length;
        if (length > 0) {
            // Row height uses integer division: a 540-pixel view gives 540 / 27 = 20, so the
            // letter baselines sit at 20, 40, and so on.
            float heightNumber = height / length;
            for (int i = 0; i < length; i++) {
                // Only the letter matching currentSelectChar is drawn bold.
                paint.setFakeBoldText(letters[i] == currentSelectChar);
                canvas.drawText(String.valueOf(letters[i]), widthCenter, heightNumber * (i + 1), paint);
            }
        }
        invalidate();
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // 计算出点的坐标
        int height = (int) event.getY();
        // Maps the touch to a row using the same integer row height; e.g. y 45 in a 540-pixel view
        // gives 45 / 20 = 2, which is 'B'. The clamp below keeps drags above or below the strip on
        // '#' or 'Z'.
        int index = height / (getMeasuredHeight() / letters.length);

        if (index >= letters.length) {
            index = letters.length - 1;
        } else if (index < 0) {
            index = 0;
        }
        // Both setListView and setHintView must have been called before a touch arrives, since
        // this branch uses both.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            setBackgroundResource(R.drawable.scrollbar_bg);
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(String.valueOf(letters[index]));
            hintView.setTextSize(34);

            if (sectionIndexer == null) {
                sectionIndexer = (SectionIndexer) listView.getAdapter();
            }
            // The char is widened to its code, so 'A' is passed as section 65; a result of -1
            // means no such section, and the list stays put.
            selectedPosition = sectionIndexer.getPositionForSection(letters[index]);
            if (selectedPosition == -1) {
                return true;
            }
            // The indexer counts adapter rows only; header rows (the pull-to-refresh header,
            // for one) come first in the list.
            listView.setSelection(selectedPosition + listView.getHeaderViewsCount());
        } else {
            hintView.setVisibility(View.INVISIBLE);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setBackgroundDrawable(new ColorDrawable(0));
        }
        return true;
    }
}
