/*
 * Starts one video relay for a numbered slot, the video counterpart of audio_next. The constructor
 * maps slot portn to a local RTP source port and a destination port. It builds a video_capture_lll
 * from the source locator to the broadcast setting and calls its start(). destroy() and restart()
 * call stop() and start() on that same object, so they act only after a constructor call that
 * built it. Errors are printed and the constructor returns normally.
 */
package gdut;

import java.net.InetAddress;

import javax.media.CaptureDeviceInfo;
import javax.media.ConfigureCompleteEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DataSink;
import javax.media.EndOfMediaEvent;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.Processor;
import javax.media.RealizeCompleteEvent;
import javax.media.protocol.DataSource;

public   class  video_next   implements ControllerListener { 
	   public  static  Player player =  null ;
	   public  static  Player player1=  null ;
	   private  CaptureDeviceInfo di =  null ;
	   private  CaptureDeviceInfo di1 =  null ;
	   private MediaLocator ml= null ; 
	   private MediaLocator ml1= null ; 
       Processor  p;
       private  DataSink rtptransmitter= null ;
       private  DataSource dataOutput= null ;
       private  DataSource ds= null ;
       /**
        * The relay for this slot, used by destroy and restart. It is null when portn is outside 0
        * to 10 or when construction threw.
        */
       video_capture_lll vt;
 
       
                private  boolean  configured =  false ;
	   private  boolean  realized =  false ;
    
          public video_next( int portn)
        {  
                      try 
                      {
                     // Source port for the slot. For example, portn 3 gives 3 × 500 + 20000 =
                     // 21500, and slots 0 to 10 span 20000 to 25000, below the destinations.
                     int k=portn*500+20000;
                     // getLocalHost and getHostAddress give this machine's address as text, so the
                     // source locator names a local port.
                     InetAddress addr = InetAddress.getLocalHost(); 
                                
                                    String ip=addr.getHostAddress(); //获得本机IP
                                    String hostport=""+k;
                                    String  url1 = "rtp://" + ip + ":" + hostport + "/video/255" ;
                                    // Defaults to the limited broadcast address unless the
                                    // gdut.broadcast system property is set.
                                    String broadcast=System.getProperty("gdut.broadcast","255.255.255.255");
      
                  // The destination port is 30000 + 1000 × portn: portn 3 sends to 33000, and
                  // portn 10 to 40000. Any other portn leaves vt null, and the start call below
                  // then fails into the catch.
                  if (portn==0)
                  {
                                vt=new video_capture_lll(new MediaLocator(url1),broadcast,"30000");
                                

                  } 
                  else  if  (portn==1)
          {
                                vt=new video_capture_lll(new MediaLocator(url1),broadcast,"31000");
                                 
                  } 
                  else  if  (portn==2)
          {
                                vt=new video_capture_lll(new MediaLocator(url1),broadcast,"32000");
                                
                  } 
                  else  if  (portn==3)
          {
                                vt=new video_capture_lll(new MediaLocator(url1),broadcast,"33000");
                                
                  } 
          else  if  (portn==4)
          {
                                vt=new video_capture_lll(new MediaLocator(url1),broadcast,"34000");
                                
                  } 
          else  if  (portn==5)
          {
                                vt=new video_capture_lll(new MediaLocator(url1),broadcast,"35000");
                                
                  } 
          else  if  (portn==6)
          {
                                vt=new video_capture_lll(new MediaLocator(url1),broadcast,"36000");
                  } 
          else  if  (portn==7)
          {
                                vt=new video_capture_lll(new MediaLocator(url1),broadcast,"37000");
                  } 
          else  if  (portn==8)
          {
                                vt=new video_capture_lll(new MediaLocator(url1),broadcast,"38000");
                  } 
          else  if  (portn==9)
          {
                                vt=new video_capture_lll(new MediaLocator(url1),broadcast,"39000");
                  } 
          else  if  (portn==10)
          {
                                vt=new video_capture_lll(new MediaLocator(url1),broadcast,"40000");
                  } 
                            
                  System.out.print( "222222" );
                          vt.start();
	      System.err.print( "ok" );
                            
                    
    } catch (Exception e)
                    {
                               // Catches a failed address lookup and any exception from building
                               // or starting the relay. Nothing is retried.
                               System.out.print( "失败" );
                               e.printStackTrace();
                               
                    }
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
                
                   /**
                    * Stops the relay. restart() starts it again on the same vt. Both do nothing
                    * when no relay was built.
                    */
                   public   void  destroy() {
                if (vt!= null )
                        vt.stop();
        }

        public   void  restart() {
                if (vt!= null )
                        vt.start();
        }
}
