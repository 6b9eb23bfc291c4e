/*
 * Serves one chat client connection per User thread. run accepts a socket on the server socket
 * shared with the other channels, reads command strings with readUTF, and handles each one until
 * the client quits or the stream fails; then it frees the slot and goes back to accept. Every User
 * shares the users array, roomGroup and log TextArea from ChatServer. Text and draw data read from
 * one client are therefore passed out by calling commandCenter on the other Users in the same
 * room, and those methods write to their own streams. Most writes to a user's io_out hold a lock
 * on that User, so messages from concurrent threads do not interleave.
 */
package chat;

import gdut.audio_next;
import gdut.video_next;

import java.awt.TextArea;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

class User extends Thread
{
    /**
     * Set by the log command and cleared again by quit, so log lines show null for a channel that
     * has not logged in.
     */
    String name=null;
    /**
     * Channel index given by ChatServer; broadcasts use it to skip the sender, and log lines use
     * it as a label.
     */
    int ID=0;
    /**
     * When true, sendText and sendDraw skip this user; pause sets it, and continue, join and new
     * clear it.
     */
    boolean paused=false;
    /**
     * True while a client socket is held; run's inner loop runs only while it is true, so quit
     * clearing it ends the session after the current command.
     */
    boolean used=false;
    boolean belongRoom=false;
    /**
     * Only logged users receive refreshes, text or draw relays, or appear in userList.
     */
    boolean logged=false;
    DataInputStream io_in=null;
    DataOutputStream io_out=null;
    /**
     * Room of this user, meaningful while belongRoom is true; sendText and sendDraw compare it to
     * choose recipients.
     */
    int roomID=0;
    /**
     * Shared by all User threads; each free thread blocks in accept on it, and one of them takes
     * the next client.
     */
    ServerSocket ss=null;
    Socket s=null;
    User[] users=null;
    RoomGroup roomGroup=null;
    TextArea message_TextArea=null;
    ChatServer chatServer=null;
    String IP=null;
    String user_Type=null;

    video_next video;
    audio_next audio;

    /**
     * Copies only shared references from ChatServer; no connection exists until run accepts one.
     */
    User(ChatServer chatServer,int ID)
    {

        this.message_TextArea=chatServer.message_TextArea;
        this.ss=chatServer.ss;
        this.users=chatServer.users;
        this.roomGroup=chatServer.roomGroup;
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
                // Blocks until a client connects; an IOException here or in the stream setup below
                // goes to the outer catch, which ends the thread.
                s=ss.accept();//获取做客客户端socket
                message_TextArea.appendText(new StringBuffer("\nChannel")
                    .append(ID)
                    .append(" socket opened").toString());
                io_in=new DataInputStream(s.getInputStream());
                io_out=new DataOutputStream(s.getOutputStream());
                this.used=true;//占用此user
                // A new connection starts unlogged, so it receives no broadcasts until it sends
                // log.
                this.logged=false;
                try
                {


                    while(this.used)
                    {
                        // Blocks for the next command; end of stream or a broken connection throws
                        // IOException, and the finally block then ends this session.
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
                        // text and draw carry payloads that sendText and sendDraw read themselves,
                        // so they bypass commandCenter and the refresh checks below.
                        if(message.equals("text"))
                        {
                            sendText();//发送信息
                            continue;
                        }
                        if(message.equals("draw"))
                        {
                            sendDraw();//发送画画信息
                            continue;
                        }
                        // Every other command goes to commandCenter with a placeholder DataBag,
                        // since only the server_ask_text and server_ask_draw handlers read it;
                        // unknown commands fall through without effect.
                        commandCenter(message,new DataBag("none","none",
                            0,0,0,0,0));//发送一个空结构
                        // After creating or joining a room, every logged user, this one included,
                        // gets the updated room list.
                        if(message.equals("new")|message.equals("join"))
                        {
                            refreshToAll();
                            continue;
                        }
                        // By now quit has cleared used, so the loop ends after other logged users
                        // are refreshed.
                        if(message.equals("quit"))
                        {
                            refreshToAllNotMe();
                        }
                    }//while(this.used)
                }
                catch(PleaseCloseSocketException|IOException e)
                {
                }
                finally
                {
                    try
                    {
                        // Runs on every session end; any exception from leaving the room or
                        // refreshing is swallowed, so the socket is still closed.
                        this.roomGroup.quit(this.roomID,this);
                        refreshToAllNotMe();
                    }
                    catch(Exception e)
                    {
                    }
                    this.socketClose();
                    // Resets used and logged so the slot holds no session state before the next
                    // accept.
                    this.used=false;
                    this.logged=false;
                }
            }//try
            catch(IOException e)
            {
                // Reached only when accept or stream setup fails; the thread then stops serving
                // for good.
                System.out.println(e);
                break;
            }
        }//while
    }//run结束

    /**
     * Passes 20000 plus ID to video_next, so ID 3 gives 20003; server_answer_init passes ID
     * unchanged instead.
     */
    public void initCapture()
    {
        video=new video_next(20000+ID);
    }
