/*
 * Computes pixel geometry for a cover view from the width and height given to the constructor,
 * which also derive the default paddings. It converts dp to pixels, builds a Matrix that scales a
 * cover drawable into the view, places icon, logo, text and buffering-bar rectangles at fixed
 * offsets from the view edges, fades alpha with scroll position, and shortens text with an
 * ellipsis. initTextPagram fills the text origin, paddings and maxTextWidth that
 * getTextContenRect, getCacheRect and the text getters read, so it has to run first. scaleDrawable
 * keeps its quarter width and scaled height in fields between calls.
 */
package com.ixbenia.miguring.activity.cover;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.ixbenia.miguring.util.MiguRingUtils;

public class CoverTools {

    public static String ACTIVITY_TAG = "CoverTools";

    int textTopOffset = 40;
	/**
	 * Starts at 30 px, but initTextPagram replaces it with mViewWidth / 60, and getCacheRect uses
	 * whichever value is current.
	 */
	int textPaddingLR = 30;
    int textPaddingL = 30;
    int textPaddingTB = 30;
    int contentPadding = 10;
    int contentPaddingTB = 10;

	int mViewWidth; //显示View的宽度
	int mViewHeight;//显示View的高度

	int mFourSquLeft = 0; //图标区域的宽度（View宽度的四分之一）
	int mScaleHeight = 0; //图片按View宽度等比缩放后的高度

	float mTextLeft = 0; //绘画文本左边界
	float mTextToneTop = 0; //绘画文本顶边界
	int maxTextWidth;  //绘画文本最大宽度

	int mDefaultPadding; //默认留白区域
	int mDefaultPaddingLR; //默认左右留白区域
	int mDefaultPaddingTB; //默认上下留白区域
	
	/**
	 * 将dp值转换为像素值
	 * @param context
	 * @param dip
	 * @return
	 */
    static int transDipToPix(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative values to the nearest pixel, e.g.
        // 75dp at density 2.75 gives (int) 206.75 = 206.
        return (int) (dip * density + 0.5f);
    }
    /**将原区域的四边各增加10dp的留白
     * @param context
     * @param rect
     * @return
     */
    protected static Rect addTenDipPadding(Context context, Rect rect) {
        int pix = transDipToPix(context, 10);
        // Works on a copy so the caller's rect stays unchanged; the result is 2 * pix larger in
        // each dimension.
        Rect r = new Rect(rect);
        r.left -= pix;
        r.right += pix;
        r.top -= pix;
        r.bottom += pix;
        return r;
    }

    /**
     * 是否是在有效的点击区域。
	 *
     * @param startX
     * @param startY
     * @param endX
     * @param endY
     * @return
     */
    public static boolean isInClickRect(float startX, float startY, float endX, float endY) {

        float dY = Math.abs(startY - endY);
        float dX = Math.abs(startX - endX);

        // A touch counts as a click only when it moved under 20 px on both axes; a 25 px
        // horizontal drag does not.
        if (dX < 20 && dY < 20) return true;
        return false;
    }
    
    public CoverTools(int viewWidth, int viewHeight) {
		mViewWidth = viewWidth;
		mViewHeight = viewHeight;
		// For a 1080 px wide view, mDefaultPadding is 108 and both side paddings are 108 * 3 / 5 =
		// 64 after integer division.
		mDefaultPadding = viewWidth / 10;
		mDefaultPaddingLR = mDefaultPadding * 3 / 5;
		mDefaultPaddingTB = mDefaultPadding * 3 / 5;
	}
    
    public float getTextLeft() {
    	return mTextLeft;
    }
    
	/**
	 * Alpha is 255 at position 0 or above, falls linearly to 0 at minus half the view height, and
	 * is 0 below that; with height 1000, position -250 gives 255 * (1 - 0.5) = 127.
	 */
	public int getAlphaByPosition(float positionValue) {
		// A view with no height is treated as fully opaque at every position.
		if (mViewHeight == 0) {
			return 255;
		}
		int alpha = 255;
		float citical = -mViewHeight/2;
		if (positionValue > citical && positionValue < 0) {
			alpha = (int) (255 * (1 - positionValue/citical));
		} else if (positionValue < 0) {
			alpha = 0;
		}
		return alpha;
	}
	
