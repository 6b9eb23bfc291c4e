package gdut;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** video_receive in a window, as the applet host shows it, playing JPEG/RTP sent to port 20000. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VideoTest
{
	Frame frame;
	JpegRtpSender camera;

	@After
	public void close()
	{
		camera.close();
		frame.dispose();
	}

	video_receive showReceiver()
	{
		video_receive applet = new video_receive();
		frame = new Frame("video_receive");
		frame.add(applet);
		frame.setSize(400, 300);
		applet.init();
		applet.start();
		frame.setVisible(true);
		return applet;
	}

	/** Waits until the middle of the receiver's picture has the colour, mostly of one channel. */
	static void assertShows(video_receive applet, Color color) throws Exception
	{
		Robot robot = new Robot();
		Color seen = null;
		for (int i = 0; i < 100; i++, Thread.sleep(100))
		{
			Component comp = applet.comp;
			if (comp == null || !comp.isShowing())
				continue;
			Point p = comp.getLocationOnScreen();
			seen = robot.getPixelColor(p.x + comp.getWidth() / 4, p.y + comp.getHeight() / 4);
			if (Math.abs(seen.getRed() - color.getRed()) < 60 && Math.abs(seen.getGreen() - color.getGreen()) < 60
				&& Math.abs(seen.getBlue() - color.getBlue()) < 60)
				return;
		}
		throw new AssertionError("shown: " + seen);
	}

	@Test
	public void a_receivePlaysTheGroupStreamAndItsButtonsStopAndRebuild() throws Exception
	{
		camera = new JpegRtpSender(Color.RED, "127.0.0.1", 20000);
		video_receive applet = showReceiver();
		assertShows(applet, Color.RED);

		applet.postEvent(new Event(applet.button1, Event.ACTION_EVENT, "停止"));
		assertNull(applet.player);
		applet.postEvent(new Event(applet.button2, Event.ACTION_EVENT, "启动"));
		assertNotNull(applet.player);
		assertShows(applet, Color.RED);
		applet.quit();
	}

	@Test
	public void b_next2RelaysTheSourceToTheGroup() throws Exception
	{
		camera = new JpegRtpSender(Color.BLUE, "127.0.0.1", 22224);
		new video_next2(20000);
		assertTrue(RtpProbe.flows(20000, RtpProbe.JPEG));
		assertShows(showReceiver(), Color.BLUE);
	}
}
