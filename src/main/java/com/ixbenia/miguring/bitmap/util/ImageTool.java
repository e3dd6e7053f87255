/*
 * Avatar helpers that crop a bitmap to a centered circle as wide as its shorter side, and delete a
 * photo file left in a DCIM folder under a given path.
 */
package com.ixbenia.miguring.bitmap.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import java.io.File;

/**
 * 头像图片处理
 */
public class ImageTool {

	/**
	 * 按短边裁成居中的圆形图片
	 */
	public static Bitmap getRoundImage(Bitmap src) {
		int size = Math.min(src.getWidth(), src.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		android.graphics.Matrix matrix = new android.graphics.Matrix();
		// Shifts the shader so the middle square of the source lands on the canvas; for example, a
		// 200x100 source moves left by 50 and not at all vertically.
		matrix.setTranslate(-(src.getWidth() - size) / 2f, -(src.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return output;
	}

	/**
	 * 删除拍照留下的照片：path下DCIM目录中名为name的文件
	 */
	public static void deletePhotoAtPathAndName(String path, String name) {
		// A null or empty name returns at once without touching the file system.
		if (name == null || name.length() == 0) {
			return;
		}
		File file = new File(path + File.separator + "DCIM", name);
		if (file.exists()) {
			file.delete();
		}
	}
}
