package gdut;

import java.io.IOException;

import javax.media.ConfigureCompleteEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DataSink;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoProcessorException;
import javax.media.NotRealizedError;
import javax.media.Processor;
import javax.media.RealizeCompleteEvent;
import javax.media.control.FormatControl;
import javax.media.control.TrackControl;
import javax.media.format.VideoFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;

/**
 * The video counterpart of audio_capture_lll, without a window. It reads from the given locator,
 * re-encodes the video as JPEG for RTP and opens a data sink to ip:port. Sending begins with
 * start() and pauses with stop(). The constructor blocks until the sink is open, or throws
 * IllegalStateException when the processor fails.
 */
public class video_capture_lll implements ControllerListener
{
	Processor processor;
	DataSource ds = null;
	private DataSink d = null;
	private volatile boolean configured = false;
	private volatile boolean realized = false;

	public video_capture_lll(MediaLocator url, String ip, String port)
	{
		try
		{
			// url is the media source, not the destination. video_next passes an RTP locator here.
			processor = Manager.createProcessor(url);
			processor.addControllerListener(this);
		}
		catch (NoProcessorException e1)
		{
			e1.printStackTrace();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		// A processor that fails (its source port is taken, say) drops its target state, and the
		// caller gets the failure.
		processor.configure();
		while (!configured)
		{
			if (processor.getTargetState() < Processor.Configured)
				throw new IllegalStateException("processor not configured");
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
			}
		}
		processor.setContentDescriptor(new ContentDescriptor("raw"));
		TrackControl track[] = processor.getTrackControls();
		boolean encodingOk = false;

		// The first track that accepts JPEG for RTP is kept and all others are disabled, so at
		// most one video stream is sent.
		for (int i = 0; i < track.length; i++)
		{
			if (!encodingOk && track[i] instanceof FormatControl)
			{
				if (track[i].setFormat(new VideoFormat(VideoFormat.JPEG_RTP)) == null)
					track[i].setEnabled(false);
				else
					encodingOk = true;
			}
			else
				track[i].setEnabled(false);
		}
		processor.realize();
		while (!realized)
		{
			if (processor.getTargetState() < Processor.Realized)
				throw new IllegalStateException("processor not realized");
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
			}
		}
		try
		{
			ds = processor.getDataOutput();
		}
		catch (NotRealizedError e)
		{
			System.exit(-1);
		}
		try
		{
			String url1 = "rtp://" + ip + ":" + port + "/video/255";
			d = Manager.createDataSink(ds, new MediaLocator(url1));
			d.open();
		}
		catch (Exception e)
		{
			System.exit(-1);
		}
	}

	/**
	 * The sink starts first and the processor last, so its output has somewhere to go.
	 */
	public void start()
	{
		try
		{
			d.start();
			ds.start();
			processor.start();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public void stop()
	{
		try
		{
			processor.stop();
			ds.stop();
			d.stop();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Only sets the flags that the constructor polls.
	 */
	public void controllerUpdate(ControllerEvent evt)
	{
		if (evt instanceof RealizeCompleteEvent)
		{
			realized = true;
		}
		else if (evt instanceof ConfigureCompleteEvent)
		{
			configured = true;
		}
	}
}