//析构函数
    public void destroy()
    {
        // Closing the socket ends the connection; the thread ends once the server socket closes.
        this.socketClose();
    }

    /**
     * Closes input, output and socket in separate try blocks, so a null or failing one does not
     * stop the others from closing; each field is set to null only if its close succeeded.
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
            // Flushes buffered output before closing the stream.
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
     * Reads the message body that follows the text command and forwards it, with this user's name,
     * to every other logged, unpaused user in the same room.
     */
    public void sendText() throws PleaseCloseSocketException
        {
        String message=null;
        DataBag data=null;
        try
        {
            // The read holds this user's lock, the same lock other threads take before writing to
            // this user, so no such write runs during the read.
            synchronized(this)
            {
                message=io_in.readUTF();
            }
            data=new DataBag(this.name,message,0,0,0,0,0);

            // The sender is skipped by ID, so it gets no copy of its own text.
            for(int i=0;i<users.length;i++)
            {
                if(users[i].logged&&users[i].ID!=this.ID&&!users[i].paused
                    &&(users[i].roomID==this.roomID))
                {
                    askUser(users[i],"server_ask_text",data);
                }
            }
        }
        catch (IOException e)
        {
            // A read failure becomes PleaseCloseSocketException, which run catches to end this
            // session.
            throw new PleaseCloseSocketException();
        }
    }

    /**
     * Reads a color int and then four coordinates sent as shorts, and relays them as draw to the
     * same recipients sendText uses; writeShort in server_ask_draw narrows the widened values back
     * to 16 bits.
     */
    public void sendDraw() throws PleaseCloseSocketException
    {
        int color=0,x0=0,y0=0,x1=0,y1=0;
        DataBag data=null;
        try
        {
            synchronized(this)
            {
                color=io_in.readInt();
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
                    askUser(users[i],"server_ask_draw",data);
                }
            }
        }
        catch (IOException e)
        {
            throw new PleaseCloseSocketException();
        }
    }

    /**
     * Sends a refresh to every logged user, this one included; askUser keeps one failing recipient
     * from stopping the loop.
     */
    public void refreshToAll()throws PleaseCloseSocketException
    {
        for(int i=0;i<users.length;i++)
            if(users[i].logged)
                askUser(users[i],"server_ask_refresh",new DataBag("none",
                    "none",0,0,0,0,0));//结构中的String用none填充
    }

    /**
     * Same as refreshToAll but skips this user; it is used after quit and when a session ends.
     */
    public void refreshToAllNotMe()throws PleaseCloseSocketException
    {
        for(int i=0;i<users.length;i++)
            if(users[i].logged&&users[i].ID!=this.ID)
                askUser(users[i],"server_ask_refresh",new DataBag("none","none",0,0,0,0,0));
    }

    //Passes a command to a user. If that user's connection fails, its own thread closes it when
    //its read fails; the failure does not close this user's connection.
    private void askUser(User user,String command,DataBag data)
    {
        try
        {
            user.commandCenter(command,data);
        }
        catch(PleaseCloseSocketException e)
        {
        }
    }

    /**
     * Matches the exact, case-sensitive command string; an unmatched command does nothing. Client
     * commands such as join or new run on this thread and may read more data from io_in. The
     * server_ask_ commands come from other Users' threads, or from refresh here, and only write to
     * this user's stream.
     */
    public void commandCenter(String command,DataBag  data) throws PleaseCloseSocketException
    {
        if(command.equals("server_ask_refresh"))
        {
            this.server_ask_refresh();
        }
        else if(command.equals("refresh"))
        {
            this.server_answer_refresh();
        }
        else if(command.equals("log"))
        {
            this.server_answer_log();
        }
        else if(command.equals("join"))
        {
            this.server_answer_join();
        }
        else if(command.equals("pause"))
        {
            this.server_answer_pause();
        }
        else if(command.equals("continue"))
        {
            this.server_answer_continue();
        }
        else if(command.equals("new"))
        {
            this.server_answer_newRoom();
        }
        else if(command.equals("quit"))
        {
            this.server_answer_quit();
        }
        else if(command.equals("server_ask_text"))
        {
            this.server_ask_text(data);
        }
        else if(command.equals("server_ask_draw"))
        {
            this.server_ask_draw(data);
        }
        else if(command.equals("userList"))
        {
            server_answer_userList();
        }
        else if(command.equals("www")) //激活web盲人浏览器
        {
            server_answer_web();
        }
        else if(command.equals("initok"))
        {
            server_answer_init();
        }
    }//commandCenter结束

    /**
     * Writes the draw tag, then the color and coordinates in the order sendDraw reads them, all
     * under this user's lock; the log line is appended after the lock is released.
     */
    private void server_ask_draw(DataBag  data) throws PleaseCloseSocketException
    {
        try
        {
            synchronized(this)
            {
                io_out.writeUTF("draw");
                io_out.writeInt(data.color);
                io_out.writeShort(data.x0);
                io_out.writeShort(data.y0);
                io_out.writeShort(data.x1);
                io_out.writeShort(data.y1);
            }
            message_TextArea.appendText(new StringBuffer("\nChannel")
                .append(ID).append("(")
                .append(name).append("):send:")
                .append("draw data").toString());
        }
        catch (IOException e)
        {
            throw new PleaseCloseSocketException();
        }
    }//server_ask_draw结束



    /**
     * The frame is text, then the sender's name, then the message, written under this user's lock.
     */
    private void server_ask_text(DataBag data)throws PleaseCloseSocketException
    {
        try
        {
            synchronized(this)
            {
                io_out.writeUTF("text");
                io_out.writeUTF(data.name);
                io_out.writeUTF(data.message);
            }
            message_TextArea.appendText(new StringBuffer("\nChannel")
                .append(ID).append("(")
                .append(name).append("):send:")
                .append("text :").append(data.message).toString());
        }
        catch(IOException e)
        {
            throw new PleaseCloseSocketException();
        }
    }
        /**
         * Runs on initok and assigns new video_next and audio_next objects built with this
         * channel's ID, replacing any video set by initCapture.
         */
        private void server_answer_init()
        {
            System.err.print("正在初始化，请等待......");
            video=new video_next(this.ID);
            audio=new audio_next(this.ID);
            System.err.print("初始化成功！");
        }


    /**
     * Builds one string from a fixed prefix plus, for each logged user, a comma and "ID name IP";
     * with users 1 and 4 logged it becomes prefix,1 name IP,4 name IP. A write failure is printed
     * but not rethrown, so the session goes on until the next read fails.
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
     * Reads a url from this client and sends www followed by the url to every logged user whose
     * type is webBrowser, including this user if it matches.
     */
    private void server_answer_web()
    {
        String url="";
        synchronized(this)
        {
            try
            {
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
            if(users[i].logged&& users[i].user_Type.equals("webBrowser"))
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



    /**
     * The frame is refresh; then, for each active room, its name, its member names and complete;
     * then ok and the name of this user's room. A NoSuchRoomException from any roomGroup call is
     * swallowed, and nothing more is written after it.
     */
    private void server_ask_refresh() throws PleaseCloseSocketException
    {
        try
        {
            synchronized(this)
            {
                io_out.writeUTF("refresh");
                // Scans room indexes 0 to roomCount-1 and skips inactive ones, so the client
                // receives only active rooms.
                for(int i=0;i<roomGroup.roomCount();i++)
                {
                    if(roomGroup.isActive(i))
                    {
                        io_out.writeUTF(roomGroup.getRoomName(i));
                        String[] name=roomGroup.getUsersName(i);
                        // A room whose member list comes back null still sends its name and
                        // complete.
                        if(name!=null)
                            for(int j=0;j<name.length;j++)
                            {
                                io_out.writeUTF(name[j]);
                            }
                        io_out.writeUTF("complete");
                    }//if(roomGroup.isActive(i))
                }//for(int i=0;i<roomGroup.roomCount();i++)
                // ok ends the room list; the string after it tells the client which room it is in.
                io_out.writeUTF("ok");
                io_out.writeUTF(this.roomGroup.getRoomName(this.roomID));
            }
            message_TextArea.appendText(new StringBuffer("\nChannel").append(ID)
                .append("(").append(name).append("):send:")
                .append("refresh data").toString());
        }//try
        catch(IOException e)
        {
            throw new PleaseCloseSocketException();
        }
        catch(NoSuchRoomException e)
        {
        }
    }

    /**
     * Goes through commandCenter, so the reply uses the same locked writer as refreshes from other
     * threads.
     */
    private void server_answer_refresh() throws PleaseCloseSocketException
    {
        commandCenter("server_ask_refresh",new DataBag("none","none",0,0,0,0,0));
    }

    /**
     * Reads name, IP and type in that order; the IP sent by the client replaces the value copied
     * from ChatServer in the constructor.
     */
    private void server_answer_log() throws PleaseCloseSocketException
    {

        try
        {
            name=io_in.readUTF();
            IP=io_in.readUTF();
            belongRoom=false;
            user_Type=io_in.readUTF();
            logged=true;//Last: other threads read the type of logged users.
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
     * Leaves any current room, reads a room name, joins that room and replies id followed by this
     * channel's ID. If join throws NoSuchRoomException, nothing is sent and belongRoom stays
     * false.
     */
    private void server_answer_join()throws PleaseCloseSocketException
    {
        int roomID=0;
        try
        {
            if(belongRoom)
            {
                try
                {
                    this.roomGroup.quit(this.roomID,this);//先从原来职位出来
                    belongRoom=false;
                }
                catch(NoSuchRoomException e)
                {
                }
            }
            roomID=this.roomGroup.getRoomID(this.io_in.readUTF());
            
            paused=false;//默认不暂停，可通信
            try
            {
                this.roomGroup.join(roomID,this);//判断是否有此房间
                belongRoom=true;
                paused=false;
                this.roomID=roomID;
                message_TextArea.appendText(new StringBuffer("\nChannel")
                    .append(ID).append("(")
                    .append(name)
                    .append("):join room(")
                    .append(roomGroup.getRoomName(roomID))
                    .append(")").toString());

                    // The ID is sent as decimal text, so ID 7 becomes "7".
                    String id=ID+"";
                                       System.err.print("发送id成功");
                    synchronized(this)//其他线程也向此用户发送刷新数据
                    {
                        io_out.writeUTF("id");//发送id
                        io_out.writeUTF(id);
                    }





            }//try
            catch(NoSuchRoomException e)
            {
            }
        }//try
        catch(IOException e)
        {
            throw new PleaseCloseSocketException();
        }
    }

    /**
     * Only sets the flag; sendText and sendDraw read it to skip this user.
     */
    private void server_answer_pause()throws PleaseCloseSocketException
    {
        this.paused=true;
        message_TextArea.appendText(new StringBuffer("\nChannel")
            .append(ID).append("(")
            .append(name).append("):paused").toString());
    }

    /**
     * Clears the flag, so this user again receives room text and draw relays.
     */
    private void server_answer_continue() throws PleaseCloseSocketException
    {
        this.paused=false;
        message_TextArea.appendText(new StringBuffer("\nChannel")
            .append(ID).append("(")
            .append(name).append("):continued").toString());
    }

    /**
     * Leaves any current room, reads a room name, creates a room and joins it; on success nothing
     * is written here, and run then calls refreshToAll. On TooManyRoomsException the client gets
     * fail and stays out of any room. A NoSuchRoomException from leaving or joining is swallowed.
     */
    private void server_answer_newRoom()throws PleaseCloseSocketException
    {
        String message=null;
        int roomID=0;
        try
        {
            if(belongRoom)
            {
                this.roomGroup.quit(this.roomID,this);//先退出房间
                belongRoom=false;
            }
            message=this.io_in.readUTF();//读取房间名
            try
            {
                roomID=this.roomGroup.newRoom(message);//建立房间
                belongRoom=false;
                paused=false;
                this.roomGroup.join(roomID,this);//加入房间
                belongRoom=true;
                this.roomID=roomID;
                message_TextArea.appendText(new StringBuffer("\nChannel")
                    .append(ID).append("(")
                    .append(name)
                    .append("):new room(")
                    .append(message).append(")").toString());
            }//try
            catch(TooManyRoomsException e)
            {
                synchronized(this)
                {
                    io_out.writeUTF("fail");
                }
            }
        }//try
        catch(IOException e)
        {
            throw new PleaseCloseSocketException();
        }
        catch(NoSuchRoomException e)
        {
        }
    }

    /**
     * Destroys any video object, leaves the room and clears used and logged, so run's inner loop
     * ends after this command. If leaving throws NoSuchRoomException, the client gets fail and the
     * session stays open.
     */
    private void server_answer_quit()throws PleaseCloseSocketException
    {
        if(video!=null)
            video.destroy();
        try
        {
                try
                {
                    this.roomGroup.quit(this.roomID,this);//退出房间
                    used=false;//释放socket
                    logged=false;//注销
                    belongRoom=false;
                    roomID=0;
                    message_TextArea.appendText(new StringBuffer("\nChannel")
                    .append(ID).append("(")
                    .append(name)
                     .append("):quited").toString());
                    // Cleared only after the log line, so that line still shows the name.
                    name=null;
                }
                catch(NoSuchRoomException e)
                {
                    io_out.writeUTF("fail");
                }
        }//try
        catch(IOException e)
         {
        throw new PleaseCloseSocketException();
        }
    }//server_answer_quit结束



    /**
     * Empty entry point; running this class directly does nothing.
     */
    public static void main(String[] args)
    {
    }
}//User
