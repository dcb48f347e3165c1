package com.evlano.sntp;

// One SNTP sample: clock correction (offset) and round-trip delay, in seconds
public class SNTPCorrection {
	/**
	 * A new instance holds 0.0 for both until the setters run.
	 */
	double correction;
	double delay;

	public void setCorrection(double correction) {
		this.correction = correction;
	}

	public void setDelay(double delay) {
		this.delay = delay;
	}

	public double getCorrection() {
		return correction;
	}

	public double getDelay() {
		return delay;
	}
}
