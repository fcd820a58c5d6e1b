package com.telritra.btfimobilelite.entity.coverage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.ui.cases.CoverageInAct;
import com.telritra.btfimobilelite.util.IpAddressUtil;
import com.telritra.btfimobilelite.util.Logger;

import java.util.List;

/**
 * ImageView that paints a background bitmap through drawMatrix and overlays the dot path. Entries
 * in dots are mapped through drawMatrix on every draw, so they are held in bitmap coordinates.
 * Touches go through DotTouchListener.
 */
public class DotView extends ImageView {
	public List dots;
	private Bitmap firstDot0, firstDot40, firstDot60, firstDot80; // first bigger
																	// dot
																	// bitmap
	private Bitmap bigDot0, smallDot0, bigDot40, smallDot40, bigDot60, smallDot60, bigDot80, smallDot80,
			// numbered dot
			// bitmaps, big
			// when selected
			badDot; // first dot bitmap for an unknown signal level
	private Paint bitmapPaint = new Paint(); // bitmap paint
	private Paint linePaint = new Paint(); // line paint
	private Paint highlightPaint = new Paint(); // highlight paint
	private Paint textPaint = new Paint(); // text paint

	private int selectedOrder = -1; // selected numbered dot, default -1

	private float[] matrixValues = new float[9];
	private float translateX = 0, translateY = 0; // bitmap draw translate info
	private float scaleX = 1, scaleY = 1; // bitmap draw scale info
	public SignalDot caseDot = null;

	Bitmap bitmap;
	Bitmap bitmapCopy;
	CoverageInAct activity;

	private OnTouchListener touchListener; // listener for mouse event click,
											// move

	float initBitmapWidth;
	float initBitmapHeight;
	// for touch
	float lastTouchX;
	float lastTouchY;
	float touchX;
	float touchY;
	float lastDistance;
	float currentDistance;
	/**
	 * Set by DotTouchListener on down and pointer-down, and back to 0 by reset() and on cancel.
	 */
	int touchMode = 0; // 0 : none, 1 : drag, 2 : zoom
	PointF centerPoint;
	PointF downPoint = null; // record current mouse event position
	PointF upPoint = null; // record current UP mouse event position

	private Matrix tempMatrix = new Matrix();

	Matrix initMatrix = new Matrix();
	boolean isWidthFill = true;
	float saveScaleX;
	float saveScaleY;
	float saveOffsetX;
	float saveOffsetY;

	/**
	 * While false, runCase returns early and the listener skips drag and pinch.
	 */
	boolean runFinished = true; // when send cmd to device, it takes some time,
								// while mobile can not send another cmd waiting
								// for server's anwser. so it needs to know if
								// run finished.
	public Matrix drawMatrix = new Matrix();


	public DotView(Context context) {
		super(context);
		touchListener = new DotTouchListener(this);
		setOnTouchListener(touchListener);
		initPaints();
	}

