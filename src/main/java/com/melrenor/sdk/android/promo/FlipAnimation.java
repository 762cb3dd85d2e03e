/*
 * Turns a view in 3-D about a pivot point as an Android Animation. The constructor only stores the
 * angles and the pivot as given. The framework calls initialize with the view's and parent's sizes
 * before the first frame, and that call turns the pivot into pixels and makes the Camera, so
 * applyTransformation depends on it. Each frame then interpolates the angle, lets the Camera build
 * the rotation matrix, and shifts that matrix so the turn happens about the pivot.
 */
package com.melrenor.sdk.android.promo;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * A 3-D turn of a view about its pivot, from one angle to another. The
 * pivot is given as for a RotateAnimation and is resolved when the
 * animation is initialized.
 *
 */
class FlipAnimation extends Animation {
	
	/** The angle the turn starts from, in degrees */
	private final float fromDegrees;
	
	/** The angle the turn ends at, in degrees */
	private final float toDegrees;
	
	/** How pivotXValue is read: ABSOLUTE, RELATIVE_TO_SELF or RELATIVE_TO_PARENT */
	private final int pivotXType;
	/**
	 * Read according to pivotXType: pixels for ABSOLUTE, otherwise a fraction of the view's or the
	 * parent's width; for example 0.5 with RELATIVE_TO_SELF on a 320 pixel wide view resolves to
	 * 160.
	 */
	private final float pivotXValue;
	
	/** How pivotYValue is read: ABSOLUTE, RELATIVE_TO_SELF or RELATIVE_TO_PARENT */
	private final int pivotYType;
	/**
	 * Read according to pivotYType in the same way, against the view's or the parent's height.
	 */
	private final float pivotYValue;
	
	/** True to turn about the vertical axis, false to turn about the horizontal one */
	private final boolean horizontal;
	
	/** The pivot in pixels, resolved in initialize */
	private float pivotX;
	private float pivotY;
	
	/** The camera that projects the turn */
	private Camera camera;
	
	/**
	 * Creates a new instance of this class.
	 * 
	 * @param fromDegrees the angle the turn starts from
	 * @param toDegrees the angle the turn ends at
	 * @param pivotXType how pivotXValue is read
	 * @param pivotXValue the x coordinate of the pivot
	 * @param pivotYType how pivotYValue is read
	 * @param pivotYValue the y coordinate of the pivot
	 * @param horizontal true to turn about the vertical axis, false about the horizontal one
	 */
	public FlipAnimation(float fromDegrees, float toDegrees, int pivotXType,
			float pivotXValue, int pivotYType, float pivotYValue,
			boolean horizontal) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.pivotXType = pivotXType;
		this.pivotXValue = pivotXValue;
		this.pivotYType = pivotYType;
		this.pivotYValue = pivotYValue;
		this.horizontal = horizontal;
	}
	
	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		pivotX = resolveSize(pivotXType, pivotXValue, width, parentWidth);
		pivotY = resolveSize(pivotYType, pivotYValue, height, parentHeight);
		camera = new Camera();
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear between the two angles at the interpolator's output; for example from 0 to 90 at
		// interpolatedTime 0.5 gives 45 degrees.
		float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
		Matrix matrix = t.getMatrix();
		
		// save and restore leave the camera as it was after each frame, so every frame's rotation
		// starts from none instead of adding to the previous one.
		camera.save();
		if (horizontal)
			camera.rotateY(degrees);
		else
			camera.rotateX(degrees);
		// The camera writes straight into the Transformation's own matrix, which is what the
		// framework applies to the view.
		camera.getMatrix(matrix);
		camera.restore();
		
		// turn about the pivot rather than the view's top left corner
		matrix.preTranslate(-pivotX, -pivotY);
		// The order matters: the pre-translation runs before the rotation and this
		// post-translation after it, so the pivot stays fixed while the rest of the view turns.
		matrix.postTranslate(pivotX, pivotY);
	}
}
