package gdut;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Event;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;

import javax.media.CannotRealizeException;
import javax.media.CaptureDeviceInfo;
import javax.media.ConfigureCompleteEvent;
import javax.media.Controller;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.RealizeCompleteEvent;
import javax.media.protocol.DataSource;

/**
 * Applet that plays an RTP video stream from a multicast group on port 20000. Its buttons stop the
 * player and rebuild it.
 */
public   class  video_receive   extends  Applet   implements ControllerListener { 
	Player player= null ;
	CaptureDeviceInfo di= null ;
	CaptureDeviceInfo di1= null ;
	MediaLocator ml= null ;
    DataSource ds= null ;
    volatile boolean configured= false ;
    volatile boolean realized= false ;
    boolean next=true;
        Button button1= null ;
        Button button2= null ;
        Component comp= null ;
          Socket s= null ;
          URL  url= null ;
          int  port= 10000 ;
          DataInputStream io_in= null ;
          DataOutputStream io_out= null ;
          boolean  rflag= true;
    public   void  init() {
                
                        // Stop ("停止") and start ("启动") buttons. handleEvent routes their clicks.
                        button1 =  new  Button( "停止" );
                        add(button1,BorderLayout. NORTH);
                        button2 =  new  Button( "启动" );
                        add(button2,BorderLayout. SOUTH);
                
                
               // Setup exceptions are only printed, and the applet is left without video.
               try 
               {
        this.init1();
       } catch (UnknownHostException e)
       {
              e.printStackTrace();
       } catch (IOException e)
       {
              e.printStackTrace();
       }
}
        public   void  init1() throws UnknownHostException, IOException {
               try 
                   {
                           // Same group and port that video_next2 sends to when it is given 20000.
                           // The trailing 255 is the time-to-live.
                           String group=System.getProperty("gdut.group","224.123.111.101");
                           String address=  "rtp://" +  group  + ":" + "20000"
                                          +  "/video/255" ;
                   ml =  new  MediaLocator(address);
                   ds = Manager.createDataSource(ml);
                   player = Manager.createPlayer(ds);
                   player.addControllerListener( this );
                   // Reset because restart() calls init1 again after a previous run left realized
                   // true. Without the reset, the wait would end at once, before the new player is
                   // realized. It comes before realize() so that a quick RealizeCompleteEvent is
                   // not lost.
                   realized= false ;
                   player.realize();
                   while (realized== false ) 
                   {
                           // A player that fails to realize (another program holds the port, say)
                           // or is closed by quit() drops its target state, and the wait ends in
                           // the catch below.
                           if (player.getTargetState() < Controller.Realized)
                                   throw new CannotRealizeException();
                           try 
                           {
                           // Polls every 200 ms until controllerUpdate reports
                           // RealizeCompleteEvent. start and getVisualComponent need a realized
                           // player.
                           Thread.sleep( 200 );
                           } 
                           catch (InterruptedException e)
                           {
                           }
                   }
           player.start();
           // The visual component is null when the stream carries no video, and then nothing is
           // added or resized.
           if  ((comp = player.getVisualComponent()) !=  null ) 
           {
             add(comp);
         setSize( 200 ,  170 );
                 setVisible( true );
                 // Lays the new picture out, which a restart adds to a window already shown.
                 validate();
         }             
}
       catch (Exception e)
        {
             System.out.print( "失败" );
         e.printStackTrace();
        }
    }
        /**
         * Only constructs the applet. init() is not called here, so no player is set up.
         */
        public   static   void  main(String args[]) {
                 new  video_receive();
    } 
        public   void  controllerUpdate(ControllerEvent evt) {
                if  (evt  instanceof  RealizeCompleteEvent) {
                        realized =  true ;
                } 
                else   if  (evt  instanceof  ConfigureCompleteEvent) {
                        configured =  true ;
                } 
                else   if  (evt  instanceof  EndOfMediaEvent) {
               } 
        }
        public boolean handleEvent(Event event) {
                if (event.target== button1 && event.id== Event. ACTION_EVENT) {
                        button1_Clicked(event);
                        return  true ;
                }
                 if (event.target== button2 && event.id== Event. ACTION_EVENT) {
                        button2_Clicked(event);
                        return  true ;
                }
                return super .handleEvent(event);
        }
        void button1_Clicked(Event e) {
                 quit();
        } 
         void button2_Clicked(Event e) {
                 // restart() waits until the new player is realized, which lasts until a stream
                 // comes, so it runs on a thread of its own and the buttons stay live.
                 new Thread(this::restart).start();
        }
         /**
          * Stops and closes the player, then clears it. A null player is what lets restart()
          * rebuild it.
          */
         void quit()
         {
                if (player== null )
                        return;
                player.stop();
                player.close();
                 player =  null ;
        }
         synchronized void restart() {
                 // Does nothing while a player exists, so start only takes effect after stop.
                 if (player== null )
                 {
                         // Removes the old visual component so that init1 does not add a second
                         // one. There is none when the last setup failed.
                         if (comp!= null )
                                 remove(comp);
                         rflag= false ;
                     try 
                         {
                           init1();
                            } catch (UnknownHostException e1) 
            {
                                e1.printStackTrace();
                     } catch (IOException e1)
                     {
                               e1.printStackTrace();
                     }
                }
 
        }
}
