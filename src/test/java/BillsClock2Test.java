/*
 * Runs BillsClock2 in a Frame with a fake host that supplies parameters, empty transparent face
 * images and counting audio clips, then checks what it paints, when it chimes, how it reads
 * colours and what clock offset it takes from an SNTP server. made() and started() build the
 * clock; started() also waits for initialization and stops the worker thread, so later paint calls
 * come from the test alone. paint() renders offscreen and textPicture() draws the expected text,
 * so the two can be compared pixel by pixel. show() steers the displayed time through clockOffset
 * before painting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;

import com.evlano.sntp.SNTPProxyTest;

// The applet as its host runs it: in a Frame, init() then start()
public class BillsClock2Test {
	/**
	 * Size of the applet, of the face image the host returns and of every test picture; count()
	 * and textPicture() scan and fill the same bounds.
	 */
	static final int WIDTH = 200;
	static final int HEIGHT = 200;

	// An AudioClip that counts play()
	static class Clip implements AudioClip {
		/**
		 * Read by chimesOnTheHourAndHalfHour to see how often each sound was played.
		 */
		int plays = 0;
		public void play() { plays++; }
		public void loop() {}
		public void stop() {}
	}

	// The applet's host: parameters, code and document base, face image and clips
	static class Host implements AppletStub, AppletContext {
		Map<String, String> parameters = new HashMap<String, String>();
		URL codeBase;
		URL documentBase;

		/**
		 * Arguments alternate name, value; an odd count makes the last name index past the array.
		 * A null value, as the chime test passes for faceImage, is stored and read back as null.
		 */
		Host(String... namesAndValues) throws Exception {
			for (int i = 0; i < namesAndValues.length; i += 2)
				parameters.put(namesAndValues[i], namesAndValues[i + 1]);
			codeBase = new URL("http://127.0.0.1/clock/");
			// Code and document base are the same host; colorsTitleAndHosts replaces documentBase
			// to test a different host.
			documentBase = codeBase;
		}

		public boolean isActive() { return true; }
		public URL getDocumentBase() { return documentBase; }
		public URL getCodeBase() { return codeBase; }
		public String getParameter(String name) { return parameters.get(name); }
		public AppletContext getAppletContext() { return this; }
		public void appletResize(int width, int height) {}

		/**
		 * Each call returns a new Clip, so play counts are read from the clip objects the clock
		 * keeps.
		 */
		public AudioClip getAudioClip(URL url) { return new Clip(); }
		/**
		 * Fully transparent, so drawing it as the face leaves nothing visible.
		 */
		public Image getImage(URL url) { return new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB); }
		public Applet getApplet(String name) { return null; }
		public Enumeration<Applet> getApplets() { return null; }
		public void showDocument(URL url) {}
		public void showDocument(URL url, String target) {}
		public void showStatus(String status) {}
		public void setStream(String key, InputStream stream) {}
		public InputStream getStream(String key) { return null; }
		public Iterator<String> getStreamKeys() { return null; }
	}

	/**
	 * Creating a Frame needs a non-headless environment; addNotify makes the clock displayable
	 * before init, though the Frame is never shown. No thread is started here.
	 */
	static BillsClock2 made(Host host) {
		BillsClock2 clock = new BillsClock2();
		clock.setStub(host);
		Frame frame = new Frame();
		frame.add(clock);
		frame.addNotify();
		clock.setSize(WIDTH, HEIGHT);
		clock.init();
		return clock;
	}

	// Started, then stopped once initialized, so that only the test paints
	static BillsClock2 started(Host host) throws Exception {
		BillsClock2 clock = made(host);
		clock.start();
		// Polls every 10 ms until initialized is true; a clock that never initializes hangs the
		// test here.
		while (!clock.initialized)
			Thread.sleep(10);
		// Taken before stop() so the same thread object is joined whatever stop() does to the
		// field.
		Thread thread = clock.thread;
		clock.stop();
		thread.join();
		// Waits until events already queued, such as pending repaints, have been dispatched.
		EventQueue.invokeAndWait(() -> {});
		return clock;
	}

	static BufferedImage paint(BillsClock2 clock) {
		// Starts black and calls paint directly, so the pixel checks pass only if paint itself
		// covers every pixel.
		BufferedImage picture = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		clock.paint(picture.getGraphics());
		return picture;
	}

	// The background with a SansSerif text centred on x by its plain width, at baseline y
	static BufferedImage textPicture(Color background, Color color, String text, int style, int size, int x, int y) {
		BufferedImage picture = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = picture.getGraphics();
		graphics.setColor(background);
		graphics.fillRect(0, 0, WIDTH, HEIGHT);
		// Width is measured with the plain font even when drawing bold, so the bold title in
		// colorsTitleAndHosts is still centred by its plain width.
		int halfWidth = graphics.getFontMetrics(new Font("SansSerif", Font.PLAIN, size)).stringWidth(text) / 2;
		graphics.setFont(new Font("SansSerif", style, size));
		graphics.setColor(color);
		graphics.drawString(text, x - halfWidth, y);
		return picture;
	}

	// Counts the pixels of color farther than distance from the centre (100, 50)
	static int count(BufferedImage picture, Color color, double distance) {
		int count = 0;
		for (int x = 0; x < WIDTH; x++)
			for (int y = 0; y < HEIGHT; y++)
				if (picture.getRGB(x, y) == color.getRGB() && Math.hypot(x - 100, y - 50) > distance)
					count++;
		return count;
	}

	@Test
	public void drawsTheClockItsParametersDescribe() throws Exception {
		Color background = new Color(0xFFFFE0);
		Color[] hands = { new Color(0x0000FF), new Color(0x00A000), new Color(0xFF0000) };
		// Day name, month, day of month and 12-hour time with seconds and AM/PM; the zone must
		// match the timeZoneId parameter below.
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM d h:mm:ss a");
		format.setTimeZone(TimeZone.getTimeZone("Asia/Kathmandu"));

		for (int showSeconds = 0; showSeconds <= 1; showSeconds++) {
			// Colours come with and without '#', so both forms are read; showSeconds runs as "0"
			// then "1".
			BillsClock2 clock = started(new Host("backgroundColor", "#FFFFE0", "hourHandColor", "0000FF",
					"minuteHandColor", "00A000", "secondHandColor", "#FF0000", "timeZoneId", "Asia/Kathmandu",
					"showSeconds", "" + showSeconds, "centerX", "100", "centerY", "50", "fontSize", "14"));

			BufferedImage picture;
			long before, after;
			// Repaints until painting began and ended in the same wall-clock second, so the time
			// formatted from before matches the second drawn.
			do {
				before = System.currentTimeMillis();
				picture = paint(clock);
				after = System.currentTimeMillis();
			} while (before / 1000 != after / 1000);

			// Background and the date and time in that zone, but where a hand covers them
			BufferedImage text = textPicture(background, Color.black, format.format(new Date(before)), Font.PLAIN, 14, 100, 78);
			// Each pixel must match the expected text picture or be a hand colour; text in the
			// wrong place, colour or time fails here.
			for (int x = 0; x < WIDTH; x++)
				for (int y = 0; y < HEIGHT; y++) {
					int rgb = picture.getRGB(x, y);
					assertTrue(rgb == text.getRGB(x, y) || rgb == hands[0].getRGB()
							|| rgb == hands[1].getRGB() || rgb == hands[2].getRGB());
				}

			// Hour and minute hands; the second hand beyond the centre only when asked for
			assertTrue(count(picture, hands[0], 0) > 0);
			assertTrue(count(picture, hands[1], 0) > 0);
			// Red beyond radius 7 of the centre must appear exactly when showSeconds is 1; pixels
			// nearer the centre are left out.
			assertEquals(showSeconds == 1, count(picture, hands[2], 7) > 0);
		}
	}

	// Moves the shown time to minute, second 30, with clockOffset, and paints
	static void show(BillsClock2 clock, int minute) {
		// Offset makes the shown time minute:30 of the current hour in the clock's zone; at
		// 10:12:05 with minute 59 it is +47 min 25 s, with minute 0 it is -11 min 35 s.
		long now = System.currentTimeMillis();
		Calendar shown = Calendar.getInstance(TimeZone.getTimeZone(clock.timeZoneId));
		shown.setTimeInMillis(now);
		shown.set(Calendar.MINUTE, minute);
		shown.set(Calendar.SECOND, 30);
		clock.clockOffset = shown.getTimeInMillis() - now;
		paint(clock);
	}

	@Test
	public void chimesOnTheHourAndHalfHour() throws Exception {
		// With a face image and without one
		for (String faceImage : new String[] { "face.png", null }) {
			BillsClock2 clock = started(new Host("faceImage", faceImage, "hourSound", "hour.au", "halfHourSound", "half.au"));
			Clip hour = (Clip) clock.hourSound;
			Clip halfHour = (Clip) clock.halfHourSound;

			// Minute 59 then 0 twice: one hour chime is expected for the change, none for staying
			// at minute 0, and no half-hour chime.
			show(clock, 59);
			show(clock, 0);
			show(clock, 0);
			assertEquals(1, hour.plays);
			assertEquals(0, halfHour.plays);

			// Same pattern at the half hour; the hour count must stay at 1.
			show(clock, 29);
			show(clock, 30);
			show(clock, 30);
			assertEquals(1, hour.plays);
			assertEquals(1, halfHour.plays);
		}
	}

	@Test
	public void correctsTheClockBySntpAndLogsIt() throws Exception {
		// Four connections each answer with a server clock 30 s ahead; the port goes in the
		// sntpTimeout parameter.
		int port = SNTPProxyTest.serve(4, () -> SNTPProxyTest.serverPacket(30000, true));
		PrintStream console = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Captures the log printed to System.out; restored in finally even if starting fails.
		System.setOut(new PrintStream(log, true));
		BillsClock2 clock;
		try {
			clock = started(new Host("useSntp", "1", "sntpTimeout", "" + port));
		}
		finally {
			System.setOut(console);
		}

		// Offset in milliseconds, within 50 ms of the server's 30 s shift.
		assertEquals(30000.0, clock.clockOffset, 50.0);
		assertTrue(log.toString().contains("Samples used: 4"));
		assertTrue(log.toString().contains("(this computer is slow)"));
	}

	@Test
	public void colorsTitleAndHosts() throws Exception {
		// A colour with and without '#', and a malformed one
		BillsClock2 clock = made(new Host("backgroundColor", "#102030", "hourHandColor", "405060",
				"minuteHandColor", "12345", "textColor", "#00C000"));
		// Parsed with or without '#'; the five-digit value falls back to light gray.
		assertEquals(new Color(0x102030), clock.backgroundColor);
		assertEquals(new Color(0x405060), clock.hourHandColor);
		assertEquals(Color.lightGray, clock.minuteHandColor);

		// Before the clock is initialized: the title in textColor
		BufferedImage title = textPicture(new Color(0x102030), new Color(0x00C000), "Bill's Clock", Font.BOLD, 9, 100, 100);
		BufferedImage picture = paint(clock);
		for (int x = 0; x < WIDTH; x++)
			for (int y = 0; y < HEIGHT; y++)
				assertEquals(title.getRGB(x, y), picture.getRGB(x, y));

		// A document base on another host than the code base starts no thread
		Host elsewhere = new Host();
		elsewhere.documentBase = new URL("http://example.org/");
		clock = made(elsewhere);
		clock.start();
		// With the document base on another host, start() is expected to leave thread null.
		assertNull(clock.thread);
	}

	@Test
	public void keepsRunningWhenStartedAgainRightAfterAStop() throws Exception {
		BillsClock2 clock = made(new Host());
		clock.start();
		while (!clock.initialized)
			Thread.sleep(10);
		// stop() then start() with no wait between; the new thread must still be running half a
		// second later.
		clock.stop();
		clock.start();
		Thread.sleep(500);
		assertTrue(clock.thread.isAlive());
		clock.stop();
	}
}
