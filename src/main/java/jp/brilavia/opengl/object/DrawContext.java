/*
 * Holds a node's local transform (rotation, scale, position shift), alpha and an optional clip
 * mask, linked to a parent context so results combine down the chain. getMatrix builds rotate,
 * then scale, then translate, then the parent's matrix, and caches the result until this context
 * or any ancestor is modified. Setters stamp modCount with App.getTime and Recalc stamps
 * lastUpdated, so a change made in the same tick as the last rebuild still forces another rebuild.
 * Masks are kept in normalised screen coordinates and intersected with the ancestors' masks; PLAIN
 * is a root with an identity matrix and a full-screen mask.
 */
package jp.brilavia.opengl.object;

import android.graphics.Matrix;

import java.util.Arrays;

import jp.brilavia.opengl.App;
import jp.brilavia.opengl.Const;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.Vector2;

public class DrawContext {
	public static final Matrix E = new Matrix();
	/**
	 * Reports useMask as true, so children of PLAIN always take the parent branch of getInnerMask.
	 */
	public static final DrawContext PLAIN =  new DrawContext(){
		@Override
		public Matrix getMatrix() {
			return E;
		}
		
		@Override
		public float[] getInnerMask() {
			// 呼び出し側で書き換えられるためコピーを返す
			return plainmask.clone();
		}
		
		@Override
		public boolean useMask() {
			return true;
		}
	};
	private static final float[] plainmask = {0.0f,0.0f,1.0f,1.0f};
	private final MutableVector2 posShift = new MutableVector2(Vector2.Zero);
	private final MutableVector2 scale = new MutableVector2(Vector2.E);
	private float[] mask = null;

	private Matrix matrix = null;
	private volatile DrawContext parentContext = null;
	private float rot = 0.0f;
	private float alpha = 1.0f;
	private volatile long modCount = 0;
	private volatile long lastUpdated = -1;

	
	/**
	 * @return the posShift
	 */
	public Vector2 getPosShift() {
		return posShift;
	}

	/**
	 * @param posShift the posShift to set
	 */
	public synchronized void setPosShift(Vector2 posShift) {
		this.posShift.Set(posShift);
		modCount = App.getTime();
	}

	/**
	 * @return the alpha
	 */
	public float getAlpha() {
		return alpha;
	}
	/**
	 * @param alpha 0-1.0
	 */
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}
	/**
	 * @return the rot
	 */
	public float getRot() {
		return rot;
	}
	/**
	 * @param rot the rot to set
	 */
	public synchronized void setRot(float rot) {
		this.rot = rot;
		modCount = App.getTime();
	}

	/**
	 * @return the parent
	 */
	public DrawContext getParentContext() {
		return parentContext;
	}

	/**
	 * @param parentContext the parent to set
	 */
	public synchronized void setParent(DrawContext parentContext) {
		this.parentContext = parentContext;
		modCount = App.getTime();
	}

	/**
	 * @return the scale
	 */
	public Vector2 getScale() {
		// Returns a copy, unlike getPosShift, which exposes the live vector.
		return new MutableVector2(scale);
	}

	public synchronized void setScale(float scale) {
		this.scale.Set(scale, scale);
		modCount = App.getTime();
	}
	/**
	 * @param scale the scale to set
	 */
	public synchronized void setScale(Vector2 scale) {
		this.scale.Set(scale);
		modCount = App.getTime();
	}

	/**
	 * @return the mask
	 */
	public float[] getInnerMask() {
		float[] innerMask;
		// Every branch returns a fresh array, so the in-place intersection below never alters a
		// parent's or PLAIN's stored mask. The intersection keeps the larger lower bounds and the
		// smaller upper bounds; e.g. parent {0.1,0.7,0.5,0.9} and own {0.2,0.5,0.8,0.8} give
		// {0.2,0.7,0.5,0.8}.
		if(parentContext != null && parentContext.useMask()) {
			innerMask = parentContext.getInnerMask();
			if(mask != null) {
				innerMask[0] = Math.max(innerMask[0], mask[0]);
				innerMask[1] = Math.max(innerMask[1], mask[1]);
				innerMask[2] = Math.min(innerMask[2], mask[2]);
				innerMask[3] = Math.min(innerMask[3], mask[3]);				
			}
		}
		else if(mask != null) {
			innerMask = Arrays.copyOf(mask, 4);
		}
		else {
			innerMask = new float[] {0.0f, 0.0f, 1.0f, 1.0f};
		}
		return innerMask;
	}
	/**
	 * @param mask the mask to set in pixel
	 */
	public void setMask(float[] mask) {
		// The pixel rectangle {left, top, right, bottom} becomes {x0, y0, x1, y1}, normalised with
		// y flipped; e.g. {100,200,500,600} on a 1000x2000 screen gives {0.1, 0.7, 0.5, 0.9}.
		this.mask = new float[]{mask[0]/Const.SCREEN_SIZE.getX(),
						1.0f - mask[3]/Const.SCREEN_SIZE.getY(),
						mask[2]/Const.SCREEN_SIZE.getX(),
						1.0f - mask[1]/Const.SCREEN_SIZE.getY()};
	}
	public float getCumuloAlpha() {
		return parentContext.alpha * alpha;
	}

	/**
	 * 可能な限りキャッシュを返す。Trigare IsRequireRecalc
	 */
	public Matrix getMatrix() {
		// The first call always rebuilds, because the initial modCount 0 is at least the initial
		// lastUpdated of -1.
		long targetLastUpdated = lastUpdated;
		Matrix m = matrix;
		if(IsRequireRecalc(targetLastUpdated)) {
			m = Recalc();
		}
		return m;
	}
 	private boolean IsRequireRecalc(long curCount) {
 		// Ancestors are tested against this context's lastUpdated, so a parent changed after this
 		// matrix was built forces a rebuild here too.
 		return modCount >= curCount || 
 				(parentContext != null && parentContext.IsRequireRecalc(curCount));
	}
 	private synchronized Matrix Recalc() {
 		long curCount = App.getTime();
 		matrix = new Matrix();
 		// The order is rotate, scale, translate, then parent, so the child is placed in its
 		// parent's space.
 		matrix.setRotate(rot);
 		matrix.postScale(scale.getX(), scale.getY());
 		matrix.postTranslate(posShift.getX(), posShift.getY());
 		if(parentContext !=null) {
	 		matrix.postConcat(parentContext.getMatrix());
 		}
 		lastUpdated = curCount;
 		return matrix;
 	}
	
	public boolean useMask() {
		// Checks this context's mask and every ancestor's mask through the parent chain.
		return mask != null || (parentContext != null && parentContext.useMask());
	}
	
	public boolean useAlpha() {
		return alpha < 1.0 || (parentContext != null && parentContext.useAlpha());
	}
}
