import java.awt.Color;
import java.awt.Graphics;

// PolygonHand stores the x and y coordinates of a polygon hand and draws it
// filled and rotated about its center by angle (radians)
class PolygonHand extends Hand
{
	// Construct an integer clock hand with specified, length, and width
	public PolygonHand(int x, int y, int length, int thickness, int count) {
		super(x, y, length, thickness, count);
	}

	// Six points: center, two shoulders, tip side points and tip
	protected void computePoints(int x, int y, int length, int thickness) {
		// Initialize hand points centered at (x, y)
		xPoints[0] = x; 
		yPoints[0] = y;
		
		xPoints[1] = xPoints[0] - thickness / 2;
		yPoints[1] = yPoints[0] + thickness / 2;

		xPoints[2] = xPoints[1]; 
		yPoints[2] = yPoints[0] + length - thickness;
		
		xPoints[3] = xPoints[0];
		yPoints[3] = yPoints[0] + length;

		xPoints[4] = xPoints[0] + thickness / 2;
		yPoints[4] = yPoints[2];
		
		xPoints[5] = xPoints[4];
		yPoints[5] = yPoints[1];

        if (checksumFlag) instanceCount++;
	}

	public void draw(Color color, double rotation, Graphics graphics) {
		rotate(rotation);
		graphics.setColor(color);
		graphics.fillPolygon(rotatedX, rotatedY, pointCount);
	}
	
	public static boolean checksumFlag = false;
}
