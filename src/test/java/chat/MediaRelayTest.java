package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;

import javax.media.MediaLocator;

import org.junit.Test;

import gdut.JpegRtpSender;
import gdut.RtpProbe;
import gdut.audio_capture_lll;
import gdut.video_next;

/** A client's "initok" makes the server relay its slot's video and audio; its "quit" stops the video. */
public class MediaRelayTest
{
	@Test(timeout = 120000)
	public void initokRelaysTheSlotsStreamsAndQuitStopsTheVideo() throws Exception
	{
		int port = 14000;
		ChatServer server = new ChatServer(port);
		JpegRtpSender camera = null, lastCamera = null;
		try
		{
			ProtocolClient client = ProtocolClient.login(port, "v", "chat");
			client.send("join", "默认");
			int slot = Integer.parseInt(client.await("id").get(1));
			camera = new JpegRtpSender(Color.GREEN, "127.0.0.1", 20000 + 500 * slot);
			new audio_capture_lll(new MediaLocator("dsound://"), "127.0.0.1", "" + (50000 + 1600 * slot));
			client.send("initok");
			assertTrue(RtpProbe.flows(30000 + 1000 * slot, RtpProbe.JPEG));
			assertTrue(RtpProbe.flows(50010 + 10 * slot, RtpProbe.ULAW));

			// The last slot reads from a port of its own, leaving slot 0's destination to its listeners.
			lastCamera = new JpegRtpSender(Color.BLUE, "127.0.0.1", 20000 + 500 * 10);
			video_next last = new video_next(10);
			assertTrue(RtpProbe.flows(40000, RtpProbe.JPEG));
			RtpProbe.count(30000, RtpProbe.JPEG, 100);
			last.destroy();
			// A second relay from the slot's audio port finds it taken, and gives up instead of waiting.
			try
			{
				new audio_capture_lll(new MediaLocator("rtp://127.0.0.1:" + (50000 + 1600 * slot) + "/audio/255"), "127.0.0.1", "50999");
				fail("relay from a taken port");
			}
			catch (IllegalStateException e)
			{
			}

			client.send("quit");
			assertTrue(client.closedByServer());
			Thread.sleep(500);
			assertEquals(0, RtpProbe.count(30000 + 1000 * slot, RtpProbe.JPEG, 1500));
		}
		finally
		{
			if (camera != null)
				camera.close();
			if (lastCamera != null)
				lastCamera.close();
			server.quit();
			server.dispose();
		}
	}
}
