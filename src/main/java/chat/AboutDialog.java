/*
 * An about box that lays out fixed labels and an OK button at absolute positions offset by the
 * window insets. It centres itself on its parent frame each time it is shown, and it hides itself
 * on OK or when the window is closed.
 */
package chat;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Rectangle;

public class AboutDialog extends Dialog
{
	Label label1;
	Label label2;
	Button okButton;
	Label label3;
	Label label4;
	Label label5;

	void okButton_Clicked(Event event)
	{
		hide();
	}

	public AboutDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		setLayout(null);
		// Creating the native peer first lets insets() report the real border sizes that the
		// sizing and placement below add to every coordinate.
		addNotify();
		setBackground(new Color(14542583));
		resize(insets().left+insets().right+249,insets().top+insets().bottom+170);
		label1 = new Label("视频会议系统服务器 V1.0",Label.CENTER);
		label1.reshape(insets().left+36,insets().top+12,166,21);
		add(label1);
		label2 = new Label("计算机02级3班",Label.CENTER);
		label2.reshape(insets().left+36,insets().top+36,168,24);
		add(label2);
		okButton = new Button("OK");
		okButton.reshape(insets().left+96,insets().top+132,66,27);
		add(okButton);
		label3 = new Label("王明，李华",Label.CENTER);
		label3.reshape(insets().left+36,insets().top+60,168,24);
		add(label3);
		label4 = new Label("(c)版权所有",Label.CENTER);
		label4.reshape(insets().left+24,insets().top+84,192,24);
		add(label4);
		label5 = new Label("2005年04月",Label.CENTER);
		label5.reshape(insets().left+72,insets().top+108,96,24);
		add(label5);
		setTitle("关于");
		setResizable(false);
	}

	public AboutDialog(Frame parent, String title, boolean modal)
	{
		this(parent, modal);
		setTitle(title);
	}

	public synchronized void show()
	{
		Rectangle bounds = getParent().bounds();
		Rectangle abounds = bounds();
		// The dialog is centred on its parent. For a parent at x=50 with width 544 and a dialog
		// 249 wide, the left edge lands at 50+(544-249)/2 = 197.
		move(bounds.x + (bounds.width - abounds.width) / 2,
			 bounds.y + (bounds.height - abounds.height)/2);
		super.show();
	}

	public boolean handleEvent(Event event)
	{
		if (event.id == Event.WINDOW_DESTROY) {
			hide();
			return true;
		}
		// OK hides the dialog through okButton_Clicked but still passes the event on to the
		// superclass, while a window close stops here by returning true.
		if (event.target == okButton && event.id ==
			Event.ACTION_EVENT) {
			okButton_Clicked(event);
		}
		return super.handleEvent(event);
	}
}
