/*
 * Adapts a list of rows, each row being a list of one or two ad models, into tiles on a picture
 * wall, reusing one PictureWallLineItemHolder per row view. For each row, getView picks the
 * one-tile or two-tile layout. Those layouts set each tile's text, colour and image, and resize
 * the image views to fit. The resizing depends on a shadow width, which computeShadowWidth
 * measures once from an already laid-out row and stores in a field shared by all later rows. Until
 * that measurement succeeds, no resizing happens. Images load through the shared display options
 * and listener made in the constructor, and only while needPictureThread is true.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.bitmap.util.AnimateFirstDisplayListener;
import com.ixbenia.miguring.bitmap.util.ImageLoaderTools;
import com.ixbenia.miguring.layoutholder.PictureWallLineItemHolder;
import com.ixbenia.miguring.model.ADModel;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.util.List;

/**
 * 名称：PictureWallAdapter
 * 描述：图片墙listView的适配器
 */
public class PictureWallAdapter extends BaseAdapter {
    private Context context;
    /**
     * 图片墙数据源
     */
    private List<List<ADModel>> dataList;
    /**
     * 是否需要显示图片
     */
    private boolean needPictureThread = true;
    /**
     * Background colour used for tile text when a model reports no colour of its own.
     */
    private int defaultColor;
    private DisplayImageOptions mOptions = null;
    private AnimateFirstDisplayListener mListener = null;
    /**
     * Usable row width in pixels: the screen width minus the list's left and right padding, fixed
     * at construction.
     */
    private int mTheoryHoleWidth = -1;
    /**
     * Extra horizontal space in a row besides colour blocks and image, measured from a real
     * layout; -1 means not yet measured, and all resizing is skipped until then.
     */
    private int shadowWidth = -1;

    public PictureWallAdapter(Context context) {
        this.context = context;
        this.defaultColor = context.getResources().getColor(R.color.picwall_default_color);
        initDiplayOption();
        // For example, a 720 px screen with 10 px padding gives a width of 720 - 20 = 700.
        mTheoryHoleWidth = Constants.screenWidth - context.getResources().getDimensionPixelOffset(R.dimen.picwall_listview_padding_left_right) * 2;
    }

    @Override
    public int getCount() {
        // A null data list is treated as empty, so the list shows no rows before setDataList is
        // called.
        int count = 0;
        if (dataList != null) {
            count = dataList.size();
        }
        return count;
    }

    @Override
    public List<ADModel> getItem(int position) {
        // Out-of-range positions give null, which getView treats as a row with nothing to bind.
        return (position >= 0 && position < getCount()) ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PictureWallLineItemHolder mHolder = null;
        if (convertView == null) {
            mHolder = new PictureWallLineItemHolder(context);
            convertView = mHolder.getmContentView();
            convertView.setTag(mHolder);
        } else {
            // A recycled view without a tag gets a fresh holder and content view instead of the
            // passed-in one.
            Object obj = convertView.getTag();
            if (obj != null) {
                mHolder = (PictureWallLineItemHolder) obj;
            } else {
                mHolder = new PictureWallLineItemHolder(context);
                convertView = mHolder.getmContentView();
                convertView.setTag(mHolder);
            }
        }

        if (mHolder != null) {
            // The holder is told its row index before binding, so it knows which row it currently
            // shows.
            mHolder.setLineIndex(position);
            List<ADModel> itemData = getItem(position);
            if (itemData != null && !itemData.isEmpty()) {
                int size = itemData.size();
                // Only rows of exactly one or two models are bound; any other size leaves the
                // view's earlier content as it was.
                if (size == 1) {
                    showSingleNode(itemData.get(0), mHolder);
                } else if (size == 2) {
                    showTwoNodes(itemData.get(0), itemData.get(1), mHolder);
                }
            }
        }
        return convertView;
    }

    /**
     * 显示单个节点
     *
     * @param adModel
     * @param mHolder
     */
    private void showSingleNode(ADModel adModel, PictureWallLineItemHolder mHolder) {
        // This may set shadowWidth the first time a row with a laid-out icon is bound; later rows
        // reuse the stored value.
        computeShadowWidth(mHolder);
        // 显示第一个节点的布局
        mHolder.getLayoutOne().setVisibility(View.VISIBLE);
        // The second tile is hidden, so the first tile takes the whole row.
        mHolder.getLayoutTwo().setVisibility(View.GONE);

        // 颜色内容
        int color = defaultColor;
        if (adModel.isHasColor()) {
            color = adModel.getColor();
        }
        // 如果有阴影部分
        if (shadowWidth != -1) {
            ViewGroup.LayoutParams ll = mHolder.getIvNodeIconOne().getLayoutParams();
            // The icon only grows, to the row width minus the shadow, and is left alone if it is
            // already at least that wide.
            if (mHolder.getIvNodeIconOne().getWidth() < mTheoryHoleWidth - shadowWidth) {
                ll.width = mTheoryHoleWidth - shadowWidth;
                mHolder.getIvNodeIconOne().setLayoutParams(ll);
                // setRight exists only from API 11, so older devices reposition the view with
                // layout(). Either way the new width shows at once, without waiting for the next
                // layout pass.
                if (Build.VERSION.SDK_INT > 10) {
                    mHolder.getIvNodeIconOne().setRight(mHolder.getIvNodeIconOne().getLeft() + ll.width);
                } else {
                    mHolder.getIvNodeIconOne().layout(mHolder.getIvNodeIconOne().getLeft(), mHolder.getIvNodeIconOne().getTop(),
                            mHolder.getIvNodeIconOne().getLeft() + ll.width, mHolder.getIvNodeIconOne().getBottom());
                }
            }
        }

        // 控件赋值
        String name = getShowName(adModel);
        // A single tile never uses the side colour blocks, so both are hidden in case the recycled
        // view showed them.
        mHolder.getLayoutNodeOneLeft().setVisibility(View.GONE);
        mHolder.getLayoutNodeOneRight().setVisibility(View.GONE);
        mHolder.getTvNodeTextOne().setText(name);
        mHolder.getTvNodeTextOne().setBackgroundColor(color);

        // When picture loading is off, text and colours are still bound, but no image request is
        // made.
        if (needPictureThread) {
            ImageLoaderTools.displayImage(adModel.getImgUrl(), mHolder.getIvNodeIconOne(), mOptions, context, mListener);
        }
    }

