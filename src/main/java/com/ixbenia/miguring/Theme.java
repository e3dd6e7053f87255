/*
 * Converts sizes from a 720-pixel-wide design to the real screen and offers helpers that apply
 * them to views. One scale factor, the shorter screen side divided by 720, is set by the static
 * initializer from system metrics and again by each init call, and every size field is recomputed
 * at that moment. pix turns any design value into screen pixels, the setView helpers write layout
 * params, and drawBgMain builds a rounded, stroked background. The size fields are snapshots, so
 * code that copied one before init ran keeps the old value.
 */
package com.ixbenia.miguring;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 界面适配：以720像素宽的设计稿为基准，按屏幕宽度换算尺寸，并给出公共颜色与字号
 *
 */
public class Theme {

    // 设计稿宽度
    private static final float BASE_WIDTH = 720f;

    /**
     * Starts at 1, but the static initializer replaces it before any outside code can read it.
     */
    private static float scale = 1f;

    // 颜色
    public static final int colorWhite = 0xffffffff;
    public static final int colorRed = 0xffe5004f;
    public static final int colorMainText = 0xff333333;// 主文字
    public static final int colorContentText = 0xff999999;// 内容文字
    public static final int colorDialogTitleText = 0xff666666;// 对话框标题
    public static final int colorDivider = 0xffdddddd;// 分割线
    public static final int colorButtonBgStroke = 0xffcccccc;// 按钮边框

    // 字号（像素）
    public static int size22;
    public static int size24;
    public static int size26;
    public static int size28;
    public static int size30;
    public static int size32;
    public static int size36;
    public static int size40;

    // 公共边距
    public static int padding;

    static {
        // No Context exists during class loading, so system metrics are used here; init can later
        // recompute from the app's own metrics.
        setScale(Resources.getSystem().getDisplayMetrics());
    }

    /**
     * 按当前屏幕重新计算尺寸
     */
    public static void init(Context context) {
        // Overwrites scale and every size field, so views sized earlier keep their old pixel
        // values until they are sized again.
        setScale(context.getResources().getDisplayMetrics());
    }

    private static void setScale(DisplayMetrics dm) {
        // Using the shorter side keeps scale the same in both orientations: 1080x1920 and
        // 1920x1080 both give 1080 / 720 = 1.5.
        scale = Math.min(dm.widthPixels, dm.heightPixels) / BASE_WIDTH;
        size22 = pix(22);
        size24 = pix(24);
        size26 = pix(26);
        size28 = pix(28);
        size30 = pix(30);
        size32 = pix(32);
        size36 = pix(36);
        size40 = pix(40);
        // Same value as size30, kept as its own field so it can be changed separately.
        padding = pix(30);
    }

    /**
     * 设计稿像素换算为屏幕像素
     */
    public static int pix(int px) {
        // Adding 0.5 before truncating rounds to the nearest pixel. At scale 1.5, pix(25) =
        // (int)(37.5 + 0.5) = 38. Negative inputs truncate toward zero instead, so pix(-25) =
        // (int)(-37.0) = -37.
        return (int) (px * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        // Unlike Constants.screenWidth, this is read fresh on every call, so it follows rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 解码大图用的选项：RGB_565以省内存
     */
    public static BitmapFactory.Options getbitops() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel and has no alpha. A 1000x1000 image takes about 2 MB
        // instead of 4 MB with ARGB_8888, but transparent areas lose their transparency.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return options;
    }

    public static void setTextSize(TextView view, int size) {
        // The pixel unit stops the sizes from pix being scaled again by the user's font-size
        // setting.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * 设置宽高，-1为MATCH_PARENT，-2为WRAP_CONTENT
     */
    public static void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // A view without params gets MarginLayoutParams, so the margin helpers below can still
            // find margin fields afterwards.
            params = new ViewGroup.MarginLayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    public static void setViewMargin(View view, int left, int top, int right, int bottom) {
        // When the params do not support margins, this and the other margin setters silently do
        // nothing.
        ViewGroup.MarginLayoutParams params = getMarginParams(view);
        if (params != null) {
            params.setMargins(left, top, right, bottom);
            view.setLayoutParams(params);
        }
    }

    public static void setViewLeftMargin(View view, int margin) {
        ViewGroup.MarginLayoutParams params = getMarginParams(view);
        if (params != null) {
            params.leftMargin = margin;
            view.setLayoutParams(params);
        }
    }

    public static void setViewTopMargin(View view, int margin) {
        ViewGroup.MarginLayoutParams params = getMarginParams(view);
        if (params != null) {
            params.topMargin = margin;
            view.setLayoutParams(params);
        }
    }

    public static void setViewRightMargin(View view, int margin) {
        ViewGroup.MarginLayoutParams params = getMarginParams(view);
        if (params != null) {
            params.rightMargin = margin;
            view.setLayoutParams(params);
        }
    }

    public static void setViewBottomMargin(View view, int margin) {
        ViewGroup.MarginLayoutParams params = getMarginParams(view);
        if (params != null) {
            params.bottomMargin = margin;
            view.setLayoutParams(params);
        }
    }

    // 父布局不支持边距时返回null
    private static ViewGroup.MarginLayoutParams getMarginParams(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            return (ViewGroup.MarginLayoutParams) params;
        }
        return null;
    }

    /**
     * 圆角背景：填充色，左上、右上、右下、左下圆角，描边色与描边宽度
     */
    public static void drawBgMain(View view, int color, int topLeft, int topRight,
            int bottomRight, int bottomLeft, int strokeColor, int strokeWidth) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // GradientDrawable expects eight values, an x and a y radius for each corner, in the order
        // top-left, top-right, bottom-right, bottom-left. Passing each radius twice makes every
        // corner circular.
        drawable.setCornerRadii(new float[] { topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft });
        drawable.setStroke(strokeWidth, strokeColor);
        view.setBackgroundDrawable(drawable);
    }
}
