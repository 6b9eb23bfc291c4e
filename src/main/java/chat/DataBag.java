package chat;

/**
 * One message passed between the handlers: a sender and text for "text", a colour and two points
 * for "draw". Unused parts are filled with "none" and 0.
 */
class DataBag
{
	String name;
	String message;
	int color;
	int x0;
	int y0;
	int x1;
	int y1;

	DataBag(String name, String message, int color, int x0, int y0, int x1, int y1)
	{
		this.name = name;
		this.message = message;
		this.color = color;
		this.x0 = x0;
		this.y0 = y0;
		this.x1 = x1;
		this.y1 = y1;
	}
}
