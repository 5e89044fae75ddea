/*
 * A view that draws a hue ring with a draggable pointer and a centre disc in the picked colour.
 * The constructor reads the sizes from XML attributes, falling back to dp defaults. onMeasure asks
 * for a square big enough for the ring plus the pointer halo, and onSizeChanged shrinks the ring
 * to fit. onDraw paints everything around the view's centre. Touches that begin on the ring set
 * angle, and colorAt turns that angle into the colour the SweepGradient shows there.
 */
package love.staven.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import love.staven.R;

/**
 * 颜色选择器：触摸色环选择颜色，中间的圆显示选中的颜色，getColor() 取得结果
 */
public class ColorPicker extends View {
	/** 色环上的颜色，从 3 点钟方向顺时针 */
	private static final int[] COLORS = { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF,
			0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };

	private int preferredRadius, wheelRadius, wheelThickness, centerRadius, centerHaloRadius,
			pointerRadius, pointerHaloRadius;
	private Paint wheelPaint, pointerPaint, haloPaint, centerPaint;
	private final RectF wheelRect = new RectF();
	private float translation;
	private float angle = (float) (-Math.PI / 2);// 指针的角度（弧度）
	private int color;
	private boolean moving = false;

	public ColorPicker(Context context) {
		this(context, null);
	}

	public ColorPicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float dp = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorPicker, defStyle, 0);
		preferredRadius = a.getDimensionPixelSize(R.styleable.ColorPicker_color_wheel_radius, (int) (100 * dp));
		wheelRadius = preferredRadius;
		wheelThickness = a.getDimensionPixelSize(R.styleable.ColorPicker_color_wheel_thickness, (int) (12 * dp));
		centerRadius = a.getDimensionPixelSize(R.styleable.ColorPicker_color_center_radius, (int) (44 * dp));
		centerHaloRadius = a.getDimensionPixelSize(R.styleable.ColorPicker_color_center_halo_radius, (int) (50 * dp));
		pointerRadius = a.getDimensionPixelSize(R.styleable.ColorPicker_color_pointer_radius, (int) (12 * dp));
		pointerHaloRadius = a.getDimensionPixelSize(R.styleable.ColorPicker_color_pointer_halo_radius, (int) (16 * dp));
		a.recycle();

		wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The gradient is centred at 0,0 because onDraw translates the canvas to the view's centre
		// before drawing.
		wheelPaint.setShader(new SweepGradient(0, 0, COLORS, null));
		wheelPaint.setStyle(Paint.Style.STROKE);
		wheelPaint.setStrokeWidth(wheelThickness);
		pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		haloPaint.setColor(Color.BLACK);
		haloPaint.setAlpha(0x50);
		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		color = colorAt(angle);
	}

	/** 选中的颜色 */
	public int getColor() {
		return color;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = 2 * (preferredRadius + pointerHaloRadius);
		int w = resolveSize(size, widthMeasureSpec);
		int h = resolveSize(size, heightMeasureSpec);
		// Using the smaller side for both keeps the view square; onSizeChanged relies on that when
		// it takes only w for the centre.
		setMeasuredDimension(Math.min(w, h), Math.min(w, h));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		translation = w / 2f;
		// Caps the ring so the pointer halo stays inside the view, with a floor of 1 px; e.g. a
		// 200 px view with a 16 px halo gives translation 100 and a ring of at most 84 px.
		wheelRadius = Math.max(Math.min(preferredRadius, (int) translation - pointerHaloRadius), 1);
		wheelRect.set(-wheelRadius, -wheelRadius, wheelRadius, wheelRadius);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.translate(translation, translation);
		canvas.drawOval(wheelRect, wheelPaint);
		float px = (float) (wheelRadius * Math.cos(angle));
		float py = (float) (wheelRadius * Math.sin(angle));
		pointerPaint.setColor(color);
		canvas.drawCircle(px, py, pointerHaloRadius, haloPaint);
		canvas.drawCircle(px, py, pointerRadius, pointerPaint);
		centerPaint.setColor(color);
		canvas.drawCircle(0, 0, centerHaloRadius, haloPaint);
		canvas.drawCircle(0, 0, centerRadius, centerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX() - translation;
		float y = event.getY() - translation;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 只有按在色环上才开始选色
			double d = Math.sqrt(x * x + y * y);
			// A press counts only within one halo radius on either side of the ring line. Anywhere
			// else it returns false, so the view gets no further events of that gesture.
			if (d < wheelRadius - pointerHaloRadius || d > wheelRadius + pointerHaloRadius) {
				return false;
			}
			moving = true;
			// fall through: 按下的位置就是选中的颜色
		case MotionEvent.ACTION_MOVE:
			if (moving) {
				// With y pointing down, atan2 measures clockwise from 3 o'clock, which matches the
				// order of COLORS and the sweep.
				angle = (float) Math.atan2(y, x);
				color = colorAt(angle);
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			moving = false;
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/** 色环上某个角度的颜色（与 SweepGradient 相同的插值） */
	private int colorAt(float angle) {
		float unit = (float) (angle / (2 * Math.PI));
		if (unit < 0) {
			unit += 1;
		}
		// Worked example for the starting angle −π/2: unit becomes 0.75 and p 4.5, so i is 4 and
		// the colour lies halfway between green and yellow, (128, 255, 0).
		float p = unit * (COLORS.length - 1);
		// Clamping keeps i + 1 inside the array when unit reaches exactly 1, as a tiny negative
		// angle plus 1 can round to 1 in float.
		int i = Math.min((int) p, COLORS.length - 2);
		p -= i;
		int c0 = COLORS[i], c1 = COLORS[i + 1];
		return Color.argb(255, mix(Color.red(c0), Color.red(c1), p),
				mix(Color.green(c0), Color.green(c1), p),
				mix(Color.blue(c0), Color.blue(c1), p));
	}

	private int mix(int s, int d, float p) {
		return s + Math.round(p * (d - s));
	}
}