	/**将图片放大的尺寸中
	 * @param d
	 * @return
	 */
	public Matrix getDrawableMatrix(Drawable d) {
		Matrix matrix = new Matrix();
		float h = 0;
		if (d != null) {
			int dwidth = d.getIntrinsicWidth();
			int dheight = d.getIntrinsicHeight();
			
			//按高度缩放时计算垂直偏移
			if (mViewHeight * dwidth <= mViewWidth * dheight) {
				float heightScale = (float)mViewHeight / dheight;
				h = 0.5f * (mViewHeight - dheight * heightScale);
			}
			//缩放比例以View高度为准
			float scale = (float)mViewHeight / dheight;
			float w = 0.5f * (mViewWidth - dwidth * scale);
			if (dwidth <= 0) {
				d.setBounds(0, 0, mViewWidth, mViewHeight);
			}
			// Bounds are the intrinsic size so that the matrix alone maps drawable coordinates
			// into the view.
			d.setBounds(0, 0, dwidth, dheight);
			
			matrix.setScale(scale, scale);
			// Offsets are rounded to whole pixels by adding 0.5 before the int cast.
			matrix.postTranslate((int)(w + 0.5f), (int)(h + 0.5f));
		}
		return matrix;
	}

	/**获取图片埋在矩形框属性
	 * @param d
	 * @param drawableType 为1时按比例铺满显示区域，否则使用默认方式
	 * @return
	 */
	public Matrix getDrawableMatrix(Drawable d, int drawableType) {
		if (drawableType != 1) {
			return getDrawableMatrix(d);
		}
		Matrix matrix = new Matrix();
		float w = 0;
		float h = 0;
		if (d != null) {
			int dwidth = d.getIntrinsicWidth();
			int dheight = d.getIntrinsicHeight();
			float scale;
			//以图片高度为缩放式的标准
			if (mViewHeight * dwidth > mViewWidth * dheight) {
				scale = (float)mViewHeight / (float)dheight;
				w = (mViewWidth - (scale * dwidth)) * 0.5f;
				h = 0;
				//以图片的宽度为缩放式的标准
			} else {
				scale = (float)mViewWidth / (float)dwidth; 
				w = 0;
				h = (mViewHeight - (scale * dheight)) * 0.5f;
				if (dwidth <= 0) {
					d.setBounds(0, 0, mViewWidth, mViewHeight);	
				}
			}
			d.setBounds(0, 0, dwidth, dheight);
			matrix.setScale(scale, scale);
			matrix.postTranslate((int)(w + 0.5f), (int)(h + 0.5f));
		}
		return matrix;
	}
	
	/**获取内容显示宽度
	 * @param accountWidth 控制图标的宽度
	 * @return
	 */
	public int getContentWidth(int accountWidth) {
		// Uses a fixed 60 px margin, not the text paddings; a width of 1080 with an accountWidth
		// of 200 gives 820.
		return mViewWidth - accountWidth - 60;
	}
	
	/**获取底部缓冲进度条的显示区域
	 * @param context
	 * @param accountWidth 控制面板的宽度
	 * @return
	 */
	public Rect getCacheRect(Context context, int accountWidth) {
		// The bar starts at twice the side padding and ends at mViewWidth - accountWidth. It is
		// 2dp tall with its top 75dp above the view bottom. With paddings of 18 and an
		// accountWidth of 200 in a 1080 view, it spans 36 to 880.
		Rect controlRect = new Rect();
		int controlWidth = mViewWidth - 2*textPaddingLR - accountWidth;
		int controHeight = transDipToPix(context,2);//用于显示缓冲进度条
		controlRect.left = 2 * textPaddingLR;
		controlRect.right = controlRect.left + controlWidth;
		
		controlRect.top = mViewHeight - transDipToPix(context,75);
		controlRect.bottom = controlRect.top + controHeight;
		return controlRect;
	}
	
