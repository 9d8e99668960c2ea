// Stand-in for hellocharts' PointValue (lecho.lib.hellocharts.model, served 1.5.8) as the app's
// modified copy of the library had it: a point with a current position that animates from a start
// to a second value (the reading), and a phony flag for points that only hold a chart's range.
// Replaces the jar's class, so it keeps what the jar's Line, LineChartData, LineChartRenderer and
// value formatter call.
package lecho.lib.hellocharts.model;

public class PointValue {

	private float x;
	private float y;
	/** Animation start; origin + diff is the second value the point animates to. */
	private float originX;
	private float originY;
	private float diffX;
	private float diffY;
	private char[] label;
	/** Not a reading: it only holds the line's shape (the chart's range) and never moves. */
	private boolean isPhony;

	public PointValue(float x, float y) {
		set(x, y);
	}

	public PointValue(PointValue pointValue) {
		set(pointValue.x, pointValue.y);
		originX = pointValue.originX;
		originY = pointValue.originY;
		diffX = pointValue.diffX;
		diffY = pointValue.diffY;
		label = pointValue.label;
		isPhony = pointValue.isPhony;
	}

	/** One animation step: scale runs from 0 (start) to 1 (second value). */
	public void update(float scale) {
		x = originX + diffX * scale;
		y = originY + diffY * scale;
	}

	/** Ends the animation at the second value. */
	public void finish() {
		set(originX + diffX, originY + diffY);
	}

	public PointValue set(float x, float y) {
		this.x = x;
		this.y = y;
		originX = x;
		originY = y;
		diffX = 0;
		diffY = 0;
		return this;
	}

	/** The value the point animates to from where it is now. */
	public PointValue setSecondPointValue(float targetX, float targetY) {
		originX = x;
		originY = y;
		diffX = targetX - originX;
		diffY = targetY - originY;
		return this;
	}

	/** Moves the point to (startX, startY) so the next animation runs from there to its second value. */
	public PointValue startPrepare(float startX, float startY) {
		if (isPhony) {
			return this;
		}
		float targetX = originX + diffX;
		float targetY = originY + diffY;
		x = startX;
		y = startY;
		return setSecondPointValue(targetX, targetY);
	}

	public PointValue setPhony(boolean isPhony) {
		this.isPhony = isPhony;
		return this;
	}

	public boolean isPhony() {
		return isPhony;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public PointValue setLabel(String label) {
		this.label = label.toCharArray();
		return this;
	}

	public char[] getLabelAsChars() {
		return label;
	}

	@Override
	public String toString() {
		return "PointValue [x=" + x + ", y=" + y + "]";
	}
}
