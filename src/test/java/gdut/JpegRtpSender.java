/*
 * Plays a test camera: the constructor paints one solid-colour 160x120 picture, encodes it once as
 * JPEG, and builds a realized JMF processor that reads from this object, which acts as both the
 * data source and its only stream. The processor turns the frames into JPEG/RTP for a data sink
 * aimed at the given address. A daemon thread calls the handler's transferData every 100 ms, which
 * makes the processor call read for the next frame. close ends that loop and releases the
 * processor and sink.
 */
package gdut;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.media.Buffer;
import javax.media.DataSink;
import javax.media.Format;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Processor;
import javax.media.ProcessorModel;
import javax.media.Time;
import javax.media.format.VideoFormat;
import javax.media.protocol.BufferTransferHandler;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;

/**
 * A test camera: sends a 160x120 picture of one colour as JPEG/RTP, ten frames a second, to
 * rtp://ip:port/video, as a client of the server does.
 */
public class JpegRtpSender extends PushBufferDataSource implements PushBufferStream, Runnable
{
	static final Dimension SIZE = new Dimension(160, 120);
	/**
	 * Declares 10 frames a second with no fixed maximum data length, matching the 100 ms push
	 * period in run.
	 */
	final VideoFormat format = new VideoFormat(VideoFormat.JPEG, SIZE, Format.NOT_SPECIFIED, Format.byteArray, 10f);
	final byte[] jpeg;
	/**
	 * Volatile because the processor sets it from its own thread, while the pusher thread reads
	 * it.
	 */
	volatile BufferTransferHandler handler;
	volatile boolean running = true;
	/**
	 * Only read touches this, so it counts the frames the processor has pulled, not loop turns.
	 */
	long frame;
	Processor processor;
	DataSink sink;

	public JpegRtpSender(Color color, String ip, int port) throws Exception
	{
		BufferedImage image = new BufferedImage(SIZE.width, SIZE.height, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, SIZE.width, SIZE.height);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", bytes);
		jpeg = bytes.toByteArray();
		// Blocks until the processor is realized; passing this makes JMF connect to the source and
		// hand over its transfer handler.
		processor = Manager.createRealizedProcessor(new ProcessorModel(this,
			new Format[] { new VideoFormat(VideoFormat.JPEG_RTP) }, new ContentDescriptor(ContentDescriptor.RAW_RTP)));
		sink = Manager.createDataSink(processor.getDataOutput(), new MediaLocator("rtp://" + ip + ":" + port + "/video"));
		sink.open();
		sink.start();
		processor.start();
		// A daemon thread, so a test that never reaches close can't keep the JVM alive.
		Thread pusher = new Thread(this, "test camera");
		pusher.setDaemon(true);
		pusher.start();
	}

	public void close()
	{
		// The pusher sees this flag after its current sleep, so at most one more transferData call
		// may follow.
		running = false;
		processor.close();
		sink.close();
	}

	public void run()
	{
		while (running)
		{
			// Until the processor has given a handler, turns pass without sending, so no frames
			// are lost before that.
			if (handler != null)
				handler.transferData(this);
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	public void read(Buffer buffer)
	{
		// Each buffer gets its own copy, so a later stage that keeps or changes the data can't
		// alter the shared picture.
		buffer.setData(jpeg.clone());
		buffer.setOffset(0);
		buffer.setLength(jpeg.length);
		buffer.setFormat(format);
		buffer.setSequenceNumber(frame);
		// Nanoseconds, 100 ms apart: frame 3 is stamped 300,000,000, and the counter moves on only
		// after both fields use it.
		buffer.setTimeStamp(frame++ * 100000000L);
		// Every frame is a whole JPEG, so each one is marked as a key frame.
		buffer.setFlags(Buffer.FLAG_KEY_FRAME);
	}

	public Format getFormat()
	{
		return format;
	}

	public void setTransferHandler(BufferTransferHandler handler)
	{
		this.handler = handler;
	}

	public boolean willReadBlock()
	{
		return false;
	}

	public PushBufferStream[] getStreams()
	{
		return new PushBufferStream[] { this };
	}

	public String getContentType()
	{
		return ContentDescriptor.RAW;
	}

	public ContentDescriptor getContentDescriptor()
	{
		return new ContentDescriptor(ContentDescriptor.RAW);
	}

	public long getContentLength()
	{
		return LENGTH_UNKNOWN;
	}

	public boolean endOfStream()
	{
		return false;
	}

	public void connect()
	{
	}

	public void disconnect()
	{
	}

	public void start()
	{
	}

	public void stop()
	{
	}

	public Time getDuration()
	{
		return DURATION_UNBOUNDED;
	}

	public Object[] getControls()
	{
		return new Object[0];
	}

	public Object getControl(String type)
	{
		return null;
	}
}
