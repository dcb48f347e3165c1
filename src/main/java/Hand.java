import java.awt.Color;
import java.awt.Graphics;

// Hand is the abstract superclass of all clock hand classes.
abstract class Hand
{
	// Arrays of integer clock hand points and points rotated around
	// "origin" at hand's center
    protected int[] xPoints;
    protected int[] yPoints;
    protected int[] rotatedX;
    protected int[] rotatedY;

	// Number of points in hand
    protected int pointCount;

	// Hand width at its widest point
	protected int thickness;
	
	// Incremented by PolygonHand.computePoints while checksumFlag is set
	public static int instanceCount = 0;

	// Construct an integer hand with specified, length,
	// and width
	public Hand(int x, int y, int length, int thickness, int count)
	{
		// Allocate array for hand points and rotated hand points
		xPoints =  new int[count];
		yPoints =  new int[count];
		rotatedX = new int[count];
		rotatedY = new int[count];

		// Compute hand points centered at (x, y)
		computePoints(x, y, length, thickness);

		// Number of points in hand
		pointCount = count;

		// Initialize thickness to widest size
		this.thickness = thickness;
	}

	// Compute hand points
	protected abstract void computePoints(int x, int y, 
										  int length, int thickness);

	// Draw the hand rotated by rotation (radians)
	public abstract void draw(Color color, double rotation, Graphics graphics);

	protected void rotate(double angle)
{
		// Rotate points of hands about their center
		for (int i = 0; i < pointCount; i++) {
			rotatedX[i] = (int) (( xPoints[0] - xPoints[i]) * Math.cos(angle) -
                           (yPoints[0] - yPoints[i]) * Math.sin(angle) +
                            xPoints[0]);

			rotatedY[i] = (int) (( xPoints[0] - xPoints[i]) * Math.sin(angle) +
                           (yPoints[0] - yPoints[i]) * Math.cos(angle) +
                            yPoints[0]);
		}
	}

	// Return hand thickness
	public int getThickness() {
		return thickness;
	}
}