    private void showTwoNodes(ADModel firstModel, ADModel secondModel, PictureWallLineItemHolder mHolder) {
        // Each tile is bound the same way: choose a colour, choose where the name goes from the
        // colour position, size the icon, then load the image.
        computeShadowWidth(mHolder);
        // 显示两个节点的布局
        mHolder.getLayoutOne().setVisibility(View.VISIBLE);
        mHolder.getLayoutTwo().setVisibility(View.VISIBLE);

        // 颜色内容
        int color = defaultColor;
        if (firstModel.isHasColor()) {
            color = firstModel.getColor();
        }
        String name = getShowName(firstModel);
        // With a "left" or "right" colour position, the name moves into that side block and the
        // text under the image is cleared; any other value, including null, puts the name under
        // the image.
        if ("left".equals(firstModel.getColorPosition())) {
            mHolder.getLayoutNodeOneLeft().setVisibility(View.VISIBLE);
            mHolder.getLayoutNodeOneLeft().setBackgroundColor(color);
            mHolder.getTvNodeOneLeft().setText(name);
            mHolder.getLayoutNodeOneRight().setVisibility(View.GONE);
            mHolder.getTvNodeTextOne().setText("");
            // true asks for a quarter-width icon, leaving room in the tile for the colour block.
            computeTwoNodeWidth(mHolder.getIvNodeIconOne(), true);
        } else if ("right".equals(firstModel.getColorPosition())) {
            mHolder.getLayoutNodeOneRight().setVisibility(View.VISIBLE);
            mHolder.getLayoutNodeOneRight().setBackgroundColor(color);
            mHolder.getTvNodeOneRight().setText(name);
            mHolder.getLayoutNodeOneLeft().setVisibility(View.GONE);
            mHolder.getTvNodeTextOne().setText("");
            computeTwoNodeWidth(mHolder.getIvNodeIconOne(), true);
        } else {
            mHolder.getLayoutNodeOneLeft().setVisibility(View.GONE);
            mHolder.getLayoutNodeOneRight().setVisibility(View.GONE);
            mHolder.getTvNodeTextOne().setText(name);
            // false asks for a half-width icon, because no side block takes space.
            computeTwoNodeWidth(mHolder.getIvNodeIconOne(), false);
        }
        mHolder.getTvNodeTextOne().setBackgroundColor(color);

        if (needPictureThread) {
            ImageLoaderTools.displayImage(firstModel.getImgUrl(), mHolder.getIvNodeIconOne(), mOptions, context, mListener);
        }

        // 第二个显示
        color = defaultColor;
        if (secondModel.isHasColor()) {
            color = secondModel.getColor();
        }
        name = getShowName(secondModel);
        if ("left".equals(secondModel.getColorPosition())) {
            mHolder.getLayoutNodeTwoLeft().setVisibility(View.VISIBLE);
            mHolder.getLayoutNodeTwoRight().setVisibility(View.GONE);
            mHolder.getLayoutNodeTwoLeft().setBackgroundColor(color);
            mHolder.getTvNodeTwoLeft().setText(name);
            mHolder.getTvNodeTextTwo().setText("");
            computeTwoNodeWidth(mHolder.getIvNodeIconTwo(), true);
        } else if ("right".equals(secondModel.getColorPosition())) {
            mHolder.getLayoutNodeTwoRight().setVisibility(View.VISIBLE);
            mHolder.getLayoutNodeTwoLeft().setVisibility(View.GONE);
            mHolder.getLayoutNodeTwoRight().setBackgroundColor(color);
            mHolder.getTvNodeTwoRight().setText(name);
            mHolder.getTvNodeTextTwo().setText("");
            computeTwoNodeWidth(mHolder.getIvNodeIconTwo(), true);
        } else {
            mHolder.getLayoutNodeTwoLeft().setVisibility(View.GONE);
            mHolder.getLayoutNodeTwoRight().setVisibility(View.GONE);
            mHolder.getTvNodeTextTwo().setText(name);
            computeTwoNodeWidth(mHolder.getIvNodeIconTwo(), false);
        }
        mHolder.getTvNodeTextTwo().setBackgroundColor(color);

        if (needPictureThread) {
            ImageLoaderTools.displayImage(secondModel.getImgUrl(), mHolder.getIvNodeIconTwo(), mOptions, context, mListener);
        }
    }

