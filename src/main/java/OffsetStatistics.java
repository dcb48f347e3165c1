import java.text.NumberFormat;
import java.util.Vector;

class OffsetStatistics {
	// Clock offsets
	Vector offsets;

	// delays
	Vector delays;
	
	// Useful for formatting floating point numbers
	public static NumberFormat formatter = NumberFormat.getInstance();
	
	// Reference variance for computing weights of offsets in getMean and
	// getSigma: (0.2 sec)^2
	double referenceVariance = 0.2*0.2;
	
	public OffsetStatistics() {
		offsets = new Vector();
		delays = new Vector();
		formatter.setMaximumFractionDigits(3);
		formatter.setMinimumFractionDigits(3);
		formatter.setMinimumIntegerDigits(1);
	}
	
	public void addValue(double offset, double propagationDelay) {
		offsets.addElement(new Double(offset));
		// The client's clock resolves a millisecond: a shorter delay counts as one
		delays.addElement(new Double(Math.max(propagationDelay, 0.001)));
	}
	
	// Weighted mean of offset
	public double getMean() {
		if (offsets.size() <= 0)
			return 0.0;

		double mean = 0;
		double invariance = 0.0;
		
		for (int i=0; i<offsets.size(); i++) {
			// Weight offset by the inverse square of the delay
			double delay = ((Double)delays.elementAt(i)).doubleValue();
			double weight = referenceVariance/(delay*delay);
			mean += ((Double)offsets.elementAt(i)).doubleValue() * weight;
			invariance += weight;
		}
		
		return mean / invariance;
	}
	
	// Uncertainty of the weighted mean
	public double getSigma() {
		if (offsets.size() <= 0)
			return 0.0;

		double invariance = 0.0;
		
		for (int i=0; i<offsets.size(); i++) {
			// Weight by the inverse square of the delay
			double delay = ((Double)delays.elementAt(i)).doubleValue();
			invariance += referenceVariance/(delay*delay);
		}
		
		return Math.sqrt(referenceVariance/invariance);
	}
	
	public int getCount() {
		return offsets.size();
	}
	
	public static String format(double value) {
		return formatter.format(value);
	}
}
