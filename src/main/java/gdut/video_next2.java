package gdut;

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

public   class  video_next2   implements ControllerListener { 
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
       video_capture_lll vt;
 
       
                private  boolean  configured =  false ;
	   private  boolean  realized =  false ;
    
          public video_next2( int portn)
        {  
                      try 
                      {
     // The argument is the destination port. For example, video_next2(20000) sends to the group on
     // port 20000, where video_receive listens by default.
     String hostport=""+portn;
     // The source is the gdut.source setting, and the constructor argument does not change it.
     String source=System.getProperty("gdut.source","192.168.1.135");
     // The source port is fixed at 22224 whatever the argument is.
     String url1 = "rtp://" +  source  + ":" + "22224" + "/video/255" ;
                      
                                // The destination is the gdut.group setting, by default in the IPv4
                                // multicast range, so any host that joins the group can receive.
                                String group=System.getProperty("gdut.group","224.123.111.101");
                                vt=new video_capture_lll(new MediaLocator(url1),group,hostport);
                                                
                          vt.start();
                            
                    
    } catch (Exception e)
                    {
                               // If construction throws, vt stays null, and destroy and restart
                               // then do nothing.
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
                    * Stops the relay. restart() starts it again. Both do nothing when no relay was
                    * built.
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
