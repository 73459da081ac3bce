/*
 * A horizontal gauge made of a bar sprite and an optional end-cap sprite. The bar's X scale shows
 * rate = value / maxValue. Each setter recomputes that rate and then either starts a scale
 * animation (30 frames by default) or sets the scale at once, and each one re-activates the group.
 * Update keeps the cap at the bar's right edge, and it deactivates the gauge once value is zero
 * and the bar animation has finished. Static helpers find a meter by its stored layout name and
 * forward the call to it.
 */
package jp.ralvavex.puzzdex.common;

import jp.brilavia.android.Log;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.anim.Animation;
import jp.brilavia.opengl.anim.Scale;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Static2DObject;

public class Meter extends Object2DGroup {
	private Static2DObject meter;
	private Static2DObject circleR;
	/**
	 * Last value set. It is clamped to maxValue only by SetValue(float, int), so the other setters
	 * can push it above the maximum.
	 */
	private float value = 0;
	private float maxValue = 1;
	
	/**
	 * Fraction shown by the bar's X scale; it can exceed 1 when value is above maxValue.
	 */
	private float rate = 1;
	
	public Meter(LayoutManager.Layout contents, LayoutManager.Layout circleR, float maxValue){
		super(true);
		
		if(circleR!=null){
			this.circleR = new Static2DObject(circleR);
			Add(this.circleR);
		}
		meter = new Static2DObject(contents);
		Add(meter);
		
		// Every setter divides by maxValue, so it must be positive; this is only checked when
		// assertions are enabled.
		assert(maxValue > 0.0f);
		this.maxValue = maxValue;
		
		SetPriority(contents.getPri());
	}

	@Override
	public void Update() {
		super.Update();
		if(circleR!=null){
			// The cap X is the bar width times its current X scale plus the bar X, minus one. For
			// example, width 200, scale 0.5 and X 10 give 109, so the cap overlaps the bar's end
			// by one unit while its Y stays put.
			circleR.SetPos(new ReadOnlyVector2(meter.GetSize().getX() * meter.GetScale().getX() + meter.GetPos().getX() - 1.f, circleR.GetPos().getY() ));	
		}
		// A zero value hides the gauge only after the bar animation ends, so an animated drop to
		// zero still plays out first.
		if( value == 0 ){
			if(!meter.IsAnimation() ){
				SetActive(false);
			}
		}
	}

	public void SetValueOver(float v){
		SetValueOver(v, 30);
	}
	public void SetValue(float v){
		Log.d("meterTrace",v+"/"+maxValue);
		SetValue( v, 30);
	}
	public void SetValue(float v, int frame){
		// Clamps only at the top: with maxValue 100, SetValue(150) becomes 100 and the rate is 1.
		// Negative values pass through unchanged.
		v = ((v>maxValue) ? maxValue : v);
		SetValueOver(v, frame);
	}
	public void SetValueOver(float v, int frame){
		value = v;
		rate = value / maxValue;
		assert(!Float.isNaN(rate));
		// The scale animation starts from the bar's current scale, so a new value moves on from
		// wherever the bar is now.
		meter.SetAnimation(Animation.Merge(new Scale(meter.GetScale(), new ReadOnlyVector2(rate, 1), frame)));
		SetActive(true);
	}
	
	/**
	 * Same rate calculation as SetValueOver, but the scale jumps with no animation.
	 */
	public void SetValueDirect(float v){
		value = v;
		rate = value / maxValue;
		assert(!Float.isNaN(rate));
		meter.SetScale(new ReadOnlyVector2(rate, 1));
		SetActive(true);
	}
	
	public void AddValue(float v){
		// Not clamped, so adding can take the rate past 1.
		SetValueOver( value + v, 30);
	}

	public void SubValue(float v){
		// Floors at zero: with value 5, subtracting 8 gives 0, which lets Update hide the gauge
		// after the animation.
		SetValueOver( (v < value) ? value - v : 0.f, 30);
	}
	
	public void MaxValue(){
		SetValueOver( maxValue, 30);
	}
	
	public void ZeroMaxValue(){
		ZeroToValue(maxValue);
	}
	
	public void ZeroToValue(float v){
		value = v;
		rate = value / maxValue;
		assert(!Float.isNaN(rate));
		// Unlike SetValueOver, this always animates from an empty bar (scale 0) up to the new
		// rate.
		meter.SetAnimation(Animation.Merge(new Scale(new ReadOnlyVector2(0,1), new ReadOnlyVector2(rate, 1), 30L)));
		SetActive(true);
	}
	
	public void SetMax(float v){
		assert(v > 0);
		maxValue = v;
		// Re-applies the current value under the new maximum without animation; value is not
		// clamped to the new max.
		SetValueDirect( value );
	}
	public float GetMax(){
		return maxValue;
	}
	
	public float GetValue(){
		return value;
	}
	
	@Override
	public void SetActive(boolean act){
		super.SetActive(act);
		meter.SetActive(act);
	}
	
	public static void SetValue(String layoutName, int val){
		Object2D object = App.GetState().getStoredObject(layoutName);
		// A missing name or an object that is not a Meter only logs an error.
		if (object != null && object instanceof Meter) {
			((Meter) object).SetValue(val);
		} else {
			Log.e("StoredObject", "Meter:" + layoutName + " not found.");
		}
	}
	public static void SetValueDirect(String layoutName, int val){
		Object2D object = App.GetState().getStoredObject(layoutName);
		if (object != null && object instanceof Meter) {
			((Meter) object).SetValueDirect(val);
		} else {
			Log.e("StoredObject", "Meter:" + layoutName + " not found.");
		}
	}

	public static void SetMax(String layoutName, int val){
		Object2D object = App.GetState().getStoredObject(layoutName);
		if (object != null && object instanceof Meter) {
			((Meter) object).SetMax(val);
		} else {
			Log.e("StoredObject", "Meter:" + layoutName + " not found.");
		}
	}
	@Override
	public void SetColorRGBA(float r, float g, float b, float a){
		// Only the bar is tinted; the cap changes only through the five-argument overload with all
		// set to true.
		meter.SetColorRGBA(r,g,b,a);
	}
	public void SetColorRGBA(float r, float g, float b, float a, boolean all){
		meter.SetColorRGBA(r, g, b, a);
		if(circleR != null && all){
			circleR.SetColorRGBA(r, g, b, a);
		}
	}
	@Override
	public float[] GetColorRGBA() {
		return meter.GetColorRGBA();
	}
}
