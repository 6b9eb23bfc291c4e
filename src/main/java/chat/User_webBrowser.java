/*
 * Serves one web-browser client per thread on ChatServer's ss1 server socket. run accepts a
 * connection, reads command strings, logs each one to the shared TextArea and passes it to
 * commandCenter until the stream fails; then it closes the socket and accepts again. The handled
 * commands are refresh, log, pause, userList and www, and any other command is ignored. userList
 * and www look only at the users_webBrowser array, so a url read from one browser client is sent
 * to every logged browser client, the sender included. The ChatServer line counter is updated
 * under a lock on chatServer, the same lock the chat User threads take.
 */
package chat;

import java.awt.TextArea;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

class User_webBrowser extends Thread
{
    String name=null;
    int ID=0;
    boolean paused=false;
    boolean used=false;
    boolean belongRoom=false;
    boolean logged=false;
    DataInputStream io_in=null;
    DataOutputStream io_out=null;
    ServerSocket ss=null;
    Socket s=null;
    User_webBrowser[] users=null;
    TextArea message_TextArea=null;
    ChatServer chatServer=null;
    String IP=null;
    String user_Type=null;

    User_webBrowser(ChatServer chatServer,int ID)
    {

        this.message_TextArea=chatServer.message_TextArea;
        // ss1 and users_webBrowser are shared by all browser slots.
        this.ss=chatServer.ss1;
        this.users=chatServer.users_webBrowser;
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
                s=ss.accept();//获取做客客户端socket
                message_TextArea.appendText(new StringBuffer("\nChannel_webBrowser ")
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
                        message=io_in.readUTF();//等待接受信号

                        message_TextArea.appendText(new StringBuffer("\nChannel")
                           .append(ID).append("(")
                          .append(name)
                          .append("):receive:")
                        .append(message).toString());//在框中打印出来

                        synchronized(chatServer)//the channels' threads share the count
                        {
                            chatServer.num_Line++;//记录显示的行数
                            if(chatServer.num_Line>150)//如果超过150行
                            {
                                message_TextArea.setText("");//清空
                                chatServer.num_Line=0;//记录清空
                            }
                        }
                        // Every command goes to commandCenter with a placeholder DataBag, which
                        // none of its handlers read.
                        this.commandCenter(message,new DataBag("none","none",
                                0,0,0,0,0));

                    }//while(this.used)
                }
                catch(PleaseCloseSocketException|IOException e)
                {
                }
                finally
                {

                    // Frees the slot so the loop can accept a new client.
                    this.socketClose();
                    this.used=false;
                    this.logged=false;
                }
            }//try
            catch(IOException e)
            {
                // Only accept or stream setup failures reach here, and the thread then stops.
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



    /**
     * Compares exact strings; an unmatched command returns without effect.
     */
    public  void commandCenter(String command,DataBag  data) throws PleaseCloseSocketException
    {

        if(command.equals("refresh"))
        {
            this.server_answer_refresh();
        }
        else if(command.equals("log"))
        {
            this.server_answer_log();
        }
        else if(command.equals("pause"))
        {
            this.server_answer_pause();
        }
        else if(command.equals("userList"))
        {
            this.server_answer_userList();
        }
        else if(command.equals("www"))
        {
            this.server_answer_web();
        }


    }


    /**
     * Replies userList and then one string: a prefix plus ",ID name IP" for each logged browser
     * user. A write failure is printed and not rethrown.
     */
    private void server_answer_userList()
    {
        String temp="读取数据中......";
        synchronized(this)
        {
            for(int i=0;i<users.length;i++)
            {
                if(users[i].logged)
                {
                    temp=new StringBuffer(temp).append(",")
                        .append(users[i].ID).append(" ")
                        .append(users[i].name).append(" ")
                        .append(users[i].IP).toString();
                }
            }
            try
            {
                io_out.writeUTF("userList");
                io_out.writeUTF(temp);

            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
    }//server_answer_userList函数体结束

    /**
     * Reads the url under this user's lock, then writes www and the url to each logged browser
     * user under that user's lock, logging each write under this sender's channel.
     */
    private void server_answer_web()
    {
        String url="";
        synchronized(this)
        {
            try
            {
                // An IOException here returns before any write, so receivers never get a www
                // without a url.
                url=this.io_in.readUTF();
            }
            catch(IOException e1)
            {
                e1.printStackTrace();
                return;//No url was read, so none is sent.
            }
        }
        for(int i=0;i<users.length;i++)
        {
            if(users[i].logged)
            {
                //Writes hold the receiver's lock; one failed receiver does not stop the others.
                try
                {
                    synchronized(users[i])
                    {
                        users[i].io_out.writeUTF("www");
                        message_TextArea.appendText(new StringBuffer("\nChannel")
                            .append(ID).append("(").append(name)
                            .append("):send:").append("www").toString());
                        users[i].io_out.writeUTF(url);
                        message_TextArea.appendText(new StringBuffer("\nChannel")
                            .append(ID).append("(").append(name)
                            .append("):send: url").append(url).toString());
                    }
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }//server_answer_web函数体结束



    private void server_answer_refresh() throws PleaseCloseSocketException
    {
        commandCenter("server_ask_refresh",new DataBag("none","none",0,0,0,0,0));
    }

    /**
     * Reads name, IP and type in that order; a failed read becomes PleaseCloseSocketException,
     * which ends the session in run.
     */
    private void server_answer_log() throws PleaseCloseSocketException
    {

        try
        {
            name=io_in.readUTF();
            IP=io_in.readUTF();
            logged=true;
            belongRoom=false;
            user_Type=io_in.readUTF();
            message_TextArea.appendText(new StringBuffer("\nChannel")
                .append(ID).append("(")
                .append(name)
                .append("):logged ")
                .append(user_Type).toString());

        }
        catch(IOException e)
        {
            throw new PleaseCloseSocketException();
        }
    }//server_answer_log结束


    /**
     * Marks this client paused and logs the change.
     */
    private void server_answer_pause()throws PleaseCloseSocketException
    {
        this.paused=true;
        message_TextArea.appendText(new StringBuffer("\nChannel")
            .append(ID).append("(")
            .append(name).append("):paused").toString());
    }

    /**
     * Empty entry point; running this class directly does nothing.
     */
    public static void main(String[] args)
    {
    }
}//User_webBrowser