	/**获取文本内容伸张的矩形框
	 * @param paint
	 * @param text
	 * @return
	 */
	public Rect getTextContenRect(Paint paint, String text) {
		Rect rect = new Rect();
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		rect.left = (int) (mTextLeft + textPaddingLR);
		int width = (int)paint.measureText(text);
		// The width is clamped to maxTextWidth, which stays 0 until initTextPagram sets it, so
		// before then any text of positive width gives a zero-width rect.
		if (width > maxTextWidth) {
			rect.right = rect.left + maxTextWidth;
		} else {
			rect.right = rect.left + (int)paint.measureText(text);
		}
		// mTextToneTop plus padding is treated as the baseline; ascent is negative, so top lies
		// above it and bottom below.
		rect.top = (int) (mTextToneTop + textPaddingTB + fontMetrics.ascent);
		rect.bottom = (int) (mTextToneTop + textPaddingTB + fontMetrics.bottom);
		return rect;
	}
	
	
	/**计算文本在封面的x，y位置
	 * 封面文字显示方式：
	 * 0上方，1下方，2右下(距底部105dp)，3右下(距底部85dp)
	 * @param context
	 * @param paint
	 * @param textContent
	 * @param descrptionType
	 * @param accountWidth 控制面板的宽度
	 */
	public final void initTextPagram(Context context, Paint paint, String textContent, int descrptionType, int accountWidth) {
		// Paddings scale with view width, e.g. 1080 / 60 = 18, so with an accountWidth of 200
		// maxTextWidth becomes 1080 - 36 - 200 = 844.
		textPaddingLR = mViewWidth / 60;
		textPaddingTB = mViewWidth / 60;
		maxTextWidth = mViewWidth - 2*textPaddingLR - accountWidth;
		// For null text, or a descrptionType outside 0 to 3, the paddings and max width still
		// change but the previous text origin is kept.
		if (textContent != null) {
			float textLength = paint.measureText(textContent);
			switch (descrptionType) {
			case 0: //封面上方
				mTextLeft = textPaddingLR;
				// For a 1920 px high view this is 160 + 128 + 40 = 328.
				mTextToneTop = mViewHeight / 12 + mViewHeight / 15 + textTopOffset;
				break;
			case 1: //封面下方
				mTextLeft = textPaddingLR;
				mTextToneTop = mViewHeight - (mViewHeight / 12 + mViewHeight / 15);
				break;
			case 2: //右下，距底部105dp
				// Right-aligns the text to end padding plus accountWidth from the right edge, e.g.
				// 1080 - 18 - 500 - 200 = 362; text too long for that falls back to the left
				// padding.
				mTextLeft = mViewWidth - textPaddingLR - textLength - accountWidth;
				if (mTextLeft < 0) {
					mTextLeft = textPaddingLR;
				}
				mTextToneTop = mViewHeight - transDipToPix(context,105);
				break;
			case 3: //右下，距底部85dp
				mTextLeft = mViewWidth - textPaddingLR - textLength - accountWidth;
				if (mTextLeft < 0) {
					mTextLeft = textPaddingLR;
				}
				mTextToneTop = mViewHeight - transDipToPix(context,85);
				break;
			}
		}
	}
	
	public final float getTextToneTop() {
		return mTextToneTop;
	}
	
	/**左侧留白为默认留白的3/5，顶部留白为View宽度的1/10
	 * @param drawableIcon
	 * @return
	 */
	protected Rect getDefaultPaddingDrawableRect(Drawable drawableIcon) {
		Rect rect = new Rect();
		if (drawableIcon != null) {
			rect.left = mDefaultPaddingLR;
			rect.top = mDefaultPadding;
			rect.right = rect.left + drawableIcon.getIntrinsicWidth();
			rect.bottom = mDefaultPadding + drawableIcon.getIntrinsicHeight();
		}
		return rect;
	}
	
