/*
 * An AWT frame that hosts the server. The constructor builds the widgets and menus and then calls
 * initServer. initServer allocates DEFAULT_USERCOUNT slots of three handler kinds, binds four
 * server sockets on consecutive ports, shows the window and starts every handler thread. Window,
 * widget and menu events reach handleEvent and action. A restart runs quit, waits for the handlers
 * and calls initServer again on the same port.
 */
package chat;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.io.IOException;
import java.net.ServerSocket;

public class ChatServer extends Frame
{
	/**
	 * This is the number of slots for each handler kind, which fixes how many users can be served
	 * at once.
	 */
	static final int DEFAULT_USERCOUNT = 3;
	/**
	 * ss through ss3 bind this port and the next three, so 10000 to 10003 by default.
	 */
	static final int DEFAULT_PORT = 10000;
	static final String ICON_FILE = "icon.gif";
	int num_Line = 0;
	User[] users = null;
	User_webBrowser[] users_webBrowser = null;
	User_Video[] users_Video = null;
	User_Audio[] users_Audio = null;
	ServerSocket ss = null;
	ServerSocket ss1 = null;
	ServerSocket ss2 = null;
	ServerSocket ss3 = null;
	RoomGroup roomGroup = null;
	int port = DEFAULT_PORT;
	Image icon = null;
	String IP = null;

	/**
	 * This method needs room_Choice and message_TextArea to exist already, which is why the
	 * constructor calls it last. A failed bind is only logged, and the handlers are still created
	 * and started.
	 */
	void initServer(int port) throws IOException
	{
		users = new User[DEFAULT_USERCOUNT];
		users_webBrowser = new User_webBrowser[DEFAULT_USERCOUNT];
		users_Video = new User_Video[DEFAULT_USERCOUNT];
		roomGroup = new RoomGroup(DEFAULT_USERCOUNT, room_Choice, this);
		try
		{
			// Each server socket queues at most 5 pending connections.
			ss = new ServerSocket(port, 5);
			ss1 = new ServerSocket(port + 1, 5);
			ss2 = new ServerSocket(port + 2, 5);
			ss3 = new ServerSocket(port + 3, 5);
			message_TextArea.appendText("\nserver socket init successed");
		}
		catch (Exception e)
		{
			System.out.println(e);
			message_TextArea.appendText("\nserver socket init error" + e);
		}
		for (int i = 0; i < users.length; i++)
		{
			users[i] = new User(this, i);
			users_webBrowser[i] = new User_webBrowser(this, i);
			users_Video[i] = new User_Video(this, i);
		}
		roomGroup.setUsers(users);
		
		show();
		go();
		message_TextArea.appendText("\nserver started");
	}

	ChatServer(int port) throws IOException
	{	
		icon = getToolkit().getImage(ICON_FILE);
		// The tracker blocks until the icon has loaded before it is set. If the wait is
		// interrupted, the error is printed and construction goes on.
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(icon, 0);
		try
		{
			tracker.waitForAll();
		}
		catch (Exception e)
		{
			System.out.println(e);
		}

		setLayout(null);
		// The peer is created so that insets() gives real border sizes for the layout below.
		addNotify();
		resize(insets().left + insets().right + 544, insets().top + insets().bottom + 355);
		setTitle("视频会议系统服务器 V1.0");
		setIconImage(icon);

		setBackground(new Color(14542583));
		message_TextArea = new TextArea();
		message_TextArea.reshape(insets().left + 12, insets().top + 36, 396, 240);
		add(message_TextArea);
		users_List = new List(5, false);
		add(users_List);
		users_List.reshape(insets().left + 432, insets().top + 144, 76, 110);
		room_Choice = new Choice();
		add(room_Choice);
		room_Choice.reshape(insets().left + 420, insets().top + 60, 100, 1);
		message_Label = new Label("服务器消息");
		message_Label.reshape(insets().left + 36, insets().top + 12, 100, 24);
		add(message_Label);
		room_Label = new Label("会议室");
		room_Label.reshape(insets().left + 420, insets().top + 14, 100, 24);
		add(room_Label);
		userList_Label = new Label("用户列表");
		userList_Label.reshape(insets().left + 420, insets().top + 108, 100, 28);
		add(userList_Label);
		clean_Button = new Button("清除");
		clean_Button.reshape(insets().left + 180, insets().top + 12, 60, 24);
		add(clean_Button);
		mainMenuBar = new MenuBar();
		menu1 = new Menu("文件");
		menu1.add("重启");
		menu1.add("退出");
		mainMenuBar.add(menu1);
		menu3 = new Menu("帮助");
		mainMenuBar.setHelpMenu(menu3);
		menu3.add("关于");
		mainMenuBar.add(menu3);
		setMenuBar(mainMenuBar);
		this.port = port;
		initServer(port);
	}

	ChatServer() throws IOException
	{
		this(DEFAULT_PORT);
	}

