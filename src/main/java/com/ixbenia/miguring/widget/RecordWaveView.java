/*
 * Renders recorded amplitude samples as a waveform, drawing one vertical line per pixel column,
 * mirrored around the view's horizontal midline. Callers supply the sample list through
 * setPaintModels, and onDraw reads it on each redraw, recoloring the single shared Paint for every
 * column.
 */
package com.ixbenia.miguring.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixbenia.miguring.AppConfig;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.model.RecordPaintModel;

import java.util.List;

public class RecordWaveView extends View
{
	private Paint paint = new Paint();
	
	private List paintModels;
	
	private int backgroundColor;
	
	public RecordWaveView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setAntiAlias(false);
		backgroundColor = getResources().getColor(R.color.record_wave_background);
	}
	
	public final int getBackgroundColor()
	{
		return backgroundColor;
	}
	
	public final void setPaintModels(List models)
	{
		paintModels = models;
	}
	
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		if (paintModels != null)
		{
			int maxWidth = getMeasuredWidth();
			int height = getMeasuredHeight();
			int width = getMeasuredWidth();
			int center = height / 2;
			
			if ( width > maxWidth )
			{
				width = maxWidth;
			}
			
			// When there are more models than pixels, draw only the most recent ones
			for (int i = 0; i < width; i++)
			{
				int index = i;
				
				if (paintModels.size() >= width)
				{
					// With 500 models and a width of 300, column 0 draws model 200 and column 299
					// draws model 499.
					index = paintModels.size() + i - width;
				}
				
				// With fewer models than columns, the columns past the end of the list are left
				// undrawn.
				if (index < 0 || paintModels.size() <= index)
					continue;
				
				RecordPaintModel model = (RecordPaintModel)paintModels.get(index);
				int amplitude = model.getAmplitude();
				
				// A zero or negative scale leaves the raw amplitude unchanged.
				if (AppConfig.waveAmplitudeScale > 0)
				{
					amplitude = (int)(amplitude * AppConfig.waveAmplitudeScale);
				}
				
				int color = model.getColor();
				
				paint.setColor(color);
				
				canvas.drawLine(i, center - amplitude, i, center + amplitude, paint);
			}
		}
	}
}
