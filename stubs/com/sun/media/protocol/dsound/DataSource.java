/*
 * Stand-in for the DirectSound microphone that audio_capture opens as "dsound://" (a device this
 * machine lacks). JMF looks a protocol's source up as com.sun.media.protocol.<protocol>.DataSource,
 * so this class is found in its place. It pushes a steady 440 Hz tone, LINEAR 8000 Hz 16-bit mono,
 * in 20 ms buffers at the real-time rate.
 */
package com.sun.media.protocol.dsound;

import java.io.IOException;

import javax.media.Buffer;
import javax.media.Format;
import javax.media.Time;
import javax.media.format.AudioFormat;
import javax.media.protocol.BufferTransferHandler;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;

/**
 * Generates a sine tone instead of reading a microphone, pushing one buffer of SAMPLES samples
 * every 20 ms from its own thread, which stop() ends by clearing pusher. connect and disconnect do
 * nothing here, whereas a real capture source opens and releases its device.
 */
public class DataSource extends PushBufferDataSource implements PushBufferStream, Runnable
{
	static final int RATE = 8000;
	static final int SAMPLES = RATE / 50;
	final AudioFormat format = new AudioFormat(AudioFormat.LINEAR, RATE, 16, 1,
		AudioFormat.LITTLE_ENDIAN, AudioFormat.SIGNED);
	BufferTransferHandler handler;
	Thread pusher;
	long sample;

	public void connect()
	{
	}

	public void disconnect()
	{
	}

	public void start()
	{
		if (pusher == null)
		{
			pusher = new Thread(this, "dsound stand-in");
			pusher.setDaemon(true);
			pusher.start();
		}
	}

	public void stop()
	{
		pusher = null;
	}

	public void run()
	{
		long next = System.currentTimeMillis();
		while (pusher == Thread.currentThread())
		{
			BufferTransferHandler h = handler;
			if (h != null)
				h.transferData(this);
			next += 1000 / 50;
			try
			{
				Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	public synchronized void read(Buffer buffer) throws IOException
	{
		byte[] data = new byte[SAMPLES * 2];
		for (int i = 0; i < SAMPLES; i++, sample++)
		{
			int v = (int) (8000 * Math.sin(2 * Math.PI * 440 * sample / RATE));
			data[2 * i] = (byte) v;
			data[2 * i + 1] = (byte) (v >> 8);
		}
		buffer.setData(data);
		buffer.setOffset(0);
		buffer.setLength(data.length);
		buffer.setFormat(format);
		buffer.setTimeStamp((sample - SAMPLES) * 1000000000L / RATE);
		buffer.setSequenceNumber(sample / SAMPLES);
		buffer.setFlags(Buffer.FLAG_SYSTEM_TIME | Buffer.FLAG_LIVE_DATA);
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
