/*
 * Holds the views of one picture-wall line made of two nodes. Each node is a layout with an icon,
 * a back text and left and right named sub-layouts. The content view is inflated once, on first
 * request, and the layout is chosen by comparing the current screen width with a reference width
 * resource. Every child view is then found lazily through the node layouts and cached. Touches on
 * either node layout are recorded as a touch id, and onClick turns a click on either node layout
 * into a PictureWallNodeOnClickListener callback carrying the caller-set line index and the node
 * index.
 */
package com.ixbenia.miguring.layoutholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;

/**
 * <p>类描述 : 精选item view 辅助操作类</p>
 */
public class PictureWallLineItemHolder implements View.OnClickListener, View.OnTouchListener {
    /**
     * Two node containers found inside the content view. Every other node view is looked up inside
     * these rather than in the whole content view, because both nodes reuse the same child ids.
     */
    private LinearLayout layoutOne;
    private LinearLayout layoutTwo;
    private Context context;
    private View mContentView;
    /**
     * Row index set by the caller through setLineIndex and passed unchanged to the node click
     * callback; it stays 0 until set.
     */
    private int lineIndex;

    /**
     * Left and right sub-layouts of each node, each holding its own tvNodeName text.
     */
    private LinearLayout layoutNodeOneLeft;
    private LinearLayout layoutNodeOneRight;
    private LinearLayout layoutNodeTwoLeft;
    private LinearLayout layoutNodeTwoRight;

    private TextView tvNodeTextOne;
    private TextView tvNodeTextTwo;

    private ImageView ivNodeIconOne;
    private ImageView ivNodeIconTwo;

    private TextView tvNodeOneLeft;
    private TextView tvNodeOneRight;
    private TextView tvNodeTwoLeft;
    private TextView tvNodeTwoRight;

    /**
     * Receiver of node clicks; while it is null, onClick does nothing.
     */
    private PictureWallNodeOnClickListener nodeOnClickListener;

    //The user touch what child view
    private int touchId = -1;

    /**
     * 构造：参数Context类型，指定所处的Context
     */
    public PictureWallLineItemHolder(Context context) {
        this.context = context;
    }

    /**
     * Inflates lazily and caches the result, so the layout chosen at the first call stays for the
     * holder's life even if Constants.screenWidth changes later.
     */
    public View getmContentView() {
        if (mContentView == null) {
            //当前手机的屏幕宽度
            int nowcreenWidth = Constants.screenWidth;
            //设计时的参考屏幕宽度
            int referenceWidth = context.getResources()
                    .getDimensionPixelSize(R.dimen.picture_wall_reference_screenwidth);
            // Example: with a screen width of 1080 px and a reference of 720 px the xh layout is
            // used, and at 600 px the h layout; equal widths also pick xh. Inflating with a null
            // parent leaves the root without layout params taken from its XML layout_ attributes.
            if (nowcreenWidth >= referenceWidth) {
                //如果不低于设计标准，则使用xh布局
                mContentView = LayoutInflater.from(context).inflate(
                        R.layout.picture_wall_line_item_layout_xh, null);
            } else {
                //如果小于设计标准，则使用h布局
                mContentView = LayoutInflater.from(context).inflate(
                        R.layout.picture_wall_line_item_layout_h, null);
            }
        }
        return mContentView;
    }

    public LinearLayout getLayoutOne() {
        if (layoutOne == null) {
            layoutOne = (LinearLayout) getmContentView()
                    .findViewById(R.id.layoutNodeItemOne);
        }
        // The touch listener is set on every call, not only on the first lookup, so any access
        // that goes through here makes sure onTouch will see this layout.
        layoutOne.setOnTouchListener(this);
        return layoutOne;
    }

    public LinearLayout getLayoutTwo() {
        if (layoutTwo == null) {
            layoutTwo = (LinearLayout) getmContentView()
                    .findViewById(R.id.layoutNodeItemTwo);
        }
        layoutTwo.setOnTouchListener(this);
        return layoutTwo;
    }

    /**
     * 获取第一个节点的图标
     */
    public ImageView getIvNodeIconOne() {
        if (ivNodeIconOne == null) {
            // Both nodes contain a child with the id ivNodeIcon, so the search is scoped to the
            // first node's layout to get its own icon.
            ivNodeIconOne = (ImageView) getLayoutOne().findViewById(
                    R.id.ivNodeIcon);
        }
        return ivNodeIconOne;
    }

    /**
     * 获取第二个节点的图标
     */
    public ImageView getIvNodeIconTwo() {
        if (ivNodeIconTwo == null) {
            ivNodeIconTwo = (ImageView) getLayoutTwo().findViewById(
                    R.id.ivNodeIcon);
        }
        return ivNodeIconTwo;
    }

    /**
     * 当前是第几个Line
     */
    public int getLineIndex() {
        return lineIndex;
    }

    public void setLineIndex(int lineIndex) {
        this.lineIndex = lineIndex;
    }

