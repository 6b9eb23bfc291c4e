/*
 * Plays the audio that audio_capture broadcasts. The constructor creates a JMF player for the RTP
 * address on port 50000 and waits on the realized flag that controllerUpdate sets. It then adds
 * the player's control panel and starts playback. If the stream has a picture, it adds that too
 * and sizes the applet. Any exception is printed and the constructor returns.
 */
package gdut;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;

import javax.media.CannotRealizeException;
import javax.media.CaptureDeviceInfo;
import javax.media.ConfigureCompleteEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.Processor;
import javax.media.RealizeCompleteEvent;
import javax.media.protocol.DataSource;

public   class  audio_receive   extends  Applet   implements ControllerListener { 
      public  static  Player player =  null ;
      private  CaptureDeviceInfo di =  null ;
      private  CaptureDeviceInfo di1 =  null ;
      private MediaLocator ml= null ; 
      DataSource ds= null ;
      Processor  p;

  
      /**
       * Volatile because controllerUpdate writes them on a JMF thread while the constructor's loop
       * reads them.
       */
      private  volatile  boolean  configured =  false ;
             private  volatile  boolean  realized =  false ;
    
              public audio_receive()
        { 
                 try 
          {
                    String broadcast=System.getProperty("gdut.broadcast","255.255.255.255");
                    player=Manager.createPlayer(new MediaLocator("rtp://"+broadcast+":"+ 50000 + "/audio"));

                     // Registered before realize() so that RealizeCompleteEvent is not missed.
                     player.addControllerListener( this );
                     player.realize();
                 // Polls every 200 ms, printing "s" each time, until controllerUpdate sees
                 // RealizeCompleteEvent. The control panel and the visual component are only
                 // available once the player is realized. A player that fails to realize (another
                 // program holds port 50000, say) drops its target state, and the wait ends in the
                 // catch below.
                 while (realized== false )
         {
                     if (player.getTargetState() < Player.Realized)
                            throw new CannotRealizeException();
                     try 
                     {
                                System.out.print( "s" );
                            Thread.sleep( 200 );
                     } catch (InterruptedException ex)
                     {
                     }
              }
             Component cpc = player.getControlPanelComponent();
                     add(cpc,null );
                     player.start();
                   Component comp;
                   // getVisualComponent returns null when there is nothing to show, as with sound
                   // alone, and then no sizing is done.
                   if  ((comp = player.getVisualComponent()) !=  null ) 
                   {
              add(BorderLayout. NORTH, comp);
                          setSize( 400 ,  300 );
                          setVisible( true );
}   
       }
      catch (Exception e)
      {
              // This includes the CannotRealizeException from the wait, in which case playback is
              // not started.
              e.printStackTrace();
    
      }
}
        /**
         * main only constructs the applet, and no frame is created around it.
         */
        public   static   void  main(String args[]) {
	     new  audio_receive();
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
        
}
