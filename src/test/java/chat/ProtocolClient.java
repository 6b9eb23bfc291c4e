package chat;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/** A test client that speaks the server's protocol: writeUTF words, and each reply read whole. */
class ProtocolClient
{
	Socket s;
	DataInputStream in;
	DataOutputStream out;
	/** The types of the messages that await passed over. */
	List<String> skipped = new ArrayList<String>();

	ProtocolClient(int port) throws IOException
	{
		s = new Socket("127.0.0.1", port);
		s.setSoTimeout(15000);
		in = new DataInputStream(s.getInputStream());
		out = new DataOutputStream(s.getOutputStream());
	}

	/** Connects and logs in, then waits for a refresh reply so the server has taken the login. */
	static ProtocolClient login(int port, String name, String type) throws IOException
	{
		ProtocolClient c = new ProtocolClient(port);
		c.send("log", name, "127.0.0.1", type);
		c.send("refresh");
		c.await("refresh");
		return c;
	}

	void send(String... words) throws IOException
	{
		for (String w : words)
			out.writeUTF(w);
	}

	/**
	 * Reads messages until one of the given type and returns its parts as strings; a refresh is
	 * "refresh", then each room's name, members and "complete", then the client's own room.
	 */
	List<String> await(String type) throws IOException
	{
		while (true)
		{
			List<String> m = new ArrayList<String>();
			String t = in.readUTF();
			m.add(t);
			if (t.equals("id") || t.equals("userList") || t.equals("www"))
				m.add(in.readUTF());
			else if (t.equals("text"))
			{
				m.add(in.readUTF());
				m.add(in.readUTF());
			}
			else if (t.equals("draw"))
			{
				m.add("" + in.readInt());
				for (int i = 0; i < 4; i++)
					m.add("" + in.readShort());
			}
			else if (t.equals("refresh"))
			{
				for (String w = in.readUTF(); !w.equals("ok"); w = in.readUTF())
					m.add(w);
				m.add(in.readUTF());
			}
			if (t.equals(type))
				return m;
			skipped.add(t);
		}
	}

	/**
	 * Reads refreshes until one equal to the expected parts, earlier ones being still on the way.
	 * Members come in slot order, which the accepting threads decide, so each room's are sorted.
	 */
	void awaitRefresh(String... expected) throws IOException
	{
		while (!sortMembers(await("refresh")).equals(sortMembers(java.util.Arrays.asList(expected))))
			;
	}

	static List<String> sortMembers(List<String> refresh)
	{
		List<String> sorted = new ArrayList<String>(refresh);
		for (int room = 1, end; room < sorted.size() - 1; room = end + 1)
		{
			end = sorted.indexOf("complete");
			java.util.Collections.sort(sorted.subList(room + 1, end));
			sorted.set(end, "");
		}
		return sorted;
	}

	/** True when the server has closed this connection. */
	boolean closedByServer() throws IOException
	{
		try
		{
			while (true)
				in.readUTF();
		}
		catch (java.io.EOFException | java.net.SocketException e)
		{
			return true;
		}
	}

	void close() throws IOException
	{
		s.close();
	}
}