    public TextView getTvNodeOneLeft() {
        if (tvNodeOneLeft == null) {
            // tvNodeName exists in every left and right sub-layout, so the owning sub-layout
            // decides which of the four texts is returned.
            tvNodeOneLeft = (TextView) getLayoutNodeOneLeft().findViewById(
                    R.id.tvNodeName);
        }
        return tvNodeOneLeft;
    }

    public TextView getTvNodeOneRight() {
        if (tvNodeOneRight == null) {
            tvNodeOneRight = (TextView) getLayoutNodeOneRight().findViewById(
                    R.id.tvNodeName);
        }
        return tvNodeOneRight;
    }

    public TextView getTvNodeTwoLeft() {
        if (tvNodeTwoLeft == null) {
            tvNodeTwoLeft = (TextView) getLayoutNodeTwoLeft().findViewById(
                    R.id.tvNodeName);
        }
        return tvNodeTwoLeft;
    }

    public TextView getTvNodeTwoRight() {
        if (tvNodeTwoRight == null) {
            tvNodeTwoRight = (TextView) getLayoutNodeTwoRight().findViewById(
                    R.id.tvNodeName);
        }
        return tvNodeTwoRight;
    }

    // 获取第一个布局参数：左边节点布局
    public LinearLayout getLayoutNodeOneLeft() {
        if (layoutNodeOneLeft == null) {
            layoutNodeOneLeft = (LinearLayout) getLayoutOne().findViewById(
                    R.id.layoutNodeLeft);
        }
        return layoutNodeOneLeft;
    }

    // 获取第一个布局参数：右边节点布局
    public LinearLayout getLayoutNodeOneRight() {
        if (layoutNodeOneRight == null) {
            layoutNodeOneRight = (LinearLayout) getLayoutOne().findViewById(
                    R.id.layoutNodeRight);
        }
        return layoutNodeOneRight;
    }

    // 获取第二个布局参数：左边节点布局
    public LinearLayout getLayoutNodeTwoLeft() {
        if (layoutNodeTwoLeft == null) {
            layoutNodeTwoLeft = (LinearLayout) getLayoutTwo().findViewById(
                    R.id.layoutNodeLeft);
        }
        return layoutNodeTwoLeft;
    }

    // 获取第二个布局参数：右边节点布局
    public LinearLayout getLayoutNodeTwoRight() {
        if (layoutNodeTwoRight == null) {
            layoutNodeTwoRight = (LinearLayout) getLayoutTwo().findViewById(
                    R.id.layoutNodeRight);
        }
        return layoutNodeTwoRight;
    }

    public TextView getTvNodeTextOne() {
        if (tvNodeTextOne == null) {
            // tvImageViewBack is searched in node one's layout; getTvNodeTextTwo uses the same id
            // inside node two's layout.
            tvNodeTextOne = (TextView) getLayoutOne().findViewById(
                    R.id.tvImageViewBack);
        }
        return tvNodeTextOne;
    }

    public TextView getTvNodeTextTwo() {
        if (tvNodeTextTwo == null) {
            tvNodeTextTwo = (TextView) getLayoutTwo().findViewById(
                    R.id.tvImageViewBack);
        }
        return tvNodeTextTwo;
    }

    /**
     * Must be set for node clicks to be reported; a replacement takes effect at the next click.
     */
    public void setNodeOnClickListener(
            PictureWallNodeOnClickListener nodeOnClickListener) {
        this.nodeOnClickListener = nodeOnClickListener;
    }

    /**
     * <p>类描述 : Item中每个节点响应事件的接口</p>
     */
    public interface PictureWallNodeOnClickListener {
        /**
         * 单个节点的监听回调，在OnClickListener的onClick中调用
         */
        void nodeOnClick(View v, int lineIndex, int nodeIndex);
    }

    @Override
    public void onClick(View v) {
        int nodeIndex = -1;
        // Compared by identity with the cached layouts, so a different view, or a click before
        // getLayoutOne or getLayoutTwo has cached them, leaves the index at -1 and no callback is
        // made.
        if (v == layoutOne) {
            nodeIndex = 0;
        } else if (v == layoutTwo) {
            nodeIndex = 1;
        }
        // 如果当前子节点的index值不等于-1，则说明当前点击的是子节点
        if (nodeIndex != -1 && nodeOnClickListener != null) {
            // 调用监听回调
            nodeOnClickListener.nodeOnClick(v, lineIndex, nodeIndex);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Records which node was touched last: 0 for the first layout, 1 for the second, -1 for
        // any other view. The value is kept after the gesture ends and is read through getTouchId.
        if (v == layoutOne) {
            touchId = 0;
        } else if (v == layoutTwo) {
            touchId = 1;
        } else {
            touchId = -1;
        }
        // Returning false leaves the event unconsumed, so the layout's own press and click
        // handling still runs.
        return false;
    }

    /**
     * Returns -1 until the first touch.
     */
    public int getTouchId(){
        return touchId;
    }
}
