/*
 * Tests video_receive shown in a Frame, and video_next2 relaying to the receiver's port 20000,
 * using JpegRtpSender as the camera. Tests run in name order (a, b, c), and each one leaves a
 * camera and a window that close releases. Pictures are checked on screen with a Robot, which
 * polls until the expected colour appears, because streams take seconds to start.
 */
package gdut;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Frame;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Robot;
import java.net.DatagramSocket;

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
		// Runs after each test, so the sender and window from one test don't linger into the next
		// one, which uses the same ports.
		camera.close();
		frame.dispose();
	}

	video_receive showReceiver()
	{
		video_receive applet = new video_receive();
		frame = new Frame("video_receive");
		frame.add(applet);
		frame.setSize(400, 300);
		// Calls init then start before the window is shown, in the same order as AppletHost.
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
		// 300 tries 100 ms apart give a stream about 30 seconds to appear before the test fails.
		for (int i = 0; i < 300; i++, Thread.sleep(100))
		{
			Component comp = applet.comp;
			if (comp == null)
				continue;
			Point p;
			try
			{
				// A restart on its own thread may take the component away meanwhile.
				p = comp.getLocationOnScreen();
			}
			catch (IllegalComponentStateException notShown)
			{
				continue;
			}
			// Samples the point a quarter of the way across and down the component, not its exact
			// centre.
			seen = robot.getPixelColor(p.x + comp.getWidth() / 4, p.y + comp.getHeight() / 4);
			// Each channel may differ by up to 59: against pure red (255,0,0), a seen colour of
			// (210,30,20) passes.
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

		// Posted twice in a row; the second post reaches a receiver whose player is already null,
		// and the test goes on only if that doesn't throw.
		applet.postEvent(new Event(applet.button1, Event.ACTION_EVENT, "停止"));
		assertNull(applet.player);
		applet.postEvent(new Event(applet.button1, Event.ACTION_EVENT, "停止"));
		camera.close();
		// A new colour proves that after 启动 the picture comes from the rebuilt player, not a frame
		// left over from the red stream.
		camera = new JpegRtpSender(Color.GREEN, "127.0.0.1", 20000);
		applet.postEvent(new Event(applet.button2, Event.ACTION_EVENT, "启动"));
		assertShows(applet, Color.GREEN);
		applet.quit();
	}

	/** 启动 after a setup that failed, and with no stream coming yet: the buttons stay live. */
	@Test(timeout = 60000)
	public void c_startAfterAFailedSetupWaitsForTheStream() throws Exception
	{
		video_receive applet;
		// Holding port 20000 while the receiver sets up makes that setup fail; the socket is
		// closed before the camera starts, so 启动 can bind afterwards.
		try (DatagramSocket taken = new DatagramSocket(20000))
		{
			applet = showReceiver();
		}
		assertNull(applet.comp);
		applet.postEvent(new Event(applet.button1, Event.ACTION_EVENT, "停止"));
		applet.postEvent(new Event(applet.button2, Event.ACTION_EVENT, "启动"));
		camera = new JpegRtpSender(Color.RED, "127.0.0.1", 20000);
		assertShows(applet, Color.RED);
		applet.quit();
	}

	@Test
	public void b_next2RelaysTheSourceToTheGroup() throws Exception
	{
		camera = new JpegRtpSender(Color.BLUE, "127.0.0.1", 22224);
		new video_next2(20000);
		// The camera sends to 22224, and the probe sees JPEG packets on 20000 only if the relay
		// forwards them; the probe frees the port on return, before the receiver binds it.
		assertTrue(RtpProbe.flows(20000, RtpProbe.JPEG));
		video_receive applet = showReceiver();
		assertShows(applet, Color.BLUE);
		applet.quit();
	}
}
