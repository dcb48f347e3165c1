package com.evlano.sntp;

// 64-bit NTP timestamp: unsigned 32-bit seconds since 1900-01-01 00:00 UTC,
// then the unsigned 32-bit binary fraction of a second
public class NtpTimestamp {
	/*Julian date of 1900-01-01 00:00 UTC, the NTP epoch*/
	static final double EPOCH_JULIAN_DATE = 2415020.5;

	double seconds;

	public void setData(byte[] data, int offset) {
		long whole = 0;
		long fraction = 0;
		for (int i = 0; i < 4; i++) {
			// & 0xFF stops a byte of 0x80 or more from sign-extending into the higher bits.
			whole = (whole << 8) | (data[offset + i] & 0xFF);
			fraction = (fraction << 8) | (data[offset + 4 + i] & 0xFF);
		}
		// A fraction of 0x80000000 over 2^32 adds 0.5 s.
		seconds = whole + fraction / 4294967296.0;
	}

	public double getSeconds() {
		return seconds;
	}

	public double getJulianDate() {
		return EPOCH_JULIAN_DATE + seconds / 86400.0;
	}
}
