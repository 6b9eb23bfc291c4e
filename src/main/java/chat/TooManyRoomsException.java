package chat;

/**
 * Thrown when every room is already active.
 */
class TooManyRoomsException extends Exception
{
}
