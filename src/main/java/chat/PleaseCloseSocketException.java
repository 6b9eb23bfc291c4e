package chat;

/**
 * Thrown when a connection can no longer be written or read, so its handler closes it.
 */
class PleaseCloseSocketException extends Exception
{
}
