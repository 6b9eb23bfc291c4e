package chat;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reads draw records from the client's pipe, a colour (int) and x0, y0, x1, y1 (shorts) each, and
 * sends each to the server as "draw" with those values. It writes while holding the output
 * stream, as ChatLogin.commandCenter does, so the two never interleave.
 */
class SendDrawData extends Thread
{
	DataInputStream piped_in = null;
	DataOutputStream io_out = null;
	volatile boolean running = true;

	SendDrawData(DataInputStream piped_in, DataOutputStream io_out)
	{
		this.piped_in = piped_in;
		this.io_out = io_out;
	}

	public void run()
	{
		try
		{
			while (running)
			{
				int color = piped_in.readInt();
				short x0 = piped_in.readShort();
				short y0 = piped_in.readShort();
				short x1 = piped_in.readShort();
				short y1 = piped_in.readShort();
				synchronized (io_out)
				{
					io_out.writeUTF("draw");
					io_out.writeInt(color);
					io_out.writeShort(x0);
					io_out.writeShort(y0);
					io_out.writeShort(x1);
					io_out.writeShort(y1);
				}
			}
		}
		catch (IOException e)
		{
		}
	}

	public void quit()
	{
		running = false;
		interrupt();
	}
}
