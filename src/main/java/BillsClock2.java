import com.evlano.sntp.SNTPCorrection;
import com.evlano.sntp.SNTPProxy;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class BillsClock2 extends Applet implements Runnable {
	public static final String INFO = "";

	// Text
    String title = decryptString("mU\u007fb\\\\\u001cPb\u0014LW");

	// Constants
	static final double RADIANS_PER_TICK = 0.104719755; // seconds and minutes
	static final double RADIANS_PER_HOUR = 0.523598776;

	// Animation
	Thread thread;
	boolean stopped = false;

	// Display
	int width;
	int height;
	String timeZoneId;
	Color secondHandColor;
	Color minuteHandColor;
	Color hourHandColor;
	Color backgroundColor;
	Color textColor;
	Image faceImage;

	// Clock hands
	int centerX;
	int centerY;
	SecondHand secondHand;
	PolygonHand minuteHand;
	PolygonHand hourHand;

	double fractionalHour;
	int minute;
	int second;

	// Support for double buffering animation
	Image buffer;
	Graphics bufferGraphics;
	FontMetrics fontMetrics;
	boolean showSeconds;
	boolean showDate;
	boolean showTime;

	// Date and time
    SimpleDateFormat dateFormat = new SimpleDateFormat(decryptString("jyV.6bq3j"));
    SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm:ss a");
	int fontSize;
	String fontName;

	// Chimes
	boolean chimed = false;
	boolean printLog;
	AudioClip hourSound;
	AudioClip halfHourSound;

	// Clock offset from server
	GregorianCalendar calendar;
	int sntpPort;
	boolean useSntp;
	int sntpSampleCount;
	double clockOffset;

	// Applet initialized properly
	boolean initialized = false;

	public void init() {
		// Applet size
		width = getSize().width;
		height = getSize().height;

		// Read parameters
		centerX = AppletParams.getInt(this, decryptString("LY}z\u001e]d"), width / 2);
		centerY = AppletParams.getInt(this, decryptString("LY}z\u001e]e"), height / 2);

		// Colors as 6 digit hex: RRGGBB
		secondHandColor = parseColor(AppletParams.getString(this, decryptString("\\Ypa\u0015Ktr`\u001flS\u007fa\u0009"), decryptString("iz#>K\u001f")));
		minuteHandColor = parseColor(AppletParams.getString(this, decryptString("BU}{\u000fJtr`\u001flS\u007fa\u0009"), decryptString("\u001f\u000c#>K\u001f")));
		hourHandColor = parseColor(AppletParams.getString(this, decryptString("GSf|3NRwM\u0014CSa"), decryptString("\u001f\u000c#>K\u001f")));
		backgroundColor = parseColor(AppletParams.getString(this, decryptString("M]pe\u001c]Sf`\u001flS\u007fa\u0009"), decryptString("izUH=i")));
		textColor = parseColor(AppletParams.getString(this, decryptString("[Ykz8@P||"), decryptString("\u001f\u000c#>K\u001f")));
		title = AppletParams.getString(this, decryptString("[Ugb\u001e"), decryptString("mU\u007fb\\\\\u001cPb\u0014LW"));

		// Images and sounds
        String faceImageName = AppletParams.getString(this, decryptString("I]pk2B]tk"), null);
        String hourSoundName = AppletParams.getString(this, decryptString("GSf|(@I}j"), null);
        String halfHourSoundName = AppletParams.getString(this, decryptString("G]\u007fh3@Ia]\u0014ZRw"), null);

		// Hand sizes
		int hourHandLength = AppletParams.getInt(this, decryptString("GSf|3NRwB\u001eA[gf"), 25);
		int hourHandThickness = AppletParams.getInt(this, decryptString("GSf|3NRwZ\u0013F_x`\u001e\\O"), 8);
		int minuteHandLength = AppletParams.getInt(this, decryptString("BU}{\u000fJtr`\u001fcY}i\u000fG"), 40);
		int minuteHandThickness = AppletParams.getInt(this, decryptString("BU}{\u000fJtr`\u001f{Tzm\u0010AY`}"), 6);
		int secondHandLength = AppletParams.getInt(this, decryptString("\\Ypa\u0015Ktr`\u001fcY}i\u000fG"), 40);

		// Date and time display
		fontSize = AppletParams.getInt(this, decryptString("IS}z(FFv"), 9);
		fontName = AppletParams.getString(this, decryptString("IS}z5NQv"), decryptString("|]}}(JNzh"));

		// Shows second hand
		showSeconds = AppletParams.getBoole(this, decryptString("\\T|y(J_|`\u001f\\"), true);

		printLog = AppletParams.getBoole(this, decryptString("_Nz`\u000fcSt"), true);

		// SNTP clock correction
		useSntp = AppletParams.getBoole(this, decryptString("ZOv]\u0015[L"), false);
		sntpPort = AppletParams.getInt(this, decryptString("\\Rg~/FQva\u000e["), 1200);
		sntpSampleCount = AppletParams.getInt(this, decryptString("\\Rg~(NQcb\u001elSf`\u000f"), 4);
		sntpSampleCount = Math.max(2, sntpSampleCount);

		showDate = AppletParams.getBoole(this, decryptString("\\T|y?NHv"), true);
		showTime = AppletParams.getBoole(this, decryptString("\\T|y/FQv"), true);

		// See TimeZone doc. for available IDs.
		// Examples: "EST", "GMT+10:00", "America/New_York", etc.
		// If timeZoneId is null, use the default returned by getDefault.
		timeZoneId = AppletParams.getString(this, decryptString("[U~k!@RvG\u001f"), null);
		if (timeZoneId == null) {
			timeZoneId = TimeZone.getDefault().getID();
		}

		try{
			if (faceImageName != null) {
				faceImage = getImage(new URL(getCodeBase(), faceImageName));
			}

			if (hourSoundName != null)  {
				hourSound = getAudioClip(new URL(getCodeBase(), hourSoundName));
			}

			if (halfHourSoundName != null) {
				halfHourSound = getAudioClip(new URL(getCodeBase(), halfHourSoundName));
            }

			// Wait for background image to load
			MediaTracker tracker = new MediaTracker(this);
			tracker.addImage(faceImage,0);
			tracker.waitForAll();
		}
		catch (Exception ex) {
            System.out.println(BillsClock2.decryptString("l]}`\u0014[\u001c\u007fa\u001aK\u001cuo\u0018J\u001czc\u001aHY3a\u0009\u000fO|{\u0015KO)"));
            System.out.println(ex.getMessage());
			faceImage = null;
		}

		// Initialize previous values
		fractionalHour = -1.0;
		minute = -1;
		second = -1;

		// Create hand objects
		secondHand = new SecondHand(centerX, centerY, secondHandLength, 3);

		minuteHand = new PolygonHand(centerX, centerY, minuteHandLength,
									 minuteHandThickness, 6);

		hourHand = new PolygonHand(centerX, centerY, hourHandLength,
								   hourHandThickness, 6);

		// Stop sounds until they are played
		if (hourSound != null)
			hourSound.stop();

		if (halfHourSound != null)
			halfHourSound.stop();

		if (Hand.instanceCount != 0)
			PolygonHand.checksumFlag = !PolygonHand.checksumFlag;
	}

	public void start() {
		// Avoid security violations
		String docBase = getDocumentBase().getHost();
		String codeBase = getCodeBase().getHost();

		if (!docBase.equals(codeBase)) {
			System.out.println(BillsClock2.decryptString("kSp{\u0016JRg.\u001aAX3m\u0014KY3l\u001a\\Y3f\u0014\\H`.\u001fFZuk\u0009\u0015\u001cpb\u0014LW3`\u0014[\u001c`z\u001a]Hvj"));
			return;
		}

		// Restart animation thread
		stopped = false;
		if (thread == null) {
			// Create a calendar representing the "now" at the new location.
			TimeZone zone = TimeZone.getTimeZone(timeZoneId);
			calendar = new GregorianCalendar(zone);

			// Use calendar when drawing date & time.
			dateFormat.setCalendar(calendar);
			timeFormat.setCalendar(calendar);

			initialized = false;
			thread = new Thread(this);
			thread.start();
		}
	}

	public void stop() {
		stopped = true;
	}

	private void drawClock(Graphics graphics)
    {
		// Update time
		// Use GregorianCalendar class to get current date & time
		Date currentDate = new Date();

		// Adjust time by SNTP offset, if requested
		currentDate.setTime(currentDate.getTime() + (long)clockOffset);

		calendar.setTime(currentDate);

		// Show date and/or time if either is desired
		String dateTimeString = null;
		if (showDate && showTime) {
			dateTimeString =
					dateFormat.format(calendar.getTime()) +
					" " +
					timeFormat.format(calendar.getTime());
		}
		else if (showDate && !showTime) {
			dateTimeString = dateFormat.format(calendar.getTime());
		}
		else if (!showDate && showTime) {
			dateTimeString = timeFormat.format(calendar.getTime());
		}

		if (dateTimeString != null ) {
            int width = fontMetrics.stringWidth(dateTimeString) / 2;
			graphics.setColor(Color.black);
			graphics.drawString(dateTimeString,
						centerX - width,
						centerY + 2 * fontSize);
		}

		// Draw minute hand
		minute = calendar.get(Calendar.MINUTE);
		minuteHand.draw(minuteHandColor, minute * RADIANS_PER_TICK, graphics);

		// Draw hour hand
		fractionalHour = calendar.get(Calendar.HOUR) + minute / 60.0;
		hourHand.draw(hourHandColor, fractionalHour * RADIANS_PER_HOUR, 
					graphics);

		// Overwrite center of hands
		int radius = minuteHand.getThickness();
		graphics.setColor(secondHandColor);
		graphics.fillOval(centerX-radius, centerY-radius, radius*2, radius*2);

		// Draw second hand
		second = calendar.get(Calendar.SECOND);
		double angle = second * RADIANS_PER_TICK;
		if (showSeconds) {
			secondHand.draw(secondHandColor, angle, graphics);
		}

		// If hour or half hour is about to occur, set chimed
		if (hourSound != null) {
			if (!chimed && (minute == 59))
				chimed = true;
		}

		if (halfHourSound != null) {
			if (!chimed && (minute == 29))
				chimed = true;
		}

		// If hour or half hour has occurred and chimes have been set,
		// play sound
		if (hourSound != null) {
			if ((chimed && (minute == 0))) {
				hourSound.play();
				chimed = false;
			}
		}

		if (halfHourSound != null) {
			if ((chimed && (minute == 30))) {
				halfHourSound.play();
				chimed = false;
			}
		}
	}

	private Color parseColor(String colorString)
    {
		if (colorString.startsWith("#")) {
			colorString = colorString.substring(1);
		}

		if (colorString.length() == 6) {
			int red = Integer.valueOf(colorString.substring(0,2),16).intValue();
			int green = Integer.valueOf(colorString.substring(2,4),16).intValue();
			int blue = Integer.valueOf(colorString.substring(4,6),16).intValue();
			return new Color(red,green,blue);
		}
		else {
			return Color.lightGray;
		}
	}

	public void run()
    {
    	// Output various debug information
		StringBuffer log  = new StringBuffer();
		log.append(BillsClock2.decryptString("mU\u007fb\\\\\u001cPb\u0014LW3b\u0014H"));
		log.append(BillsClock2.decryptString("%\u0011>#V\u0002\u0011>#V\u0002\u0011>#V\u0002\u0011"));
		log.append(BillsClock2.decryptString("%}c~\u0017JH3z\u0012BY3t\u0014AY).")+ timeZoneId +BillsClock2.decryptString("%"));
		log.append(BillsClock2.decryptString("kYuo\u000eCH3z\u0012BY3t\u0014AY).")+ TimeZone.getDefault().getID());
		log.append(BillsClock2.decryptString("%"));
		log.append(BillsClock2.decryptString("|rG^[LP|m\u0010\u000f_||\u0009J_gg\u0014A\u0006"));

		do {
			if (!useSntp) {
				// No server time look up
				log.append(BillsClock2.decryptString("\u000fR|z[]Yb{\u001e\\Hvj"));
				log.append(BillsClock2.decryptString("%\u007f\u007fa\u0018D\u001c`f\u0014XO3z\u0013FO3m\u0014BLfz\u001e]\u001b`.\u000fFQv"));
				break;
			}

			// SNTP time server
			int sampleCount = 0;
			int errorCount = 0;

			OffsetStatistics offsets = new OffsetStatistics();

			// Get server time offset
			SNTPProxy proxy = new SNTPProxy(getCodeBase().getHost(), sntpPort);

			while (sampleCount < sntpSampleCount) {
				try {
					SNTPCorrection correction = proxy.getCorrection();
					offsets.addValue(correction.getCorrection(), correction.getDelay());

					// Insert into log
					log.append(BillsClock2.decryptString("%orc\u000bCY3a\u001dIOvz[\u0007OvmR\u0015\u001c") +
							OffsetStatistics.format(correction.getCorrection()) +
							BillsClock2.decryptString("\u0003\u001cwk\u0017NE3&\u0008J_:4[") + OffsetStatistics.format(correction.getDelay()) );

					// Clear out error count
					errorCount = 0;
				}
				catch (Exception ex) {
					// Allow up to 2 consecutive errors
					errorCount++;

					if (errorCount > 2) {
						break;
					}
				}
				sampleCount++;
			}

			// Make sure at least 2 measurements were accepted
			if (offsets.getCount() < 2) {
				// NOTE: we are still using no clock correction
				log.append(BillsClock2.decryptString("%zvy\u001e]\u001cgf\u001aA\u001c!.(ahC.\u0008NQcb\u001e\\\u001cpo\u0016J\u001cqo\u0018D"));
				log.append(BillsClock2.decryptString("\u000fZaa\u0016\u000fH{k[_N|v\u0002\u000fS}.\u000fGY3o\u000b_Pvz\\\\\u001c{a\u0008["));
				log.append(BillsClock2.decryptString("%"));
				log.append(BillsClock2.decryptString("lP|m\u0010\u000f_||\u0009J_gg\u0014A\u00063`\u0014AY"));
				log.append(BillsClock2.decryptString("%\u007f\u007fa\u0018D\u001c`f\u0014XO3z\u0013FO3m\u0014BLfz\u001e]\u001b`.\u000fFQv"));
				log.append(BillsClock2.decryptString("%"));
				break;
			}

			// Compute corrected offset statistics
			clockOffset = offsets.getMean();
			double dispersion = offsets.getSigma();
			log.append(BillsClock2.decryptString("%orc\u000bCY`.\u000e\\Yw4[") + offsets.getCount());
			String offsetString = BillsClock2.decryptString("lP|m\u0010\u000fSuh\u0008JH).") +
					OffsetStatistics.format(Math.abs(clockOffset)) + BillsClock2.decryptString("\u000fOvm");
			offsetString += clockOffset > 0.0 ? BillsClock2.decryptString("\u000f\u0014gf\u0012\\\u001cpa\u0016_Igk\u0009\u000fU`.\u0008CSd'") : BillsClock2.decryptString("\u000f\u0014gf\u0012\\\u001cpa\u0016_Igk\u0009\u000fU`.\u001dNOg'");
			offsetString += BillsClock2.decryptString("\u0003\u001cf`\u0018JNgo\u0012AHj4[") +
					OffsetStatistics.format(dispersion) + BillsClock2.decryptString("\u000fOvm");
			log.append("\n"+offsetString);

			// Convert offset from seconds to milliseconds
			clockOffset *= 1000.0;
		}
		while (false);
		
		if (printLog)
			System.out.println(log);

		// The first clock draw needs to get clock offset before drawing clock
		initialized = true;

		while (!stopped) {
			repaint();
			try {
				Thread.yield();
				Thread.sleep(125);
			}
			catch (InterruptedException ex) {
				break;
			}
		}

		thread = null;
	}

	public void paint(Graphics graphics)
    {
        try {
			if (buffer == null) {
				// Create double buffer
				buffer = createImage(width, height);
				bufferGraphics = buffer.getGraphics();

				// Set graphics properties so they don't have to be set each time
				bufferGraphics.setFont(new Font(fontName, Font.PLAIN, fontSize));
				fontMetrics = bufferGraphics.getFontMetrics();
			}

			// Applet not initialized?
			if (!initialized) {
				bufferGraphics.setColor(backgroundColor);
				bufferGraphics.fillRect(0, 0, width, height);
				bufferGraphics.setColor(textColor);
				bufferGraphics.setFont(new Font(fontName, Font.BOLD, fontSize));
				int titleWidth2 = fontMetrics.stringWidth(title) / 2;
				bufferGraphics.drawString(title, width / 2 - titleWidth2, height / 2);
				bufferGraphics.setFont(new Font(fontName, Font.PLAIN, fontSize));

				graphics.drawImage(buffer, 0, 0, this);
				return;
			}

			// Erase the hand background
			bufferGraphics.setColor(backgroundColor);
			bufferGraphics.fillRect(0, 0, width, height);
			bufferGraphics.drawImage(faceImage, 0, 0, width, height, this);

			// Draw the hands
			drawClock(bufferGraphics);

			// Copy buffer to display
			graphics.drawImage(buffer, 0, 0, this);
		}
		catch (NullPointerException ex) {
			// Skip this frame
		}
	}

	public synchronized void update(Graphics graphics) {
		paint(graphics);
	}

    private static String decryptString(String s) {
        char[] c = s.toCharArray();
        int x = 0;
        // XOR each character with a repeating five-value key
        do {
            int key;
            switch (x % 5) {
                case 0:
                    key = 0x2F;
                    break;
                case 1:
                    key = 0x3C;
                    break;
                case 2:
                    key = 0x13;
                    break;
                case 3:
                    key = 0x0E;
                    break;
                default:
                    key = 0x7B;
                    break;
            }
            c[x] = (char)(c[x] ^ key);
            x++;
        } while (x < c.length);
        return new String(c);
    }

}