	Label message_Label;
	List users_List;
	Label room_Label;
	Choice room_Choice;
	Label userList_Label;
	TextArea message_TextArea;
	MenuBar mainMenuBar;
	Menu menu1;
	Menu menu3;
	Button clean_Button;

	void cleanButton_Clicked(Event event)
	{
		message_TextArea.setText("");
	}

	void About_Action(Event event)
	{
		new AboutDialog(this, true).show();
	}

	void Exit_Action(Event event)
	{
		new QuitDialog(this, true).show();
	}

	void Restart_Action(Event e)
	{
		try
		{
			quit();
			// A closed server socket frees its port only once the thread accepting on it has
			// ended, so the handlers are waited for before the ports are bound again.
			for (int i = 0; i < users.length; i++)
			{
				// Each join waits at most one second, so with 3 slots of 3 handlers a restart can
				// wait up to 9 seconds before rebinding.
				users[i].join(1000);
				users_webBrowser[i].join(1000);
				users_Video[i].join(1000);
			}
			initServer(port);
		}
		catch (Exception e1)
		{
			// Any failure during quit, the joins or the rebind is reported only through this
			// message.
			message_TextArea.appendText("\ninit server error");
		}
	}

	public synchronized void show()
	{
		move(50,50);
		super.show();
	}

	/**
	 * The list is refilled with the names of users who are logged in, in a room, and in the
	 * selected room's ID.
	 */
	void roomChoice_Action(Event e)
	{
		String roomName = null;
		int roomID = 0;
		users_List.clear();
		roomName = room_Choice.getSelectedItem();
		roomID = roomGroup.getRoomID(roomName);
		for (int i = 0; i < users.length; i++)
		{
			if (users[i].logged && users[i].belongRoom && users[i].roomID == roomID)
				users_List.addItem(users[i].name);
		}
	}

	/**
	 * The count always uses room 0, whatever room is selected, and the user list is refilled as a
	 * side effect. For example, logged-in users in rooms 0, 0 and 2 give 2.
	 */
	int roomNum()
	{
		String roomName = null;
		int roomID = 0;
		users_List.clear();
		roomName = room_Choice.getSelectedItem();
		roomID = 0;
		int k = 0;
		for (int i = 0; i < users.length; i++)
		{
			if (users[i].logged && users[i].belongRoom && users[i].roomID == roomID)
			{
				users_List.addItem(users[i].name);
				k++;
			}
		}
		return k;
	}

	public boolean handleEvent(Event event)
	{
		// Closing the window stops the handlers and sockets before the process exits.
		if (event.id == Event.WINDOW_DESTROY)
		{
			quit();
			hide();
			dispose();
			System.exit(0);
			return true;
		}
		
		// Listeners
		if (event.target == room_Choice && event.id == Event.ACTION_EVENT)
		{
			roomChoice_Action(event);
			return true;
		}
		if (event.target == clean_Button && event.id == Event.ACTION_EVENT)
		{
			cleanButton_Clicked(event);
			return true;
		}
		return super.handleEvent(event);
	}

	public boolean action(Event event,Object arg)
	{
		// A menu action passes the item's label as arg, so the items are matched by their label
		// text.
		if (event.target instanceof MenuItem)
		{
			String label = (String) arg;
			if (label.equalsIgnoreCase("关于"))
			{
				About_Action(event);
				return true;
			}
			else if (label.equalsIgnoreCase("退出"))
			{
				Exit_Action(event);
				return true;
			}
			else if (label.equalsIgnoreCase("重启"))
			{
				Restart_Action(event);
				return true;
			}
		}
		return super.action(event, arg);
	}

	public static void main(String[] args)
	{
		try
		{
			new ChatServer();
		}
		catch (Exception e)
		{
			System.out.println(e);
		}
	}

	public void go()
	{
		// Each slot holds newly created handler objects after every initServer, so every thread
		// started here is a fresh one.
		for (int i = 0; i < users.length; i++)
		{
			users[i].start();
			users_webBrowser[i].start();
			users_Video[i].start();
		}
	}

	public void quit()
	{
		// All of a slot's handlers are destroyed before the server sockets are closed. Null slots
		// are skipped, and so are the sockets that failed to bind.
		for (int i = 0; i < users.length; i++)
		{
			if (users[i] != null)
				users[i].destroy();

			if (users_webBrowser[i] != null)
				users_webBrowser[i].destroy();
			if (users_Video[i] != null)
				users_Video[i].destroy();
		}
		try
		{
			// Each socket field is set to null even when it was already null, so a second quit
			// skips them.
			if (ss != null)
				ss.close();
			ss = null;

			if (ss1 != null)
				ss1.close();
			ss1 = null;

			if (ss2 != null)
				ss2.close();
			ss2 = null;

			if (ss3 != null)
				ss3.close();
			ss3 = null;

			// The room choice and the user list are emptied, and initServer later builds a new
			// RoomGroup.
			room_Choice.removeAll();
			users_List.clear();
			message_TextArea.appendText("\nserver socket closed");
		}
		catch (IOException e)
		{
			System.out.println(e);
		}
	}
}
