/*
 * The value of a fader or a knob, kept within [min, max], with the conversions between the value
 * and a position on the control (max at the top of a fader).
 */
package com.zaltabex.dmlib.widget;

public class OrValue {

	private String name;
	private float minVal = 0f;
	private float maxVal = 1f;
	private float value = 0f;

	public OrValue(String name) {
		this.name = name;
	}

	public void setValues(float min, float max, float value) {
		this.minVal = min;
		this.maxVal = max;
		setValue(value);
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = clamp(value);
	}

	public float getMaxVal() {
		return maxVal;
	}

	public int computeYMarkFromValue(int top, int bottom) {
		return (int) (bottom - (value - minVal) * (bottom - top) / (maxVal - minVal));
	}

	public float computeValueFromYMark(int y, int top, int bottom) {
		return clamp(minVal + (bottom - y) * (maxVal - minVal) / (bottom - top));
	}

	public float getValueFromDistance(int dist, int sizePx) {
		return clamp(value + dist * (maxVal - minVal) / sizePx);
	}

	public float setValueFromDistance(int dist, int sizePx) {
		setValue(getValueFromDistance(dist, sizePx));
		return value;
	}

	public float computeAlphaFromVal(int val, int maxAngle, int minAngle) {
		return minAngle + (Math.max(minVal, Math.min(maxVal, val)) - minVal) * (maxAngle - minAngle) / (maxVal - minVal);
	}

	private float clamp(float val) {
		return Math.max(minVal, Math.min(maxVal, val));
	}

	public String toString() {
		return name + "=" + value;
	}

}
