import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OffsetStatisticsTest {
	@Test
	public void weightedMeanAndSigma() {
		// No samples
		OffsetStatistics offsets = new OffsetStatistics();
		assertEquals(0.0, offsets.getMean(), 0.0);
		assertEquals(0.0, offsets.getSigma(), 0.0);

		// A delay of 0 counts as a millisecond; the shorter delay weighs more
		offsets.addValue(30.000, 0.0);
		offsets.addValue(30.002, 0.002);
		// Weights of 1/delay² are 1e6 and 2.5e5, so the mean is 30.0004.
		double mean = offsets.getMean();
		assertTrue(mean > 30.000 && mean < 30.001);
		// Sigma is 1/sqrt of the weight sum, 1.25e6.
		assertEquals(1 / Math.sqrt(1.25e6), offsets.getSigma(), 1e-9);
	}
}
