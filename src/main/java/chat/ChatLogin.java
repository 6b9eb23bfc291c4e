/*
 * An applet client that connects to the server port on its own host, logs in under userName and
 * joins roomName. It then reads tagged server messages on a background thread until a read fails.
 * The volatile flags publish the login and room state to other threads. io_out serves as the lock
 * for every write, so the login and join blocks are never interleaved with writes from the
 * SendDrawData thread, which is fed through a pipe. destroy sends "quit" before it stops the
 * sender and closes the streams.
 */
package chat;

import java.applet.Applet;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;

public class ChatLogin extends Applet implements Runnable
{
	/**
	 * These flags are read across threads, so they are volatile. run clears logged and belongRoom
	 * in its finally block when the read loop ends.
	 */
	volatile boolean logged = false;
	volatile boolean belongRoom = false;
	volatile boolean paused  = false;
	volatile boolean roomDataValid  = false;
	URL url = null;
	int port = ChatServer.DEFAULT_PORT;
	Socket s = null;
	int x0 = 0;
	int y0 = 0;
	int x1 = 0;
	int y1 = 0;
	String userName = "test";
	String roomName = "默认";
	int roomID = 0;
	Rooms rooms = null;
	Thread thread = null;
	DataInputStream io_in = null;	
	DataOutputStream io_out = null;
	DataOutputStream piped_out = null;
	SendDrawData sender = null;
	int logo_x = 0;
	int logo_y = 0;
	int logo_width = 0;
	int logo_height = 0;

	public void start()
	{
		if (thread == null)
		{
			thread = new Thread(this);
			thread.start();
			
		}
	}

	public void stop()
	{
		if (thread != null)
		{
			thread.stop();
			thread = null;			
		}
	}

	public void destroy()
	{
		try
		{
		// The quit request goes out while the socket is still open, and the sender and the streams
		// are shut down only after that.
		commandCenter("ask_quit", new DataBag("none", "none", 0, 0, 0, 0, 0));
		if (sender != null)
		{
			sender.quit();
			sender = null;
		}
		socketClose();
		
		}
		catch (Exception e)
		{
			System.out.println(e);
		}	
	}
	
	/**
	 * Each stream is closed in its own try block, so a failure on one does not leave the later
	 * ones open. The pipe is flushed and closed first, which ends the input that SendDrawData
	 * reads.
	 */
	public void socketClose()
	{
		try 
		{
			piped_out.flush();
			piped_out.close();
			piped_out = null;
		}
		catch (Exception e)
		{
			System.out.println(e);
		}
		try {io_in.close(); io_in = null;} catch (Exception e)
		{}
		try {io_out.flush(); io_out.close(); io_out = null;} catch (Exception e)
		{}
		try {s.close(); s = null;} catch (Exception e)
		{}	
	}

	/**
	 * Only "ask_quit" is acted on, and any other command is ignored. An IOException while writing
	 * is turned into PleaseCloseSocketException.
	 */
	public void commandCenter(String command, DataBag data) throws PleaseCloseSocketException
	{
		try
		{
			if (command.equals("ask_quit"))
			{
				synchronized (io_out)
				{
					io_out.writeUTF("quit");
				}
			}
		}
		catch (IOException e)
		{
			throw new PleaseCloseSocketException();
		}
	}

	public void openSocket() throws IOException
	{
		// The connection goes to this machine's own address at port, not to the host the applet
		// came from.
		InetAddress addr = InetAddress.getLocalHost();
		String ip = addr.getHostAddress(); //获取本机ip
		s = new Socket(ip, port);
		io_in = new DataInputStream(s.getInputStream());
		io_out = new DataOutputStream(s.getOutputStream());
	}

	public void run()
	{
		try
		{
			openSocket();
			PipedInputStream piped_in = new PipedInputStream();
			piped_out = new DataOutputStream(new PipedOutputStream(piped_in));
			sender = new SendDrawData(new DataInputStream(piped_in), io_out);
			sender.start();
			// The four login strings are written as one block under the io_out lock, so a
			// concurrent draw write cannot split them.
			synchronized (io_out)
			{
				io_out.writeUTF("log");
				io_out.writeUTF(userName);
				io_out.writeUTF(InetAddress.getLocalHost().getHostAddress());
				io_out.writeUTF("chat");
			}
			logged = true;
			synchronized (io_out)
			{
				io_out.writeUTF("join");
				io_out.writeUTF(roomName);
			}
			belongRoom = true;
			// Every message starts with a UTF tag. Only the fields that belong to that tag are
			// read, and an unknown tag reads nothing more.
			while (true)
			{
				String message = io_in.readUTF();
				if (message.equals("id"))
				{
					io_in.readUTF();
				}
				else if (message.equals("refresh"))
				{
					// The refresh format is a room name, then its user names ended by "complete",
					// repeated until "ok", then the current room name. For example,
					// "A","u1","u2","complete","ok","A" gives room A with users u1 and u2. The
					// flag stays false while the new Rooms is built, and rooms is replaced as a
					// whole.
					roomDataValid = false;
					Rooms newRooms = new Rooms();
					String room = io_in.readUTF();
					while (!room.equals("ok"))
					{
						ArrayList<String> names = new ArrayList<String>();
						for (String name = io_in.readUTF(); !name.equals("complete"); name = io_in.readUTF())
							names.add(name);
						newRooms.add(room, names.toArray(new String[0]));
						room = io_in.readUTF();
					}
					roomName = io_in.readUTF();
					rooms = newRooms;
					roomDataValid = true;
				}
				else if (message.equals("text"))
				{
					String name = io_in.readUTF();
					System.out.println(name + ": " + io_in.readUTF());
				}
				else if (message.equals("www"))
				{
					System.out.println(io_in.readUTF());
				}
				else if (message.equals("draw"))
				{
					// The leading int is discarded, and four shorts are widened into x0, y0, x1
					// and y1.
					io_in.readInt();
					x0 = io_in.readShort();
					y0 = io_in.readShort();
					x1 = io_in.readShort();
					y1 = io_in.readShort();
				}
				else if (message.equals("userList"))
				{
					io_in.readUTF();
				}
			}
		}
		catch (IOException e)
		{
		}
		finally
		{
			logged = false;
			belongRoom = false;
		}
	}

	/**
	 * A one-shot query that opens a connection through openSocket, which reassigns s, io_in and
	 * io_out. It expects the "userList" tag followed by one comma-separated string, so "a,b"
	 * yields {"a","b"}. Any other tag leaves the result null.
	 */
	public String[] userList() throws IOException
	{
		String message = null;
		String userList[] = null;
		openSocket();
		try
		{
			io_out.writeUTF("userList");
			message = io_in.readUTF();
			String temp = null;
			if (message.equals("userList"))
			{
				temp = io_in.readUTF();
				userList = temp.split(",");
			}
		}
		finally
		{
			// The connection is closed whether or not the reply was read.
			try {s.close(); s = null;} catch (Exception e)
			{}
		}
		return userList;
	}
}
