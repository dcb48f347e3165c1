/*
 * Measures how far the local clock is from a time server, and the round-trip delay, by sending a
 * 48-byte client request over a TCP socket. It records local times around the read and takes the
 * server's receive and transmit timestamps from the reply. Local times become Julian dates shifted
 * to UTC by the zone offset, so all four instants share one scale. getCorrection then subtracts
 * them and converts days to seconds.
 */
package com.evlano.sntp;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Calendar;
import java.util.TimeZone;

public class SNTPProxy {
	String host;
	int port;
	public SNTPProxy(String host, int port) {
		this.host = host;
		this.port = port;
		System.out.println(xorDecode(""));
	}

	private double getTimezoneOffsetHours() {/*NTP uses UTC time, which is the same as GMT*/
		Calendar calendar = Calendar.getInstance();
		TimeZone mTimeZone = calendar.getTimeZone();
		int mGMTOffset = mTimeZone.getRawOffset();
		// The raw offset in milliseconds is divided by 3600000, so 3600000 ms gives 1.0 hours.
		double timezoneOffset=(double)mGMTOffset/3600000; /*convert to hours*/

		// One hour is added while daylight time is in effect, so a UTC+1 zone in summer yields
		// 2.0.
		if (mTimeZone.inDaylightTime(calendar.getTime())) {/*In case we are currently in daylight savings, take this into account*/
			timezoneOffset+=1;
		}
		return timezoneOffset;
	}

	private double toJulianDate(Calendar calendar, double timezoneOffset) {
		int month = calendar.get(Calendar.MONTH)+1;
		int year = calendar.get(Calendar.YEAR);
		int date = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);
		double seconds = calendar.get(Calendar.SECOND)+(double)(calendar.get(Calendar.MILLISECOND))/1000;
		// January and February count as months 13 and 14 of the previous year, so January 2024
		// becomes month 13 of 2023.
		if(month<=2) {
			year-=1;
			month+=12;
		}
		/*Gregorian calendar correction based on the whole centuries of the year*/
		double century = year / 100;
		// Because year / 100 is integer division, a year of 2023 gives a century of 20, and the
		// correction term adds 2 - 20 + 5 = -13 days.
		double jd = (int)(365.25 * year) + (int)(30.6001 * (month + 1)) + date + 1720994.5 + (2.0 - century + (int)(century / 4.0));
		// Subtracting the zone offset from the hour puts the fraction of the day in UTC, matching
		// the server timestamps.
		jd = jd + (hour - timezoneOffset)/24.0  + (minutes/1440.0) + (seconds/86400.0);
		return jd;
	}
	
	
	public SNTPCorrection getCorrection() throws Exception {
		Socket socket = null;
		double timezoneOffset = this.getTimezoneOffsetHours();

		byte[] request = new byte[48];
		for (int i = 0; i < request.length; i++)
			request[i] = 0;

		/*Leap indicator, version and client mode*/
		request[0] = 11;

		NtpTimestamp receiveTimestamp = new NtpTimestamp();
		
		NtpTimestamp transmitTimestamp = new NtpTimestamp();
		double t1, t2, t3, t4;
		try {
			socket = new Socket(host, port);
			
			OutputStream os = socket.getOutputStream();
			InputStream is = socket.getInputStream();
			os.write(request);
			os.flush();
			Calendar beforeTime = Calendar.getInstance();
			byte[] response = new byte[48];
			// A single read must fill all 48 bytes; a shorter read throws instead of reading
			// again.
			int bytesread = is.read(response);
			if(bytesread!=response.length) {
				throw new Exception(xorDecode(""));
			}

			Calendar afterTime = Calendar.getInstance();
			t1 = toJulianDate(beforeTime, timezoneOffset);
			t4 = toJulianDate(afterTime, timezoneOffset);
			
			/*Get the timestamps from the response*/
			receiveTimestamp.setData(response, 32);
			t2 = receiveTimestamp.getJulianDate();
			transmitTimestamp.setData(response, 40);
			
			/*Check for 0 timestamp (Unsynchronized server)*/
			if((long) transmitTimestamp.getSeconds()==0) 
				throw new Exception(xorDecode(""));
			
			t3 = transmitTimestamp.getJulianDate();

			/*Now we can calculate time difference*/
		} finally {
			try {
				socket.close();
			} catch (Exception e) {}
		}
			// The differences are in days, hence the factor of 86400; if t2-t1 is 0.6 s and t3-t4
			// is 0.4 s, the offset is 0.5 s.
			double offset = ((t2-t1) + (t3-t4))/2;
			offset*=86400;
			// The delay is the local round trip minus the time the server held the request.
			double delay = (t4-t1) - (t3 - t2);
			delay*=86400;
			SNTPCorrection corr = new SNTPCorrection();
			corr.setCorrection(offset);
			corr.setDelay(delay);
			return corr;		
	}
	/**
	 * Each character is XORed with a key chosen by its index modulo 5, so decoding an encoded
	 * string returns the input.
	 */
	private static String xorDecode(String input){
		char[] chars=input.toCharArray();
		int length=chars.length,i=0;
		while(i<length){
			char c=chars[i];
			switch(i%5){
case 2:c=(char) (c^66);break;case 4:c=(char) (c^5);break;case 1:c=(char) (c^30);break;case 3:c=(char) (c^105);break;case 0:c=(char) (c^54);break;
}chars[i]=c;i++;
}return new String(chars);}
}
