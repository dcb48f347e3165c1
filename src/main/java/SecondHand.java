import java.awt.Color;
import java.awt.Graphics;

// SecondHand stores the x and y coordinates of the second hand and draws the
// second hand rotated about its center by angle (radians)
class SecondHand extends Hand
{
	// Construct an integer clock hand with specified length and point count
	public SecondHand(int x, int y, int length, int count)
	{
		super(x, y, length, 0, count);
	}

	protected void computePoints(int x, int y, int length, int thickness) {
		// Initialize hand points centered at (x, y)
		xPoints[0] = x; yPoints[0] = y; 
		xPoints[1] = x; yPoints[1] = y - length / 5;
		xPoints[2] = x; yPoints[2] = y + length;
	}

	public void draw(Color color, double rotation, Graphics graphics)
	{
		rotate(rotation);
		graphics.setColor(color);
		graphics.drawLine(rotatedX[1], rotatedY[1], rotatedX[2], rotatedY[2]);
	}
}