	/**
	 * 设置图标区域的大小
	 * 
	 * @param drawable
	 * @param buttomUpType
	 *            drawable所在位置类型<br>
	 *            如: 0 封面左上角
	 *            1 左下 2 右上 3 右下
	 */
	public void scaleDrawable(Drawable drawable, int buttomUpType) {
		if (drawable != null) {
			int width = drawable.getIntrinsicWidth();
			int height = drawable.getIntrinsicHeight();
			mFourSquLeft = mViewWidth/4;
			mScaleHeight = mViewWidth * height / width;
		}
		Rect rt = new Rect();
		// An unknown type leaves rt empty, so the drawable gets zero-size bounds.
		switch (buttomUpType) {
		case 0: // 左上角
			rt.left = 0;
			rt.right = mFourSquLeft;
			rt.top = mViewHeight / 12 + mViewHeight / 15;
			rt.bottom = rt.top + mScaleHeight;
			break;
		case 1: //左下角
			rt.left = 0;
			rt.right = mFourSquLeft;
			rt.top = mViewHeight - (mViewHeight / 12 + mViewHeight / 15) - mScaleHeight;
			rt.bottom = rt.top + mScaleHeight;
			break;
		case 2: // 右上角
			rt.left = mViewWidth - mFourSquLeft;
			rt.right = mViewWidth;
			rt.top = mViewHeight / 12 + mViewHeight / 15;
			rt.bottom = rt.top + mScaleHeight;
			break;
		case 3: // 右下角
			rt.left = mViewWidth - mFourSquLeft;
			rt.right = mViewWidth;
			rt.top = mViewHeight - (mViewHeight / 12 + mViewHeight / 15) - mScaleHeight;
			rt.bottom = rt.top + mScaleHeight;
			break;
		default:
			break;
		}
		// For a null drawable, rt is built from the sizes left by the previous call, but nothing
		// is applied.
		if (drawable != null) {
			drawable.setBounds(rt);
		}
	}
	
	/**
	 * 左下角图标显示区域
	 * @param drawableMore
	 * @return
	 */
	protected Rect getLeftBottomRect(Drawable drawableMore) {
		Rect rect = new Rect();
		if (drawableMore != null) {
			rect.left = mDefaultPaddingLR;
			// The icon's bottom sits mDefaultPaddingTB above the view bottom, and its top sits its
			// own intrinsic height above that.
			rect.top = mViewHeight - mDefaultPaddingTB - drawableMore.getIntrinsicHeight() + 0;
			rect.right = rect.left + drawableMore.getIntrinsicWidth();
			rect.bottom = mViewHeight - mDefaultPaddingTB + 0;
		}
		return rect;
	}
	
	/**
	 * 封面图片显示区域，铺满整个View
	 * @param drawable
	 * @return
	 */
	protected Rect getCoverDrawableRect(Drawable drawable) {
		// A null drawable returns an empty rect instead of the full view.
		Rect rect = new Rect();
		if (drawable != null) {
			rect.left = 0;
			rect.top = 0;
			rect.right = mViewWidth;
			rect.bottom = mViewHeight;
		}
		return rect;
	}
	
	/**下载图标显示区域
	 * @param context
	 * @param downloadDrawable
	 * @return
	 */
	public Rect getDownloadDrawableRect(Context context, Drawable downloadDrawable) {
		// The icon sits 11dp from the right edge with its bottom 60dp above the view bottom. A
		// null drawable returns null, unlike the protected helpers that return an empty rect.
		Rect rect = null;
		if (downloadDrawable != null) {
			rect = new Rect(mViewWidth - downloadDrawable.getIntrinsicWidth() - transDipToPix(context,11), mViewHeight - downloadDrawable.getIntrinsicHeight() - transDipToPix(context,60), mViewWidth - transDipToPix(context,11), mViewHeight - transDipToPix(context,60));
		}
		return rect;
	} 
	
	/**试听图标显示区域
	 * @param context
	 * @param listenDrawable
	 * @return
	 */
	public Rect getListenDrawableRect(Context context, Drawable listenDrawable) {
		Rect rect = null;
		if (listenDrawable != null) {
			// Spans from two icon widths to one icon width left of the right edge, shifted 5dp
			// right; a 100 px icon at density 2 gives left 890 and right 990 in a 1080 view.
			rect = new Rect(mViewWidth - listenDrawable.getIntrinsicWidth() * 2 + transDipToPix(context,5), mViewHeight - listenDrawable.getIntrinsicHeight() - transDipToPix(context,60), mViewWidth - listenDrawable.getIntrinsicWidth() + transDipToPix(context,5), mViewHeight - transDipToPix(context,60));
		}
		return rect;
	} 
	
