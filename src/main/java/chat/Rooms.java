package chat;

import java.util.LinkedHashMap;

/**
 * The room list of the client's last refresh: each active room's name with its users' names, in
 * the order the server sent them.
 */
class Rooms
{
	LinkedHashMap<String, String[]> users = new LinkedHashMap<String, String[]>();

	void add(String roomName, String[] userNames)
	{
		users.put(roomName, userNames);
	}
}