	public DotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchListener = new DotTouchListener(this);
		setOnTouchListener(touchListener);
		initPaints();
	}

	public DotView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchListener = new DotTouchListener(this);
		setOnTouchListener(touchListener);
		initPaints();
	}

	private float distance(PointF point1, PointF point2) {
		float x = point1.x - point2.x;
		float y = point1.y - point2.y;
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Numbered dots know levels 0, 40, 60 and 80; any other level falls back to the 80 bitmap.
	 */
	private Bitmap getBigDotBitmap(int rssi) {
		Bitmap bitmap;
		switch (IpAddressUtil.getSignalLevel(rssi)) {
			case 0:
				bitmap = bigDot0;
				break;
			case 40:
				bitmap = bigDot40;
				break;
			case 60:
				bitmap = bigDot60;
				break;
			case 80:
				bitmap = bigDot80;
				break;
			default:
				bitmap = bigDot80;
				break;
		}
		return bitmap;
	}

	private void drawDot(Canvas canvas, SignalDot dot) {
		Bitmap bitmap = getFirstDotBitmap(dot.getRssi());
		// paint dot in appropriate position
		float x = 0, y = 0;
		// The bitmap is bottom-centred on the point, e.g. a 20x30 marker for (100,200) is drawn at
		// (90,170).
		x = dot.getX() - bitmap.getWidth() / 2;
		y = dot.getY() - bitmap.getHeight();
		tempMatrix.reset();
		tempMatrix.postTranslate(x, y);
		canvas.drawBitmap(bitmap, tempMatrix, null);
	}

	// draw small or big picture by number
	private void drawNumberedDot(Canvas canvas, SignalDot dot, int i) {
		int rssi = dot.getRssi();
		Bitmap bitmap;
		if (selectedOrder == i) {
			bitmap = getBigDotBitmap(rssi);
		} else {
			bitmap = getSmallDotBitmap(rssi);
		}
		// paint dot in appropriate position
		float x = 0, y = 0;
		x = dot.getX() - bitmap.getWidth() / 2;
		y = dot.getY() - bitmap.getHeight();
		tempMatrix.reset();
		tempMatrix.postTranslate(x, y);
		canvas.drawBitmap(bitmap, tempMatrix, null);
		// paint number in at appropriate position
		String text = i < 99 ? "" + (i + 1) : "99+";
		// The baseline sits at the marker's vertical middle plus 2 px.
		canvas.drawText(text, dot.getX(), dot.getY() - bitmap.getHeight() / 2 + 2, textPaint);
	}

	/**
	 * draw the lines and dots; in save mode the dots are placed with the saved
	 * fit scale, else with the current draw matrix
	 */
	private void drawDots(Canvas canvas, boolean saveMode) {
		// paint line firstly to prevent colors overlying
		drawLines(canvas, saveMode);
		// dots has no default and must be assigned before the first draw. Index 0 gets the
		// unnumbered first-dot marker.
		for (int i = 0; i < dots.size(); i++) {
			SignalDot dot = (SignalDot) dots.get(i);
			SignalDot drawDot;
			if (saveMode) // save mode, use different ways to compute dot
							// location
				drawDot = toDrawSaveDot(dot);
			else
				drawDot = toDrawDot(dot);
			if (i == 0) {
				drawDot(canvas, drawDot);
			} else { // draw numbered dot
				drawNumberedDot(canvas, drawDot, i);
			}
		}
	}

	/**
	 * called when touch action move.
	 * move, zoom the image dynamically
	 */
	void handleMove(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();

		// Drag moves by the change since the previous move event.
		if (touchMode == 1) { // when one finger is dragging
			drawMatrix.postTranslate(touchX - lastTouchX, touchY - lastTouchY);
			lastTouchX = touchX;
			lastTouchY = touchY;

		} else if (touchMode == 2) {// when zoom
			currentDistance = getPointerSpacing(event);
			// A spacing of 0 means fewer than two pointers. Skipping it avoids a zero or infinite
			// scale, e.g. 100 to 120 px scales by 1.2 about the pinch centre.
			if (lastDistance != 0 && currentDistance != 0) {
				float delta = currentDistance / lastDistance;
				drawMatrix.postScale(delta, delta, centerPoint.x, centerPoint.y);
			}
			lastDistance = currentDistance;
		}
		setImageMatrix(drawMatrix);
	}

	/**
	 * An edge is tested only when the bitmap leaves a gap on that side. Where the bitmap runs past
	 * the view edge, any point on that side counts as inside.
	 */
	private boolean isContainedInBitmap(PointF point) {
		float leftX = 0, rightX = 0, topY = 0, bottomY = 0;
		float bitmapWidth = 0, bitmapHeight = 0;
		leftX = getTranslateXY()[0];
		topY = getTranslateXY()[1];
		bitmapWidth = getCurrBitmapWidth();
		bitmapHeight = getCurrBitmapHeight();
		rightX = getWidth() - leftX - bitmapWidth;
		bottomY = getHeight() - topY - bitmapHeight;
		Logger.d("DotView", "<File: DotView  Func: isContainedInBitmap > upPoint.x : " + point.x + "    upPoint.y : " + point.y);
		Logger.d("DotView", "<File: DotView  Func: isContainedInBitmap > leftX : " + leftX + "    rightX : " + rightX);
		Logger.d("DotView", "<File: DotView  Func: isContainedInBitmap > topY : " + topY + "    bottomY : " + bottomY);
		Logger.d("DotView", "<File: DotView  Func: isContainedInBitmap > bitmapWidth : " + bitmapWidth + "    bitmapHeight : " + bitmapHeight);
		if (leftX > 0) {
			if (point.x < leftX)
				return false;
		}
		if (rightX > 0) {
			if (point.x > leftX + bitmapWidth)
				return false;
		}
		if (topY > 0) {
			if (point.y < topY)
				return false;
		}
		if (bottomY > 0) {
			if (point.y > topY + bitmapHeight)
				return false;
		}

		return true;
	}

	/**
	 * Returns 0 with a single pointer.
	 */
	float getPointerSpacing(MotionEvent event) {
		float spacing = 0;
		if (event.getPointerCount() > 1) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			spacing = FloatMath.sqrt(x * x + y * y);
		}
		return spacing;
	}

	private Bitmap getSmallDotBitmap(int rssi) {
		Bitmap bitmap;
		switch (IpAddressUtil.getSignalLevel(rssi)) {
			case 0:
				bitmap = smallDot0;
				break;
			case 40:
				bitmap = smallDot40;
				break;
			case 60:
				bitmap = smallDot60;
				break;
			case 80:
				bitmap = smallDot80;
				break;
			default:
				bitmap = smallDot80;
				break;
		}
		return bitmap;
	}

	/**
	 * view = image * scale + translate, e.g. x 50 at scale 2 and translate 10 draws at 110. This
	 * overwrites the shared scale and translate fields; the fit values survive only in the save
	 * fields.
	 */
	private SignalDot toDrawDot(SignalDot dot) {

		float x, y;
		drawMatrix.getValues(matrixValues);
		if (matrixValues != null) {
			scaleX = matrixValues[Matrix.MSCALE_X];
			scaleY = matrixValues[Matrix.MSCALE_Y];
			translateX = matrixValues[Matrix.MTRANS_X];
			translateY = matrixValues[Matrix.MTRANS_Y];
		}
		x = dot.getX() * scaleX + translateX;
		y = dot.getY() * scaleY + translateY;

		Logger.d("DotView", "<File: DotView  Func: toDrawDot> dot[" + dot.getX() + " , " + dot.getY() + "]  newDot[" + x + " , " + y + "]");

		SignalDot newDot = new SignalDot();
		newDot.setPosition(x, y, dot.getRssi());
		return newDot;
	}

	/**
	 * draw line between the points, for example,
	 * 
	 * <pre>                                                                                                                                                          
	 *  Dot1 ------------> Dot2 ----------------> Dot3
	 *                                                                                                                                                          
	 * </pre>
	 */
	private void drawLines(Canvas canvas, boolean saveMode) {
		int size = dots.size();
		if (size > 1) {
			SignalDot dot, lastDot;
			// Holds the list lock while reading consecutive pairs. Writers must lock the same list
			// for this to exclude them.
			synchronized (dots) {
				for (int i = 1; i < size; i++) {
					if (saveMode) {
						dot = toDrawSaveDot((SignalDot) dots.get(i));
						lastDot = toDrawSaveDot((SignalDot) dots.get(i - 1));
					} else {
						dot = toDrawDot((SignalDot) dots.get(i));
						lastDot = toDrawDot((SignalDot) dots.get(i - 1));
					}

					canvas.drawLine(lastDot.getX(), lastDot.getY(), dot.getX(), dot.getY(), linePaint);
				}
			}
		}
	}

	/**
	 * Unlike numbered dots, an unknown level here gets badDot.
	 */
	private Bitmap getFirstDotBitmap(int rssi) {
		Bitmap bitmap;
		switch (IpAddressUtil.getSignalLevel(rssi)) {
			case 0:
				bitmap = firstDot0;
				break;
			case 40:
				bitmap = firstDot40;
				break;
			case 60:
				bitmap = firstDot60;
				break;
			case 80:
				bitmap = firstDot80;
				break;
			default:
				bitmap = badDot;
				break;
		}
		return bitmap;
	}

	/**
	 * get middle point of the two points
	 */
	PointF midPoint(MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		return new PointF(x / 2, y / 2);
	}

	/**
	 * Both axes take the saved scale, as the saved bitmap does. With width fill, x also takes the
	 * saved offset (computeFitScale sets that offset to 0). With height fill y does.
	 */
	private SignalDot toDrawSaveDot(SignalDot dot) {
		SignalDot newDot;
		float x, y;

		// if width fill, need to adjust the height when saving file,
		// if height fill, need to adjust the width when saving file,
		if (isWidthFill) {
			x = dot.getX() * saveScaleX + saveOffsetX;
			y = dot.getY() * saveScaleY;
		} else {
			x = dot.getX() * saveScaleX;
			y = dot.getY() * saveScaleY + saveOffsetY;
		}

		Logger.d("DotView", "<File: DotView  Func: toDrawSaveDot> dot[" + dot.getX() + " , " + dot.getY() + "]  newDot[" + x + " , " + y + "]");

		newDot = new SignalDot();
		newDot.setPosition(x, y, dot.getRssi());

		return newDot;
	}

	private void initPaints() {
		// The view must be created with a CoverageInAct context, or this cast throws.
		activity = (CoverageInAct) getContext();
		loadDotBitmaps();
		bitmapPaint.setColor(Color.WHITE);
		bitmapPaint.setAntiAlias(true); // antialias
		linePaint.setColor(Color.rgb(145, 32, 45));
		linePaint.setStrokeWidth(5f);
		linePaint.setAlpha(200);
		linePaint.setAntiAlias(true);
		highlightPaint.setColor(Color.YELLOW);
		highlightPaint.setAlpha(100);
		highlightPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setStrokeWidth(5f);
		textPaint.setTextSize(16);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);
	}

	/**
	 * get the current bitmap height after scale
	 */
	private float getCurrBitmapHeight() {
		// Requires bitmap to be set.
		return getScaleXY()[1] * bitmap.getHeight();
	}

	/**
	 * get the current bitmap width after scale
	 */
	private float getCurrBitmapWidth() {
		return getScaleXY()[0] * bitmap.getWidth();
	}

	private void loadDotBitmaps() {
		firstDot0 = BitmapFactory.decodeResource(getResources(), R.drawable.a242_auto_first_dot_0);
		firstDot40 = BitmapFactory.decodeResource(getResources(), R.drawable.a243_auto_first_dot_40);
		firstDot60 = BitmapFactory.decodeResource(getResources(), R.drawable.a244_auto_first_dot_60);
		firstDot80 = BitmapFactory.decodeResource(getResources(), R.drawable.a245_auto_first_dot_80);

		bigDot0 = BitmapFactory.decodeResource(getResources(), R.drawable.a246_auto_dot_0_big);
		smallDot0 = BitmapFactory.decodeResource(getResources(), R.drawable.a247_auto_dot_0_small);
		bigDot40 = BitmapFactory.decodeResource(getResources(), R.drawable.a248_auto_dot_40_big);
		smallDot40 = BitmapFactory.decodeResource(getResources(), R.drawable.a249_auto_dot_40_small);
		bigDot60 = BitmapFactory.decodeResource(getResources(), R.drawable.a250_auto_dot_60_big);
		smallDot60 = BitmapFactory.decodeResource(getResources(), R.drawable.a251_auto_dot_60_small);
		bigDot80 = BitmapFactory.decodeResource(getResources(), R.drawable.a252_auto_dot_80_big);
		smallDot80 = BitmapFactory.decodeResource(getResources(), R.drawable.a253_auto_dot_80_small);

		badDot = BitmapFactory.decodeResource(getResources(), R.drawable.a254_auto_dot_bad);
	}



	/**
	 * calculate the scale xy in fit method, set the translate and scale
	 * params, and remember them for saving.
	 **/
	private void computeFitScale() {
		// Uses the current view size, so before layout (size 0) the scale comes out 0.
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();

		Logger.info("DotView", viewWidth + "," + viewHeight);
		Logger.info("DotView", bitmapWidth + "," + bitmapHeight);

		// fit the bitmap for the window while keep the width/height ratio.
		float fitScale;
		float heightScale = (float) viewHeight / bitmapHeight;
		float widthScale = (float) viewWidth / bitmapWidth;

		// The smaller ratio wins, so the whole bitmap fits and the spare space is split evenly.
		// Example: view 1080x1920, bitmap 800x600 gives ratios 1.35 and 3.2, so width fill at 1.35
		// and translateY = (1920 - 810) / 2 = 555. Equal ratios count as width fill.
		if (widthScale > heightScale) { 
			isWidthFill = false;
			translateY = 0; 
			fitScale = heightScale; 
			translateX = (viewWidth - fitScale * bitmapWidth) / 2;
			scaleY = fitScale;
			scaleX = fitScale;
		} else { 
			isWidthFill = true;
			fitScale = widthScale;
			translateY = (viewHeight - fitScale * bitmapHeight) / 2;
			translateX = 0;
			scaleY = fitScale;
			scaleX = fitScale;
		}

		saveOffsetX = translateX;
		saveOffsetY = translateY;
		saveScaleX = scaleX;
		saveScaleY = scaleY;

	}

	/**
	 * transform Dot view position to image position for caculate the actual coverage image position
	 */
	public SignalDot toImageDot(SignalDot dot) {
		float x, y;
		drawMatrix.getValues(matrixValues);
		if (matrixValues != null) {
			scaleX = matrixValues[Matrix.MSCALE_X];
			scaleY = matrixValues[Matrix.MSCALE_Y];
			translateX = matrixValues[Matrix.MTRANS_X];
			translateY = matrixValues[Matrix.MTRANS_Y];
		}
		x = (dot.getX() - translateX) / scaleX;
		y = (dot.getY() - translateY) / scaleY;
		Logger.info("DotView", "x : " + x + "  y : " + y);
		SignalDot imageDot = new SignalDot();
		imageDot.setPosition(x, y, dot.getRssi());
		return imageDot;
	}

	/**
	 * reset the parameters in the end.
	 */
	void reset() {
		// updateScale returns early without centerPoint, so the zoom limit is applied only after a
		// pinch.
		downPoint = null;
		upPoint = null;
		centerPoint = null;
		touchMode = 0;
	}

	public void setBitmap(Bitmap bit) {
		bitmap = bit;
		if (bitmap == null)
			Log.e("DotView", "mBitmap is null.");
		else {
			// A mutable ARGB_8888 copy that getValueForSave renders from.
			bitmapCopy = bitmap.copy(Bitmap.Config.ARGB_8888, true);

			refit();

			// The zoom limits in updateScale are taken from the view size, not the bitmap size.
			initBitmapWidth = getWidth();
			initBitmapHeight = getHeight();

			Log.e("DotView", "initBitmapWidth:" + initBitmapWidth + "            initBitmapHeight:" + initBitmapHeight);

			initMatrix.set(getImageMatrix());
			drawMatrix.set(getImageMatrix());
		}

	}

	/**
	 * check if the touch should run the case, and record the touched dot
	 * through the activity's record task
	 */
	void runCase() {
		// A tap counts only if it lands inside the bitmap and ends within 10 px of where it
		// started. Down (100,100) and up (106,108) are exactly 10 apart and still count. The dot
		// is stored in image coordinates so later pan or zoom keeps it in place.
		if (!runFinished) {
			Logger.warn("DotView", "<File: DotView  Func: caseRun> pre cmd has not run finish, ignore this run.");
			return;
		}

		float distance = distance(downPoint, upPoint);
		if (isContainedInBitmap(upPoint) && distance <= 10) {
			caseDot = new SignalDot(upPoint.x, upPoint.y);
			caseDot.setRssi(activity.selectedApSignal);
			// insert the signal dot for record.
			// then caculate the actual image point.
			activity.recordTask.addDot(toImageDot(caseDot));

			// call record task.
			activity.recordTask.sendReportDone();

		} else {
			Logger.d("DotView", "<File: DotView  Func: caseRun> upPoint is not be contained..");
		}

	}

	
	/**
	 * keep the scaled bitmap between half and three times the initial view
	 * size
	 */
	public void updateScale() {
		// Only the filled axis is checked. Example: view width 1080 and zoomed width 4000 exceed
		// 3240, so it scales by 0.81 about the pinch centre, back to 3240.
		if (centerPoint == null) {
			Logger.d("DotView", "<File: DotView  Func: notifyUpdateBitmapScale> centerPoint == null.");
             return;
		}
		boolean isScale = false;
		float scale = 1;
		Logger.d("DotView", "<File: DotView  Func: notifyUpdateBitmapScale> isWidthFill : " + isWidthFill);

		if (isWidthFill) {

			if (getCurrBitmapWidth() > initBitmapWidth * 3) {
				isScale = true;
				scale = initBitmapWidth * 3 / getCurrBitmapWidth();
				Logger.d("DotView", "<File: DotView  Func: notifyUpdateBitmapScale> width > 3.  scale : " + scale);

			} else if (getCurrBitmapWidth() < initBitmapWidth / 2) {
				isScale = true;
				scale = initBitmapWidth / 2 / getCurrBitmapWidth();
				Logger.d("DotView", "<File: DotView  Func: notifyUpdateBitmapScale> width < 1/2.  scale : " + scale);
			}
		} else {
			if (getCurrBitmapHeight() > initBitmapHeight * 3) {
				isScale = true;
				scale = initBitmapHeight * 3 / getCurrBitmapHeight();
				Logger.d("DotView", "<File: DotView  Func: notifyUpdateBitmapScale> height > 3.  scale : " + scale);

			} else if (getCurrBitmapHeight() < initBitmapHeight / 2) {
				isScale = true;
				scale = initBitmapHeight / 2 / getCurrBitmapHeight();
				Logger.d("DotView", "<File: DotView  Func: notifyUpdateBitmapScale> height < 1/2.  scale : " + scale);
			}
		}

		Logger.d("DotView", "<File: DotView  Func: notifyUpdateBitmapScale> isScale : " + isScale);
		if (isScale) {
			drawMatrix.postScale(scale, scale, centerPoint.x, centerPoint.y);
			setImageMatrix(drawMatrix);
		}

	}

	/**
	 * rectify the image position with X axis
	 */
	public void adjustX() {
		// A bitmap narrower than the view is kept wholly inside it. A wider one may leave no gap
		// at either edge. Example: view 1080, bitmap 2000 at left -1000 shifts by 80 so its right
		// edge meets 1080.
		float leftX = getTranslateXY()[0];
		float bitmapWidth = getCurrBitmapWidth();
		float rightX;
		if (bitmapWidth == getWidth()) {
			drawMatrix.postTranslate(-leftX, 0);
		} else if (bitmapWidth < getWidth()) {
			rightX = getWidth() - bitmapWidth;
			if (leftX < 0) {
				drawMatrix.postTranslate(-leftX, 0);
			} else if (leftX > rightX) {
				drawMatrix.postTranslate(rightX - leftX, 0);
			}
		} else {
			rightX = bitmapWidth - getWidth();
			if (leftX < 0 && -leftX - rightX > 0) {
				drawMatrix.postTranslate(-leftX - rightX, 0);
			} else if (leftX > 0) {
				drawMatrix.postTranslate(-leftX, 0);
			}
		}
		setImageMatrix(drawMatrix);
	}

	/**
	 * rectify the image position on Y axis
	 */
	public void adjustY() {

		// Same rules as adjustX, on the vertical axis.
		float topY = getTranslateXY()[1];
		float bitmapHeight = getCurrBitmapHeight();
		float bottomY;
		if (bitmapHeight == getHeight()) {
			drawMatrix.postTranslate(0, -topY);
		} else if (bitmapHeight < getHeight()) {
			bottomY = getHeight() - bitmapHeight;
			if (topY < 0) {
				drawMatrix.postTranslate(0, -topY);
			} else if (topY > bottomY) {
				drawMatrix.postTranslate(0, bottomY - topY);
			}
		} else {

			bottomY = bitmapHeight - getHeight();
			if (topY < 0 && -topY - bottomY > 0) {
				drawMatrix.postTranslate(0, -topY - bottomY);
			} else if (topY > 0) {
				drawMatrix.postTranslate(0, -topY);
			}
		}

		setImageMatrix(drawMatrix);

	}

	/**
	 * auto compute the scale of X and Y axis in fit method,
	 * make the whole image fit the view.
	 * will set the translateX, translateY in this method.
	 */
	public void refit() {
		// setScale discards any pan or zoom. Does nothing until a bitmap is set.
		if (bitmap != null) {
			computeFitScale();
			drawMatrix.setScale(scaleX, scaleY); // reset the scaleX, scaleY in computeFitScale()
			drawMatrix.postTranslate(translateX, translateY); // reset the translate of the bitmap
			setImageMatrix(drawMatrix);
		}
	}

	/**
	 * get the current scale XY of the bitmap.
	 */
	public float[] getScaleXY() {
		float[] f = new float[9];
		drawMatrix.getValues(f);
		return new float[] { f[Matrix.MSCALE_X], f[Matrix.MSCALE_Y] };
	}

	/**
	 * get the current selected order number
	 */
	public int getSelectedOrder() {
		return selectedOrder;
	}

	/**
	 * get the current transform of the bitmap.
	 */
	public float[] getTranslateXY() {
		float[] f = new float[9];
		drawMatrix.getValues(f);
		return new float[] { f[Matrix.MTRANS_X], f[Matrix.MTRANS_Y] };
	}

	/**
	 * Needs setBitmap first for bitmapCopy and the saved fit values. Output is scaled by the saved
	 * fit scale, with dots drawn in save mode.
	 */
	public Bitmap getValueForSave() {

		Matrix matrix = new Matrix();
		matrix.postScale(saveScaleX, saveScaleY);
		matrix.postTranslate(saveOffsetX, saveOffsetY);

		Bitmap bit = Bitmap.createBitmap(bitmapCopy, 0, 0, bitmapCopy.getWidth(), bitmapCopy.getHeight(), matrix, true);

		Canvas canvas = new Canvas(bit);
		// draw dots
		drawDots(canvas, true);

		return bit;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Dots are drawn even when no bitmap is set.
		if (null != bitmap) {
			// paint background.
			canvas.drawBitmap(bitmap, drawMatrix, bitmapPaint);
		}

		// draw dots
		drawDots(canvas, false);
		super.onDraw(canvas);
	}

	public void setRunFinish(boolean b) {
		runFinished = b;
	}

	
	/**
	 * set highlight order #
	 */
	public void setSelectedOrder(int selectedOrder) {
		this.selectedOrder = selectedOrder;
	}

}
