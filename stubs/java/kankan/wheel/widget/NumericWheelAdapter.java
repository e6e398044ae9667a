// Stand-in for the kankan wheel widget's NumericWheelAdapter (no registry serves it): the numbers min..max.
package kankan.wheel.widget;

public class NumericWheelAdapter {
	private final int minValue;
	private final int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	int getItemsCount() {
		return maxValue - minValue + 1;
	}

	/**
	 * No range check here; kankan's returns null.
	 */
	String getItem(int index) {
		return Integer.toString(minValue + index);
	}
}
