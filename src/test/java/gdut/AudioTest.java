package gdut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Event;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The microphone stand-in through audio_capture to port 50000, then audio_receive playing it: the
 * probe and the player both take port 50000, so the capture test runs first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AudioTest
{
	static audio_capture capture;

	@BeforeClass
	public static void startCapture()
	{
		capture = new audio_capture();
	}

	static void click(String label)
	{
		for (Component c : capture.getComponents())
			if (c instanceof Button && ((Button) c).getLabel().equals(label))
				capture.postEvent(new Event(c, Event.ACTION_EVENT, label));
	}

	@Test
	public void captureSendsUlawAndItsButtonsPauseAndResume() throws Exception
	{
		assertTrue(RtpProbe.flows(50000, RtpProbe.ULAW));
		click("暂停");
		Thread.sleep(500);
		assertEquals(0, RtpProbe.count(50000, RtpProbe.ULAW, 1500));
		click("启动");
		assertTrue(RtpProbe.flows(50000, RtpProbe.ULAW));
	}

	@Test
	public void receivePlaysTheToneIntoTheSpeaker() throws Exception
	{
		File speaker = new File("speaker.raw");
		speaker.delete();
		new audio_receive();
		Thread.sleep(3000);
		byte[] raw = Files.readAllBytes(speaker.toPath());
		ShortBuffer samples = ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
		assertTrue("samples: " + samples.remaining(), samples.remaining() > 8000);
		// A second of 8000 Hz samples crosses zero 880 times for the stand-in's 440 Hz tone.
		int start = samples.remaining() - 8000, crossings = 0;
		for (int i = start + 1; i < start + 8000; i++)
			if ((samples.get(i - 1) < 0) != (samples.get(i) < 0))
				crossings++;
		assertTrue("crossings: " + crossings, Math.abs(crossings - 880) < 20);

		// A second receiver finds port 50000 held by the first, and gives up instead of waiting.
		Thread second = new Thread(audio_receive::new);
		second.start();
		second.join(5000);
		assertFalse(second.isAlive());
	}
}