	/**更多图标显示区域
	 * @param moreDrawable
	 * @return
	 */
	public Rect getMoreInfoDrawableRect(Drawable moreDrawable) {
		Rect rect = null;
		if (moreDrawable != null) {
			// The horizontal inset is a fifteenth of the width (72 for 1080), but the 60 px bottom
			// offset is raw pixels, not dp.
			int xPad = mViewWidth / 15;
			rect = new Rect(mViewWidth - xPad - moreDrawable.getIntrinsicWidth(), mViewHeight - moreDrawable.getIntrinsicHeight() - 60, mViewWidth - xPad, mViewHeight - 60);
		}
		return rect;
	} 
	
	/**企业标识显示区域
	 * @param context
	 * @param miguLogDrawable
	 * @return
	 */
	public Rect getMiguNameDrawableRect(Context context, Drawable miguLogDrawable) {
		Rect rect = null;
		// The logo is placed 30dp from the left and 25dp from the top at its intrinsic size; a
		// null drawable returns null.
		int left = transDipToPix(context, 30);
		int top = transDipToPix(context, 25);
		if (miguLogDrawable != null) {
			rect = new Rect(left, top, left + miguLogDrawable.getIntrinsicWidth(), top + miguLogDrawable.getIntrinsicHeight());
		}
		return rect;
	} 
	
	public int getMaxTextWidth() {
		return maxTextWidth;
	}

	/**
	 * @param maxTextWidth
	 */
	public void setMaxTextWidth(int maxTextWidth) {
		this.maxTextWidth = maxTextWidth;
	}

	/**处理字符串在封面中的显示
	 * 按宽度比例估算截断位置，超出时逐字回退，并追加省略号
	 * 
	 * @param text
	 * @param width
	 * @param mPaint
	 * @return
	 */
	public String computeTextContent(String text, int width, TextPaint mPaint) {
		String value = "";
		if (MiguRingUtils.isEmpty(text)) {
			return value;
		}
		int txtWidth = (int) mPaint.measureText(text);
		// Text that fits within width is returned unchanged.
		if (txtWidth > width) {
			int strWidth = (int) mPaint.measureText("...");
			width = width - strWidth;
			// Guesses the cut from the width ratio. A 20-character text measuring 400, with width
			// 200 and an ellipsis of 20, gives 180 * 20 / 400 = 9 characters. A guess of 0 leaves
			// the result empty.
			int mid = width * text.length() / txtWidth;
			if (mid > 0 && mid < text.length()) {
				String tmp = text.substring(0, mid);
				int stWidth = (int) mPaint.measureText(tmp);
				if (stWidth > width) {
					int minusWidth = 0;
					// Drops characters from the end until the remaining width fits. substring(0,
					// i) also drops character i, whose width is already counted in minusWidth.
					for (int i = tmp.length() - 1; i >= 0; i--) {
						char ti = tmp.charAt(i);
						String strTi = String.valueOf(ti);
						int tiWidth = (int) mPaint.measureText(strTi);
						minusWidth += tiWidth;
						if (stWidth - minusWidth <= width) {
							value = tmp.substring(0, i);
							value += "...";
							return value;
						}
					}
				} else {
					if (stWidth < width) {
						value = tmp + "...";
					}
				}
			}
		} else {
			return text;
		}
		return value;
	}
	
	/**
	 * @param coverDataType
	 * @return
	 */
	public static int getCoverDataType(String coverDataType) {
        // Maps the five known type strings to 1 through 5. Any other value, including null, gives
        // -1, and calling equals on the literal avoids a NullPointerException.
        int showCoverType = -1;
        if ("tone".equals(coverDataType)) {
            showCoverType = 1;
        } else if ("charts".equals(coverDataType)) {
            showCoverType = 2;
        } else if ("topic".equals(coverDataType)) {
            showCoverType = 3;
        } else if ("activity".equals(coverDataType)) {
            showCoverType = 4;
        } else if ("topicActivity".equals(coverDataType)) {
            showCoverType = 5;
        }
        return showCoverType;
    }
}
