package chat;

/**
 * Thrown for a room number that is out of range or not active.
 */
class NoSuchRoomException extends Exception
{
}
