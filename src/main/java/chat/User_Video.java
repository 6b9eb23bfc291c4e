/*
 * Serves one video connection slot on ChatServer's ss2 server socket. run loops by accepting a
 * client, reading UTF strings until the stream fails, closing the connection in finally, and going
 * back to accept. Received strings are only read; nothing is written back to the client.
 */
package chat;

import java.awt.TextArea;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

class User_Video extends Thread
{
    String name=null;
    int ID=0;
    boolean used=false;
    boolean logged=false;
    DataInputStream io_in=null;
    DataOutputStream io_out=null;
    ServerSocket ss=null;
    Socket s=null;
    User_Video[] users=null;
    TextArea message_TextArea=null;
    ChatServer chatServer=null;
    String IP=null;
    String user_Type=null;

    User_Video(ChatServer chatServer,int ID)
    {

        this.message_TextArea=chatServer.message_TextArea;
        this.ss=chatServer.ss2;
        this.users=chatServer.users_Video;
        this.ID=ID;
        this.chatServer=chatServer;
        this.IP=chatServer.IP;

    }//构造函数结束

    public void run()
    {
        String message=null;

        this.used=false;
        while(true)
        {
            try
            {
                message=null;
                // Blocks until a client connects; a failure here or in the stream setup ends the
                // thread through the outer catch.
                s=ss.accept();//获取做客客户端socket
                message_TextArea.appendText(new StringBuffer("\nChannel_Video ")
                    .append(ID)
                    .append("socket opened").toString());
                io_in=new DataInputStream(s.getInputStream());
                io_out=new DataOutputStream(s.getOutputStream());
                this.used=true;//占用此user
                this.logged=false;
                try
                {


                    while(this.used)
                    {
                        // Reading continues until end of stream or a broken connection throws
                        // IOException.
                        message=io_in.readUTF();//等待接受信号
                    }//while(this.used)
                }
                catch(IOException e)
                {
                }
                finally
                {

                    // Frees the slot so the next pass can accept a new client.
                    this.socketClose();
                    this.used=false;
                    this.logged=false;
                }
            }//try
            catch(IOException e)
            {
                System.out.println(e);
                break;
            }
        }//while
    }//run结束

//析构函数
    public void destroy()
    {
        // Closing the socket ends the connection; the thread ends once the server socket closes.
        this.socketClose();
    }

    /**
     * Each close is in its own try, so a null stream or socket does not stop the others from
     * closing.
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




    public static void main(String[] args)
    {
    }
}//User_Video
