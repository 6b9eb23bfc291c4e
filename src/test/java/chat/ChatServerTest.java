/*
 * Starts a ChatServer on its own block of ports for each test and checks it from outside in three
 * ways: ProtocolClient connections on the first three ports, AWT events posted to its window and
 * dialogs, and direct calls on its RoomGroup. waitFor and awaitRefresh absorb the delay between a
 * request and the server's threads acting on it. pick and shownDialog let a modal dialog be opened
 * and answered without blocking the test thread.
 */
package chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Event;
import java.awt.Window;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ChatServerTest
{
	/**
	 * Each server binds four consecutive ports and one test starts a second server at port+5, so
	 * each test takes a block of 10 ports.
	 */
	static int nextPort = 12000;
	int port;
	ChatServer server;

	@Before
	public void startServer() throws Exception
	{
		port = nextPort;
		nextPort += 10;
		server = new ChatServer(port);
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

	List<String> choiceItems()
	{
		String[] items = new String[server.room_Choice.getItemCount()];
		for (int i = 0; i < items.length; i++)
			items[i] = server.room_Choice.getItem(i);
		return Arrays.asList(items);
	}

	/**
	 * Polls every 100 ms for at most 100 rounds, about ten seconds, then asserts once more, so a
	 * condition that never holds fails the test instead of hanging it.
	 */
	static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void startsWithItsWindowPortsAndDefaultRoom() throws Exception
	{
		assertEquals("视频会议系统服务器 V1.0", server.getTitle());
		assertTrue(server.isShowing());
		assertTrue(log().contains("server socket init successed"));
		assertTrue(log().contains("server started"));
		assertEquals(Arrays.asList("默认"), choiceItems());
		// new Socket throws if nothing listens, so each of the four ports must accept a
		// connection.
		for (int p = port; p < port + 4; p++)
			new Socket("127.0.0.1", p).close();
	}

	@Test
	public void newAndJoinRoomsRefreshEveryLoggedClient() throws Exception
	{
		ProtocolClient a = ProtocolClient.login(port, "a", "chat");
		ProtocolClient b = ProtocolClient.login(port, "b", "chat");
		a.send("new", "r1");
		// A refresh lists the default room with no members, r1 with a, each room ending in
		// complete, and then the receiver's own room: r1 for a and the default room for b.
		a.awaitRefresh("refresh", "默认", "complete", "r1", "a", "complete", "r1");
		b.awaitRefresh("refresh", "默认", "complete", "r1", "a", "complete", "默认");
		assertEquals(Arrays.asList("默认", "r1"), choiceItems());

		b.send("join", "r1");
		// The join is answered with id before the refresh that shows b in r1.
		assertEquals("id", b.await("id").get(0));
		b.awaitRefresh("refresh", "默认", "complete", "r1", "a", "b", "complete", "r1");
		a.awaitRefresh("refresh", "默认", "complete", "r1", "a", "b", "complete", "r1");

		// An unknown room joins nothing: b has left r1 and the connection goes on.
		b.send("join", "nowhere");
		b.awaitRefresh("refresh", "默认", "complete", "r1", "a", "complete", "r1");
		// A reply to a later request shows the failed join left the connection open.
		b.send("refresh");
		assertEquals("refresh", b.await("refresh").get(0));
	}

	@Test
	public void textAndDrawReachTheOtherUnpausedMembers() throws Exception
	{
		ProtocolClient a = ProtocolClient.login(port, "a", "chat");
		ProtocolClient b = ProtocolClient.login(port, "b", "chat");
		ProtocolClient c = ProtocolClient.login(port, "c", "chat");
		a.send("join", "默认");
		b.send("join", "默认");
		c.send("new", "other");
		// All three wait for the same room state before any text is sent, so no message races a
		// join that is still in flight.
		a.awaitRefresh("refresh", "默认", "a", "b", "complete", "other", "c", "complete", "默认");
		b.awaitRefresh("refresh", "默认", "a", "b", "complete", "other", "c", "complete", "默认");
		c.awaitRefresh("refresh", "默认", "a", "b", "complete", "other", "c", "complete", "other");
		a.send("text", "hello");
		assertEquals(Arrays.asList("text", "a", "hello"), b.await("text"));
		// After the word, the colour int and four shorts go out raw; -3 checks that a negative
		// coordinate is relayed unchanged.
		a.send("draw");
		a.out.writeInt(255);
		for (int v : new int[] { 1, 2, -3, 4 })
			a.out.writeShort(v);
		assertEquals(Arrays.asList("draw", "255", "1", "2", "-3", "4"), b.await("draw"));

		// Each step ends with a refresh, and waiting for its reply keeps the next step from
		// starting early.
		b.send("pause", "refresh");
		b.await("refresh");
		a.send("text", "unheard", "refresh");
		a.await("refresh");
		b.send("continue", "refresh");
		b.await("refresh");
		a.send("text", "heard");
		assertEquals(Arrays.asList("text", "a", "heard"), b.await("text"));

		// Neither the sender nor another room's member hears the room's text.
		c.send("refresh");
		c.await("refresh");
		a.send("refresh");
		a.await("refresh");
		// skipped holds every message type that await passed over, so a text or draw wrongly
		// delivered to a or c would show up here.
		assertFalse(a.skipped.contains("text") || c.skipped.contains("text") || c.skipped.contains("draw"));

		// A member whose connection fails does not cut the sender off.
		for (User u : server.users)
			if ("b".equals(u.name))
				u.s.shutdownOutput();
		// b's server-side socket can no longer send; the reply to userList shows a's handler went
		// on after the failed delivery.
		a.send("text", "to a broken member", "userList");
		a.await("userList");
	}

	@Test
	public void userListAndWwwReachLoggedClients() throws Exception
	{
		ProtocolClient a = ProtocolClient.login(port, "a", "chat");
		ProtocolClient w = ProtocolClient.login(port, "w", "webBrowser");
		a.send("userList");
		String list = a.await("userList").get(1);
		assertTrue(list, list.startsWith("读取数据中......,"));
		// Each entry follows a comma and is a digit, the name and the address.
		assertTrue(list, list.matches(".*,\\d a 127\\.0\\.0\\.1.*") && list.matches(".*,\\d w 127\\.0\\.0\\.1.*"));
		a.send("www", "http://127.0.0.1/");
		assertEquals(Arrays.asList("www", "http://127.0.0.1/"), w.await("www"));
		a.send("refresh");
		a.await("refresh");
		// The www went only to the webBrowser client, not back to the chat client that sent it.
		assertFalse(a.skipped.contains("www"));
	}

	@Test
	public void quitOrDropLeavesTheRoomAndFreesTheSlot() throws Exception
	{
		ProtocolClient a = ProtocolClient.login(port, "a", "chat");
		ProtocolClient b = ProtocolClient.login(port, "b", "chat");
		ProtocolClient c = ProtocolClient.login(port, "c", "chat");
		a.send("new", "r1");
		a.awaitRefresh("refresh", "默认", "complete", "r1", "a", "complete", "r1");
		b.send("join", "r1");
		c.send("join", "r1");
		a.awaitRefresh("refresh", "默认", "complete", "r1", "a", "b", "c", "complete", "r1");

		b.send("quit");
		// This reads until the server closes the connection; if the server never closes it, the
		// 15-second read timeout ends the wait with an exception that fails the test.
		assertTrue(b.closedByServer());
		a.awaitRefresh("refresh", "默认", "complete", "r1", "a", "c", "complete", "r1");
		// Closing without quit is the dropped-connection path, and it must empty the slot from r1
		// in the same way.
		c.close();
		a.awaitRefresh("refresh", "默认", "complete", "r1", "a", "complete", "r1");

		// Both freed slots take new clients, who can log in and talk.
		ProtocolClient d = ProtocolClient.login(port, "d", "chat");
		// The spaces around e match only the name field of an entry.
		ProtocolClient e = ProtocolClient.login(port, "e", "chat");
		d.send("join", "r1");
		assertEquals("id", d.await("id").get(0));
		e.send("userList");
		assertTrue(e.await("userList").get(1).contains(" e "));
	}

	@Test
	public void webBrowserAndVideoChannels() throws Exception
	{
		ProtocolClient chat = ProtocolClient.login(port, "c", "chat");
		ProtocolClient w1 = new ProtocolClient(port + 1);
		// The browser channel on port+1 logs in with the same words, and its userList reply shows
		// the login was taken.
		w1.send("log", "w1", "127.0.0.1", "webBrowser", "userList");
		w1.await("userList");
		ProtocolClient w2 = new ProtocolClient(port + 1);
		w2.send("log", "w2", "127.0.0.1", "webBrowser", "userList");
		String list = w2.await("userList").get(1);
		// The pattern allows exactly two browser entries, so the chat user on the first port does
		// not appear in this list.
		assertTrue(list, list.matches("读取数据中......(,\\d w\\d 127.0.0.1){2}"));
		// Both browsers get the www, including w2, which sent it right after its pause.
		w2.send("pause", "www", "http://127.0.0.1/x");
		assertEquals(Arrays.asList("www", "http://127.0.0.1/x"), w1.await("www"));
		assertEquals(Arrays.asList("www", "http://127.0.0.1/x"), w2.await("www"));
		chat.send("refresh");
		chat.await("refresh");
		assertFalse(chat.skipped.contains("www"));

		ProtocolClient[] v = new ProtocolClient[3];
		// Three connections on port+2 take three video slots; after bye and close, the freed slot
		// is taken by a new connection.
		for (int i = 0; i < 3; i++)
			v[i] = new ProtocolClient(port + 2);
		waitFor(() -> videoSlotsUsed() == 3);
		v[0].send("bye");
		v[0].close();
		waitFor(() -> videoSlotsUsed() == 2);
		v[0] = new ProtocolClient(port + 2);
		waitFor(() -> videoSlotsUsed() == 3);
	}

	int videoSlotsUsed()
	{
		int n = 0;
		for (User_Video u : server.users_Video)
			if (u.used)
				n++;
		return n;
	}

	/** Picks a menu item as AWT would, on a thread of its own since a modal dialog blocks it. */
	static void pick(java.awt.MenuItem item)
	{
		// Posted from another thread, because showing a modal dialog blocks the thread that posted
		// the event.
		new Thread(() -> item.postEvent(new Event(item, Event.ACTION_EVENT, item.getLabel()))).start();
	}

	Window shownDialog() throws InterruptedException
	{
		Window[] found = new Window[1];
		// Keeps the last showing window the server owns, which is the dialog just opened.
		waitFor(() -> {
			for (Window w : server.getOwnedWindows())
				if (w.isShowing())
					found[0] = w;
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void windowListsRoomMembersClearsAndShowsItsDialogs() throws Exception
	{
		ProtocolClient a = ProtocolClient.login(port, "a", "chat");
		a.send("join", "默认");
		a.await("refresh");
		server.room_Choice.select("默认");
		server.room_Choice.postEvent(new Event(server.room_Choice, Event.ACTION_EVENT, "默认"));
		assertEquals(Arrays.asList("a"), Arrays.asList(server.users_List.getItems()));

		// The clear button empties the log area completely.
		server.clean_Button.postEvent(new Event(server.clean_Button, Event.ACTION_EVENT, "清除"));
		assertEquals("", log());

		pick(server.menu3.getItem(0));
		AboutDialog aboutDialog = (AboutDialog) shownDialog();
		aboutDialog.okButton.postEvent(new Event(aboutDialog.okButton, Event.ACTION_EVENT, "OK"));
		waitFor(() -> !aboutDialog.isShowing());

		pick(server.menu1.getItem(1));
		QuitDialog quitDialog = (QuitDialog) shownDialog();
		assertEquals("退出", quitDialog.getTitle());
		quitDialog.noButton.postEvent(new Event(quitDialog.noButton, Event.ACTION_EVENT, "否"));
		waitFor(() -> !quitDialog.isShowing());
		assertTrue(server.isShowing());
	}

	@Test
	public void quitDialogYesClosesTheParentAsItsWindowWould() throws Exception
	{
		int[] destroyed = new int[1];
		java.awt.Frame parent = new java.awt.Frame()
		{
			public boolean handleEvent(Event e)
			{
				if (e.id == Event.WINDOW_DESTROY)
					destroyed[0]++;
				return true;
			}
		};
		QuitDialog dialog = new QuitDialog(parent, false);
		dialog.show();
		// postEvent runs handleEvent on the calling thread, so the count can be checked right
		// after.
		dialog.yesButton.postEvent(new Event(dialog.yesButton, Event.ACTION_EVENT, "是"));
		assertEquals(1, destroyed[0]);
		assertFalse(dialog.isShowing());
		parent.dispose();
	}

	@Test
	public void restartRebindsAndRebuildsTheRooms() throws Exception
	{
		ProtocolClient a = ProtocolClient.login(port, "a", "chat");
		a.send("new", "r1");
		a.await("refresh");
		// Restart closes the server socket, logs started again, drops the connected client and
		// resets the room choice to the default room alone.
		pick(server.menu1.getItem(0));
		waitFor(() -> log().contains("server socket closed") && log().lastIndexOf("server started") > log().indexOf("server socket closed"));
		assertTrue(a.closedByServer());
		assertEquals(Arrays.asList("默认"), choiceItems());
		ProtocolClient b = ProtocolClient.login(port, "b", "chat");
		b.send("new", "r2");
		b.awaitRefresh("refresh", "默认", "complete", "r2", "b", "complete", "r2");
	}

	@Test
	public void restartBindsAPortThatWasTakenAtStart() throws Exception
	{
		ChatServer second;
		// Holding port+6 makes the second server's socket setup fail; try-with-resources frees the
		// port before the restart is tried.
		try (java.net.ServerSocket taken = new java.net.ServerSocket(port + 6))
		{
			second = new ChatServer(port + 5);
		}
		try
		{
			assertTrue(second.message_TextArea.getText().contains("server socket init error"));
			second.Restart_Action(null);
			for (int p = port + 5; p < port + 9; p++)
				new Socket("127.0.0.1", p).close();
		}
		finally
		{
			second.quit();
			second.dispose();
		}
	}

	@Test
	public void roomsOpenUpToTheCountAndCloseWhenLeftEmpty() throws Exception
	{
		RoomGroup rooms = server.roomGroup;
		User[] users = server.users;
		// Names each user by slot, so the member lists below can be checked.
		for (User u : users)
			u.name = "u" + u.ID;
		// This server has three rooms, 0 to 2: a known name returns its number, and a fourth name
		// finds no free room.
		assertEquals(1, rooms.newRoom("b"));
		assertEquals(2, rooms.newRoom("c"));
		assertEquals(1, rooms.newRoom("b"));
		try
		{
			rooms.newRoom("d");
			fail("a fourth room");
		}
		catch (TooManyRoomsException e)
		{
		}
		assertEquals(Arrays.asList("默认", "b", "c"), choiceItems());

		rooms.join(1, users[2]);
		rooms.join(1, users[0]);
		// Members come in slot order, not join order: u0 is listed before u2 although u2 joined
		// first.
		assertArrayEquals(new String[] { "u0", "u2" }, rooms.getUsersName(1));
		// r1 stays active while u0 remains, and leaving it empty frees its name and its choice
		// entry.
		rooms.quit(1, users[2]);
		assertTrue(rooms.isActive(1));
		rooms.quit(1, users[0]);
		assertFalse(rooms.isActive(1));
		assertEquals(-1, rooms.getRoomID("b"));
		assertEquals(Arrays.asList("默认", "c"), choiceItems());
		// The lowest free number is taken again.
		assertEquals(1, rooms.newRoom("e"));

		// The default room stays open when left empty.
		rooms.join(0, users[1]);
		rooms.quit(0, users[1]);
		assertEquals("默认", rooms.getRoomName(0));
	}

	@Test
	public void unknownOrInactiveRoomsAreRefused() throws Exception
	{
		RoomGroup rooms = server.roomGroup;
		// -1 is below the range, 1 is in range but inactive, and 3 is past the three rooms.
		for (int roomID : new int[] { -1, 1, 3 })
		{
			try
			{
				rooms.join(roomID, server.users[0]);
				fail("join " + roomID);
			}
			catch (NoSuchRoomException e)
			{
			}
			try
			{
				rooms.quit(roomID, server.users[0]);
				fail("quit " + roomID);
			}
			catch (NoSuchRoomException e)
			{
			}
			try
			{
				rooms.getRoomName(roomID);
				fail("name " + roomID);
			}
			catch (NoSuchRoomException e)
			{
			}
		}
		assertEquals(-1, rooms.getRoomID("nowhere"));
	}
}
