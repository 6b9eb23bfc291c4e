package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import javax.media.MediaLocator;

import org.junit.Test;

import gdut.JpegRtpSender;
import gdut.RtpProbe;
import gdut.audio_capture_lll;

/** A client's "initok" makes the server relay its slot's video and audio; its "quit" stops the video. */
public class MediaRelayTest
{
	@Test
	public void initokRelaysTheSlotsStreamsAndQuitStopsTheVideo() throws Exception
	{
		int port = 14000;
		ChatServer server = new ChatServer(port);
		JpegRtpSender camera = null;
		try
		{
			ProtocolClient client = ProtocolClient.login(port, "v", "chat");
			client.send("join", "默认");
			int slot = Integer.parseInt(client.await("id").get(1));
			camera = new JpegRtpSender(Color.GREEN, "127.0.0.1", 20000 + 1000 * slot);
			new audio_capture_lll(new MediaLocator("dsound://"), "127.0.0.1", "" + (50000 + 1600 * slot));
			client.send("initok");
			assertTrue(RtpProbe.flows(30000 + 1000 * slot, RtpProbe.JPEG));
			assertTrue(RtpProbe.flows(50010 + 10 * slot, RtpProbe.ULAW));

			client.send("quit");
			assertTrue(client.closedByServer());
			Thread.sleep(500);
			assertEquals(0, RtpProbe.count(30000 + 1000 * slot, RtpProbe.JPEG, 1500));
		}
		finally
		{
			if (camera != null)
				camera.close();
			server.quit();
			server.dispose();
		}
	}
}
