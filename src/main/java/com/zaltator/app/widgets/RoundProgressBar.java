/*
 * Draws a circular progress indicator: a full ring, a progress arc or pie wedge over it, and an
 * optional percentage with a caption in the middle. The constructor reads colours, sizes, max,
 * caption and style from styled XML attributes. onDraw derives all geometry from the current width
 * and height on every pass. setProgress clamps the value and schedules a redraw through
 * postInvalidate. The other setters only store values, which show up on the next draw.
 */
package com.zaltator.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.boAt.wearables.R;

public class RoundProgressBar extends View
{
	/**
	 * Drawing objects reused on every pass; the single Paint is reconfigured in sequence, so each
	 * drawing step must set the style, colour and width it needs first.
	 */
	private Paint paint = new Paint();
	private Rect rect = new Rect();
	private RectF oval = new RectF();

	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int max;
	private int progress;

	private String textContent;
	private boolean textIsDisplayable;
	private int style;

	public static final int STROKE = 0;
	public static final int FILL = 1;

	public RoundProgressBar(Context context)
	{
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// Attributes are read by their index in the styleable array; each getter's second argument
		// is used when the attribute is absent.
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,R.styleable.RoundProgressBar);

		roundColor = mTypedArray.getColor(1, Color.RED);
		roundProgressColor = mTypedArray.getColor(2, Color.GREEN);
		textColor = mTypedArray.getColor(5, Color.GREEN);
		textSize = mTypedArray.getDimension(8, 15);
		roundWidth = mTypedArray.getDimension(3, 5);
		max = mTypedArray.getInteger(0, 100);
		textContent = mTypedArray.getString(6);
		// A missing caption becomes the empty string so getTextBounds and drawText in onDraw never
		// receive null.
		if (textContent == null)
			textContent = "";
		textIsDisplayable = mTypedArray.getBoolean(7, true);
		style = mTypedArray.getInt(4, 0);

		mTypedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		int centreX = getWidth() / 2;
		int centreY = getHeight() / 2;
		// getWidth() / 3 is integer division, so for a width of 300 and roundWidth 10 the radius
		// is 100 - 5 = 95; the ring is sized from width only.
		int radius = (int) (getWidth() / 3 - roundWidth / 2);

		paint.setColor(roundColor); 
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth); 
		paint.setAntiAlias(true);
		canvas.drawCircle(centreX, centreY, radius, paint); 
		Log.e("log", "" + centreX);
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD); 
		paint.setStyle(Paint.Style.FILL);


		// Truncated to an int, so progress 2 of max 3 gives 66; at zero the text block below is
		// skipped.
		int percent = (int) (((float) progress / (float) max) * 100);
		float textWidth = paint.measureText(percent + "%"); 
		paint.getTextBounds(textContent, 0, textContent.length(), rect);
		float textTypeWidth = rect.width();
		float textHeight = rect.height();

		// Text appears only in STROKE style with a nonzero percent; the percentage sits just above
		// centre and the caption just below, separated by a fixed 6 px margin.
		if (textIsDisplayable && percent != 0 && style == STROKE)
		{
			canvas.drawText(percent + "%", centreX - textWidth / 2,centreY + textSize / 2 - textHeight / 2 - 6, paint);

			if (percent == 100){
				canvas.drawText(textContent, centreX - textTypeWidth/2, centreY + textSize/2 + textHeight/2 + 6, paint);

			}else {

				canvas.drawText(textContent, centreX - textTypeWidth/2, centreY + textSize/2 + textHeight/2 + 6, paint);

			}
		}

		paint.setStrokeWidth(roundWidth); 
		paint.setColor(roundProgressColor);  
		// Square bounds around the ring centre, shared by both arc styles.
		oval.set(centreX - radius, centreY - radius, centreX + radius, centreY + radius);

		switch (style)
		{
			case STROKE:
			{
				paint.setStyle(Paint.Style.STROKE);
				// 270 degrees is the top of the circle and the sweep runs clockwise: progress 25
				// of max 100 sweeps 90 degrees, to the right-hand side.
				canvas.drawArc(oval, 270, progress * 360.0f / max, false, paint);  
				break;
			}
			case FILL:
			{
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				if (progress != 0)
					canvas.drawArc(oval, 0, progress * 360.0f / max, true, paint);  
				break;
			}
		}
	}

	public synchronized int getMax()
	{
		return max;
	}

	/**
	 * Rejects negative values but does not re-clamp the current progress or trigger a redraw.
	 */
	public synchronized void setMax(int max)
	{
		if (max < 0)
		{
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	public synchronized int getProgress()
	{
		return progress;
	}

	/**
	 * Negative values throw, and values above max are reduced to max (max 100, input 150 stores
	 * 100); postInvalidate lets this be called from a non-UI thread.
	 */
	public synchronized void setProgress(int progress)
	{
		if (progress < 0)
		{
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress > max)
		{
			progress = max;
		}
		if (progress <= max)
		{
			this.progress = progress;
			postInvalidate();
		}

	}

	 public void setTextContent(String textContent)
	{
		this.textContent = textContent != null ? textContent : "";
	}

	public int getCricleColor()
	{
		return roundColor;
	}

	/**
	 * Colour, text and width setters do not invalidate, so changes appear on the next redraw.
	 */
	public void setCricleColor(int cricleColor)
	{
		this.roundColor = cricleColor;
	}

	public int getCricleProgressColor()
	{
		return roundProgressColor;
	}

	public void setCricleProgressColor(int cricleProgressColor)
	{
		this.roundProgressColor = cricleProgressColor;
	}

	public int getTextColor()
	{
		return textColor;
	}

	public void setTextColor(int textColor)
	{
		this.textColor = textColor;
	}

	public float getTextSize()
	{
		return textSize;
	}

	public void setTextSize(float textSize)
	{
		this.textSize = textSize;
	}

	public float getRoundWidth()
	{
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth)
	{
		this.roundWidth = roundWidth;
	}

}
