package gdut;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/** Counts the RTP packets of one payload type that reach a port of 127.0.0.1 in a while. */
public class RtpProbe
{
	public static final int ULAW = 0;
	public static final int JPEG = 26;

	/** True once a second brings packets, tried for up to twenty seconds: a stream takes a while to start. */
	public static boolean flows(int port, int payloadType) throws Exception
	{
		for (int i = 0; i < 20; i++)
			if (count(port, payloadType, 1000) > 3)
				return true;
		return false;
	}

	public static int count(int port, int payloadType, long millis) throws Exception
	{
		int n = 0;
		try (DatagramSocket socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1")))
		{
			byte[] data = new byte[65536];
			long end = System.currentTimeMillis() + millis;
			for (long left = millis; left > 0; left = end - System.currentTimeMillis())
			{
				socket.setSoTimeout((int) left);
				DatagramPacket packet = new DatagramPacket(data, data.length);
				try
				{
					socket.receive(packet);
				}
				catch (SocketTimeoutException e)
				{
					break;
				}
				if (packet.getLength() > 12 && (data[0] & 0xc0) == 0x80 && (data[1] & 0x7f) == payloadType)
					n++;
			}
		}
		return n;
	}
}
