package love.staven.crop;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import love.staven.R;

/**
 * The crop box over a CropImageView. It is kept in bitmap coordinates, inside the bitmap and at the
 * aspect it was set up with; mMatrix maps it onto the view.
 */
public class HighlightView {

	public static final int GROW_NONE = 0;
	public static final int GROW_LEFT = 1 << 1;
	public static final int GROW_RIGHT = 1 << 2;
	public static final int GROW_TOP = 1 << 3;
	public static final int GROW_BOTTOM = 1 << 4;
	public static final int MOVE = 1 << 5;

	private static final float HYSTERESIS = 20F;// touch slack around an edge, in pixels
	private static final float MIN_SIZE = 25F;// smallest box side, in bitmap pixels

	Matrix mMatrix = new Matrix();
	private final CropImageView mContext;
	private Rect mImageRect;
	private RectF mCropRect;
	private float mAspect;
	private boolean mCircle;
	private boolean mIsFocused;

	private final Paint mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDimPaint = new Paint();
	private Drawable mResizeWidth, mResizeHeight;

	public HighlightView(CropImageView ctx) {
		mContext = ctx;
	}

	public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle) {
		mMatrix = new Matrix(m);
		mImageRect = new Rect(imageRect);
		mCropRect = new RectF(cropRect);
		mAspect = cropRect.width() / cropRect.height();
		mCircle = circle;

		mOutlinePaint.setStyle(Paint.Style.STROKE);
		mOutlinePaint.setStrokeWidth(3F);
		mDimPaint.setColor(0x88000000);
		mResizeWidth = mContext.getResources().getDrawable(R.drawable.crop_camera_width);
		mResizeHeight = mContext.getResources().getDrawable(R.drawable.crop_camera_height);
	}

	public void setFocus(boolean f) {
		mIsFocused = f;
	}

	public boolean hasFocus() {
		return mIsFocused;
	}

	/** The box on screen. */
	private RectF getDrawRect() {
		RectF r = new RectF(mCropRect);
		mMatrix.mapRect(r);
		return r;
	}

	void draw(Canvas canvas) {
		RectF r = getDrawRect();
		Path path = new Path();
		if (mCircle) {
			path.addOval(r, Path.Direction.CW);
		} else {
			path.addRect(r, Path.Direction.CW);
		}
		canvas.save();
		canvas.clipPath(path, Region.Op.DIFFERENCE);
		canvas.drawRect(0, 0, mContext.getWidth(), mContext.getHeight(), mDimPaint);
		canvas.restore();

		mOutlinePaint.setColor(mIsFocused ? Color.WHITE : Color.GRAY);
		canvas.drawPath(path, mOutlinePaint);
		if (mIsFocused) {
			drawHandle(canvas, mResizeWidth, r.left, r.centerY());
			drawHandle(canvas, mResizeWidth, r.right, r.centerY());
			drawHandle(canvas, mResizeHeight, r.centerX(), r.top);
			drawHandle(canvas, mResizeHeight, r.centerX(), r.bottom);
		}
	}

	private void drawHandle(Canvas canvas, Drawable d, float x, float y) {
		int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() / 2 : 10;
		int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() / 2 : 10;
		d.setBounds((int) x - w, (int) y - h, (int) x + w, (int) y + h);
		d.draw(canvas);
	}

	/** Which edges (or MOVE) a touch at view point (x, y) takes hold of. */
	public int getHit(float x, float y) {
		RectF r = getDrawRect();
		int edge = GROW_NONE;
		if (mCircle) {
			float dist = (float) Math.hypot(x - r.centerX(), y - r.centerY());
			float radius = r.width() / 2;
			if (Math.abs(dist - radius) <= HYSTERESIS) {
				edge = (x < r.centerX() ? GROW_LEFT : GROW_RIGHT) | (y < r.centerY() ? GROW_TOP : GROW_BOTTOM);
			} else if (dist < radius) {
				edge = MOVE;
			}
			return edge;
		}
		boolean inY = y >= r.top - HYSTERESIS && y < r.bottom + HYSTERESIS;
		boolean inX = x >= r.left - HYSTERESIS && x < r.right + HYSTERESIS;
		if (inY && Math.abs(x - r.left) < HYSTERESIS) edge |= GROW_LEFT;
		if (inY && Math.abs(x - r.right) < HYSTERESIS) edge |= GROW_RIGHT;
		if (inX && Math.abs(y - r.top) < HYSTERESIS) edge |= GROW_TOP;
		if (inX && Math.abs(y - r.bottom) < HYSTERESIS) edge |= GROW_BOTTOM;
		if (edge == GROW_NONE && r.contains(x, y)) edge = MOVE;
		return edge;
	}

	/** Moves or resizes the box by a finger move of (dx, dy) view pixels. */
	void handleMotion(int edge, float dx, float dy) {
		RectF r = getDrawRect();
		// view pixels to bitmap pixels
		float scale = r.width() > 0 ? mCropRect.width() / r.width() : 1F;
		dx *= scale;
		dy *= scale;
		if (edge == MOVE) {
			moveBy(dx, dy);
		} else if (edge != GROW_NONE) {
			if ((edge & (GROW_LEFT | GROW_RIGHT)) == 0) dx = 0;
			if ((edge & (GROW_TOP | GROW_BOTTOM)) == 0) dy = 0;
			growBy((edge & GROW_LEFT) != 0 ? -dx : dx, (edge & GROW_TOP) != 0 ? -dy : dy);
		}
		mContext.invalidate();
	}

	private void moveBy(float dx, float dy) {
		mCropRect.offset(dx, dy);
		keepInside(mCropRect);
	}

	/** Grows (or shrinks) each side by dx / dy, keeping the aspect, the minimum size and the bitmap. */
	private void growBy(float dx, float dy) {
		if (dx != 0) {
			dy = dx / mAspect;
		} else {
			dx = dy * mAspect;
		}
		RectF r = new RectF(mCropRect);
		if (r.width() + 2 * dx > mImageRect.width()) {
			dx = (mImageRect.width() - r.width()) / 2F;
			dy = dx / mAspect;
		}
		if (r.height() + 2 * dy > mImageRect.height()) {
			dy = (mImageRect.height() - r.height()) / 2F;
			dx = dy * mAspect;
		}
		r.inset(-dx, -dy);
		if (r.width() < MIN_SIZE || r.height() < MIN_SIZE) {
			return;
		}
		keepInside(r);
		mCropRect.set(r);
	}

	private void keepInside(RectF r) {
		if (r.left < mImageRect.left) {
			r.offset(mImageRect.left - r.left, 0);
		} else if (r.right > mImageRect.right) {
			r.offset(mImageRect.right - r.right, 0);
		}
		if (r.top < mImageRect.top) {
			r.offset(0, mImageRect.top - r.top);
		} else if (r.bottom > mImageRect.bottom) {
			r.offset(0, mImageRect.bottom - r.bottom);
		}
	}

	/** The box in bitmap coordinates, inside the bitmap. */
	public Rect getCropRect() {
		int left = Math.max(mImageRect.left, Math.round(mCropRect.left));
		int top = Math.max(mImageRect.top, Math.round(mCropRect.top));
		int right = Math.min(mImageRect.right, Math.round(mCropRect.right));
		int bottom = Math.min(mImageRect.bottom, Math.round(mCropRect.bottom));
		return new Rect(left, top, Math.max(left + 1, right), Math.max(top + 1, bottom));
	}
}
