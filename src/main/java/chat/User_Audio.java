/*
 * Holds the connection state of one audio channel slot. The constructor wires it to ChatServer's
 * ss3 server socket and users_Audio array. sendText and sendDraw read a message, or a color and
 * four shorts, from this channel's input under its own lock. They pass the data to every other
 * logged, unpaused peer in the same room through that peer's commandCenter, and refreshToAll and
 * refreshToAllNotMe send server_ask_refresh the same way. Peers are called directly, with no
 * per-peer catch, so a PleaseCloseSocketException from one peer ends the loop and reaches the
 * caller.
 */
package chat;

import java.awt.TextArea;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

class User_Audio extends Thread
{
    String name=null;
    int ID=0;
    boolean paused=false;
    boolean used=false;
    boolean belongRoom=false;
    boolean logged=false;
    DataInputStream io_in=null;
    DataOutputStream io_out=null;
    int roomID=0;
    ServerSocket ss=null;
    Socket s=null;
    User_Audio[] users=null;
    RoomGroup roomGroup=null;
    TextArea message_TextArea=null;
    ChatServer chatServer=null;
    String IP=null;
    String user_Type=null;

    User_Audio(ChatServer chatServer,int ID)
    {

        this.message_TextArea=chatServer.message_TextArea;
        // The audio slots share ss3 and the users_Audio array, separate from the text channel's
        // socket and users.
        this.ss=chatServer.ss3;
        this.users=chatServer.users_Audio;
        this.roomGroup=chatServer.roomGroup;
        this.ID=ID;
        this.chatServer=chatServer;
        this.IP=chatServer.IP;

    }//构造函数结束

    public void run()
    {



    }

//析构函数
    public void destroy()
    {
        // Closes the streams and socket before stopping the thread.
        this.socketClose();
        this.stop();
    }

    /**
     * Each resource is closed in its own try, so a null or failing one does not block the rest; a
     * field is set to null only after its close succeeds.
     */
    public void socketClose()
    {

        try
        {
            io_in.close();
            io_in=null;
        }
        catch(Exception e)
        {
        }
        try
        {
            io_out.flush();
            io_out.close();
            io_out=null;
        }
        catch(Exception e)
        {
        }
        try
        {
            s.close();
            s=null;
        }
        catch(Exception e)
        {
        }
    }

    public void sendText() throws PleaseCloseSocketException
        {
        String message=null;
        DataBag data=null;
        try
        {
            synchronized(this)
            {
                message=io_in.readUTF();
            }
            data=new DataBag(this.name,message,0,0,0,0,0);

            for(int i=0;i<users.length;i++)
            {
                // The sender is excluded by ID, and only peers in the same room are called.
                if(users[i].logged&&users[i].ID!=this.ID&&!users[i].paused
                    &&(users[i].roomID==this.roomID))
                {
                    users[i].commandCenter("server_ask_text",data);
                }
            }
        }
        catch (IOException e)
        {
            throw new PleaseCloseSocketException();
        }
    }

    public void sendDraw() throws PleaseCloseSocketException
    {
        int color=0,x0=0,y0=0,x1=0,y1=0;
        DataBag data=null;
        try
        {
            synchronized(this)
            {
                color=io_in.readInt();
                // Coordinates arrive as 16-bit shorts and are widened to int for the DataBag.
                x0=io_in.readShort();
                y0=io_in.readShort();
                x1=io_in.readShort();
                y1=io_in.readShort();
            }
            data=new DataBag("none","none",color,x0,y0,x1,y1);
            for(int i=0;i<users.length;i++)
            {
                if(users[i].logged&&users[i].ID!=this.ID&&(!users[i].paused)
                    &&(users[i].roomID==this.roomID))
                {
                    users[i].commandCenter("server_ask_draw",data);
                }
            }
        }
        catch (IOException e)
        {
            // A read failure becomes PleaseCloseSocketException for the caller.
            throw new PleaseCloseSocketException();
        }
    }

    public void refreshToAll()throws PleaseCloseSocketException
    {
        for(int i=0;i<users.length;i++)
            if(users[i].logged)
                users[i].commandCenter("server_ask_refresh",new DataBag("none",
                    "none",0,0,0,0,0));//结构中的String用none填充
    }

    public void refreshToAllNotMe()throws PleaseCloseSocketException
    {
        for(int i=0;i<users.length;i++)
            if(users[i].logged&&users[i].ID!=this.ID)
                users[i].commandCenter("server_ask_refresh",new DataBag("none","none",0,0,0,0,0));
    }

    public void commandCenter(String command,DataBag  data) throws PleaseCloseSocketException
    {
    }//commandCenter结束



    public static void main(String[] args)
    {
    }
}//User_Audio
