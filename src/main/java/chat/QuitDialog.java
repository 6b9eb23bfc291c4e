/*
 * Builds a fixed-size dialog with absolutely placed components, centres it over its parent on
 * every show, and sends button and close events through handleEvent to the two click handlers.
 */
package chat;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Rectangle;

/**
 * Asks whether to end the server. 是 hands the parent frame a WINDOW_DESTROY event, so it ends as
 * when its window is closed; 否 and closing the dialog only hide it.
 */
public class QuitDialog extends Dialog
{
	Label label1;
	Button yesButton;
	Button noButton;

	public QuitDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		setLayout(null);
		// The peer must exist before insets() is read, or the border sizes used for placement
		// below would not be the real ones.
		addNotify();
		setBackground(new Color(14542583));
		// The insets are added on top, so the content area stays 249 by 110 whatever the border
		// is.
		resize(insets().left+insets().right+249,insets().top+insets().bottom+110);
		label1 = new Label("确定要退出服务器吗？",Label.CENTER);
		label1.reshape(insets().left+24,insets().top+18,200,24);
		add(label1);
		yesButton = new Button("是");
		yesButton.reshape(insets().left+48,insets().top+66,66,27);
		add(yesButton);
		noButton = new Button("否");
		noButton.reshape(insets().left+138,insets().top+66,66,27);
		add(noButton);
		setTitle("退出");
		setResizable(false);
	}

	void yesButton_Clicked(Event event)
	{
		hide();
		getParent().postEvent(new Event(getParent(), Event.WINDOW_DESTROY, null));
	}

	void noButton_Clicked(Event event)
	{
		hide();
	}

	public synchronized void show()
	{
		Rectangle bounds = getParent().bounds();
		Rectangle abounds = bounds();
		// A parent at x 100 and 600 wide with a 260-wide dialog gives x = 100 + (600 - 260) / 2 =
		// 270.
		move(bounds.x + (bounds.width - abounds.width) / 2,
			 bounds.y + (bounds.height - abounds.height)/2);
		super.show();
	}

	public boolean handleEvent(Event event)
	{
		// The close event is consumed here, so closing the dialog never reaches Dialog's default
		// handling.
		if (event.id == Event.WINDOW_DESTROY) {
			hide();
			return true;
		}
		if (event.target == yesButton && event.id == Event.ACTION_EVENT) {
			yesButton_Clicked(event);
			return true;
		}
		if (event.target == noButton && event.id == Event.ACTION_EVENT) {
			noButton_Clicked(event);
			return true;
		}
		return super.handleEvent(event);
	}
}
