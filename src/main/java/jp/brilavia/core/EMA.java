/*
 * Exponential moving average: each add keeps 1-a of the old value and adds a times the new one.
 * Starting from 0 with a=0.5, adding 4 then 8 gives 2, then 5.
 */
package jp.brilavia.core;

public class EMA {
	private float a;
	private float sum;

	public EMA(float a) {
		this.a = a;
	}

	public void add(float val) {
		sum *= (1.0f - a);
		sum += a * val;
	}

	public float getVal() {
		return sum;
	}
}