    /**
     * 动态计算出阴影部分的宽度
     *
     * @param mHolder
     */
    private void computeShadowWidth(PictureWallLineItemHolder mHolder) {
        // Measurement needs the first icon to be visible and already laid out (width above zero);
        // before the first layout pass, widths are zero and the call does nothing.
        if (shadowWidth == -1 && mHolder.getIvNodeIconOne().getVisibility() == View.VISIBLE &&
                mHolder.getIvNodeIconOne().getWidth() > 0) {
            // Worked example: a 500 px layout, with side blocks of 0 and 0 and a 480 px icon,
            // gives a shadow of 500 - 0 - 0 - 480 = 20.
            shadowWidth = mHolder.getLayoutOne().getWidth() - mHolder.getLayoutNodeOneLeft().getWidth()
                    - mHolder.getLayoutNodeOneRight().getWidth() - mHolder.getIvNodeIconOne().getWidth();
        }
    }

    /**
     * 动态计算出两个节点下，一个节点的宽度
     *
     * @param mView，图文的ImageView
     * @param hasColorPosition，true表示颜色块位置靠左或靠右
     */
    private void computeTwoNodeWidth(View mView, boolean hasColorPosition) {
        // Nothing is resized until shadowWidth has been measured.
        if (shadowWidth != -1 && mView != null) {
            int viewWidth = 0;
            if (hasColorPosition) {
                // The shift by 2 is integer division by 4. For example, a width of 700 and a
                // shadow of 10 give (700 - 20) >> 2 = 170.
                viewWidth = (mTheoryHoleWidth - shadowWidth * 2) >> 2;
            } else {
                // The shift by 1 halves the width: with the same numbers, (700 - 20) >> 1 = 340.
                viewWidth = (mTheoryHoleWidth - shadowWidth * 2) >> 1;
            }
            ViewGroup.LayoutParams ll = mView.getLayoutParams();
            // Layout params are only changed when the width differs, which avoids needless layout
            // requests on every bind.
            if (mView.getWidth() != viewWidth) {
                ll.width = viewWidth;
                mView.setLayoutParams(ll);
                if (Build.VERSION.SDK_INT > 10) {
                    mView.setRight(mView.getLeft() + ll.width);
                } else {
                    mView.layout(mView.getLeft(), mView.getTop(), mView.getLeft() + ll.width, mView.getBottom());
                }
            }
        }
    }


    public List<List<ADModel>> getDataList() {
        return dataList;
    }

    public void setDataList(List<List<ADModel>> dataList) {
        // The reference is stored as given; the list is not redrawn until the caller notifies it
        // of the change.
        this.dataList = dataList;
    }

    /**
     * 获得图片墙中节点需要显示的名称
     *
     * @param nodeModel
     * @return
     */
    public static String getShowName(ADModel nodeModel) {
        // An empty string is returned for any type not handled below when there is no alias; the
        // model itself must be non-null.
        String name = "";
        // 如果名字不为空，直接显示名字内容
        if (!MiguRingUtils.isEmpty(nodeModel.getAliasName())) {
            // A non-empty alias always takes precedence over the type-based name.
            name = nodeModel.getAliasName();
        } else {
            String type = nodeModel.getType();
            if ("tone".equals(type)) {
                StringBuffer sb = new StringBuffer();
                if (!MiguRingUtils.isEmpty(nodeModel.getToneName())) {
                    sb.append(nodeModel.getToneName());
                }
                if (!MiguRingUtils.isEmpty(nodeModel.getSingerName())) {
                    // A singer without a tone name gives a leading space, for example " Singer".
                    sb.append(" ").append(nodeModel.getSingerName());
                }
                name = sb.toString();
            } else if ("charts".equals(type) || "sceneCharts".equals(type) || "windVane".equals(type)) {
                name = nodeModel.getChartName();
            } else if ("activity".equals(type)) {
                name = nodeModel.getActivityType();
            }
        }
        return name;
    }

    /**
     * 通知图片墙适配器是否需要加载图片
     *
     * @param needPictureThread
     */
    public void setNeedPictureThread(boolean needPictureThread) {
        // Takes effect on the next bind; images already shown or requested are not affected.
        this.needPictureThread = needPictureThread;
    }

    private void initDiplayOption() {
        if (mOptions == null) {
            // Images are cached in memory and on disk, and the view is cleared before each load,
            // so a recycled tile does not briefly show the old image.
            mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true).build();
        }
        if (mListener == null) {
            mListener = new AnimateFirstDisplayListener();
        }
    }

    /**
     * 清理一些无用的图片
     */
    public void clean() {
        // Delegates to the shared listener's own clear().
        if (mListener != null) {
            mListener.clear();
        }
    }
}
