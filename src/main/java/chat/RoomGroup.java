package chat;

import java.awt.Choice;
import java.util.ArrayList;

/**
 * The rooms of the server, numbered 0 to count-1. Room 0 is the default room and is always
 * active; any other room is active from newRoom until its last member quits. The names of the
 * active rooms are kept in the server window's room choice. Membership is kept by slot (User.ID).
 */
class RoomGroup
{
	static final String DEFAULT_ROOM = "默认";
	String[] names;
	boolean[] active;
	boolean[][] members;
	User[] users = null;
	Choice room_Choice = null;

	RoomGroup(int count, Choice room_Choice, ChatServer chatServer)
	{
		names = new String[count];
		active = new boolean[count];
		members = new boolean[count][];
		this.room_Choice = room_Choice;
		names[0] = DEFAULT_ROOM;
		active[0] = true;
		room_Choice.addItem(DEFAULT_ROOM);
	}

	synchronized void setUsers(User[] users)
	{
		this.users = users;
		for (int i = 0; i < members.length; i++)
			members[i] = new boolean[users.length];
	}

	synchronized int newRoom(String name) throws TooManyRoomsException
	{
		int roomID = getRoomID(name);
		if (roomID >= 0)
			return roomID;
		for (int i = 0; i < active.length; i++)
		{
			if (!active[i])
			{
				names[i] = name;
				active[i] = true;
				room_Choice.addItem(name);
				return i;
			}
		}
		throw new TooManyRoomsException();
	}

	synchronized int getRoomID(String name)
	{
		for (int i = 0; i < active.length; i++)
			if (active[i] && names[i].equals(name))
				return i;
		return -1;
	}

	synchronized void join(int roomID, User user) throws NoSuchRoomException
	{
		checkRoom(roomID);
		members[roomID][user.ID] = true;
	}

	synchronized void quit(int roomID, User user) throws NoSuchRoomException
	{
		checkRoom(roomID);
		members[roomID][user.ID] = false;
		if (roomID != 0 && getUsersName(roomID).length == 0)
		{
			active[roomID] = false;
			room_Choice.remove(names[roomID]);
		}
	}

	int roomCount()
	{
		return active.length;
	}

	synchronized boolean isActive(int roomID)
	{
		return roomID >= 0 && roomID < active.length && active[roomID];
	}

	synchronized String getRoomName(int roomID) throws NoSuchRoomException
	{
		checkRoom(roomID);
		return names[roomID];
	}

	synchronized String[] getUsersName(int roomID)
	{
		ArrayList<String> list = new ArrayList<String>();
		if (isActive(roomID))
			for (int i = 0; i < users.length; i++)
				if (members[roomID][i])
					list.add(users[i].name);
		return list.toArray(new String[0]);
	}

	private void checkRoom(int roomID) throws NoSuchRoomException
	{
		if (!isActive(roomID))
			throw new NoSuchRoomException();
	}
}
