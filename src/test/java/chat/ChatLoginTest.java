/*
 * Runs a real ChatServer on a fresh port for each test and drives a ChatLogin applet against it,
 * with ProtocolClient as a second user. The tests cover login, the default room, text and draw in
 * both directions, the user list and the freeing of the slot when the host closes the applet.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ChatLoginTest
{
	/**
	 * Steps by 10, so no test reuses a port that an earlier test in this run bound.
	 */
	static int nextPort = 13000;
	int port;
	ChatServer server;
	ChatLogin login;

	@Before
	public void startServer() throws Exception
	{
		port = nextPort;
		nextPort += 10;
		server = new ChatServer(port);
		login = new ChatLogin();
		// Set before any call that connects, so the applet reaches this test's server.
		login.port = port;
	}

	@After
	public void stopServer()
	{
		server.quit();
		server.dispose();
	}

	String log()
	{
		return server.message_TextArea.getText();
	}

	/** Starts the applet as its host does and waits until the server has it in the default room. */
	void startLogin() throws Exception
	{
		login.start();
		ChatServerTest.waitFor(() -> login.belongRoom && log().contains("(test):join room(默认)"));
		// This second wait checks the server's own room table, so the test does not run ahead of
		// the membership update.
		ChatServerTest.waitFor(() -> Arrays.asList(server.roomGroup.getUsersName(0)).contains("test"));
	}

	@Test
	public void logsInJoinsTheDefaultRoomAndFollowsIt() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Incoming text is checked on System.out, which the finally block restores for the tests
		// that follow.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try
		{
			startLogin();
			assertTrue(log().contains("(test):logged chat"));
			// The room choice's action makes the server window fill users_List with that room's
			// members.
			server.room_Choice.postEvent(new java.awt.Event(server.room_Choice, java.awt.Event.ACTION_EVENT, "默认"));
			assertEquals(Arrays.asList("test"), Arrays.asList(server.users_List.getItems()));

			ProtocolClient b = ProtocolClient.login(port, "b", "chat");
			b.send("join", "默认");
			b.awaitRefresh("refresh", "默认", "test", "b", "complete", "默认");
			b.send("text", "hello", "www", "http://127.0.0.1/page");
			ChatServerTest.waitFor(() -> printed.toString().contains("b: hello"));
			ChatServerTest.waitFor(() -> login.roomDataValid && login.rooms.users.containsKey("默认")
				&& login.rooms.users.get("默认").length == 2);
			assertEquals("默认", login.roomName);

			// A draw message is the word followed by a raw int colour and four shorts, and the
			// applet keeps the points in x0 to y1.
			b.send("draw");
			b.out.writeInt(7);
			for (int v : new int[] { 10, 20, 30, 40 })
				b.out.writeShort(v);
			ChatServerTest.waitFor(() -> login.x0 == 10 && login.y0 == 20 && login.x1 == 30 && login.y1 == 40);
		}
		finally
		{
			System.setOut(out);
		}
	}

	@Test
	public void drawRecordsWrittenToThePipeReachTheRoom() throws Exception
	{
		ProtocolClient b = ProtocolClient.login(port, "b", "chat");
		b.send("join", "默认");
		startLogin();
		ChatServerTest.waitFor(() -> login.piped_out != null);
		// The pipe takes the record layout that SendDrawData reads, and -2 and 300 check that
		// negative values and values wider than a byte arrive intact.
		login.piped_out.writeInt(0xff00);
		for (int v : new int[] { 1, -2, 300, 4 })
			login.piped_out.writeShort(v);
		login.piped_out.flush();
		assertEquals(Arrays.asList("draw", "" + 0xff00, "1", "-2", "300", "4"), b.await("draw"));
	}

	@Test
	public void userListBeforeStartSplitsTheServersList() throws Exception
	{
		ProtocolClient b = ProtocolClient.login(port, "b", "chat");
		String[] list = login.userList();
		assertEquals(2, list.length);
		assertEquals("读取数据中......", list[0]);
		// The list comes back even before start: a header, then one entry per user made of a
		// digit, the name and the address.
		assertTrue(list[1], list[1].matches("\\d b 127.0.0.1"));
	}

	@Test
	public void closingTheHostQuitsAndFreesTheSlot() throws Exception
	{
		ProtocolClient b = ProtocolClient.login(port, "b", "chat");
		b.send("join", "默认");
		startLogin();
		b.awaitRefresh("refresh", "默认", "test", "b", "complete", "默认");
		login.stop();
		login.destroy();
		b.awaitRefresh("refresh", "默认", "b", "complete", "默认");
		assertTrue(log().contains("quited"));
		ChatServerTest.waitFor(() -> !login.logged);
		ProtocolClient c = ProtocolClient.login(port, "c", "chat");
		ProtocolClient d = ProtocolClient.login(port, "d", "chat");
		// The two fresh logins show the slot can be taken again, and the list no longer names the
		// closed applet's user.
		d.send("userList");
		assertFalse(d.await("userList").get(1).contains("test"));
	}
}
