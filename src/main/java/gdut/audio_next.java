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

public   class  audio_next   implements ControllerListener { 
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
         * The relay for this slot. It stays null when portn is outside 0 to 10 or when the relay
         * constructor throws.
         */
        audio_capture_lll vt;

  
    private  boolean  configured =  false ;
	   private  boolean  realized =  false ;
    
          public audio_next( int portn)
        {  
                      try 
                      {
                     // Source port for the slot. For example, portn 2 gives 2 × 1600 + 50000 =
                     // 53200.
                     int k=portn*1600+50000;
                     InetAddress addr = InetAddress.getLocalHost(); 
                                
                                    // getLocalHost resolves this machine's name and getHostAddress
                                    // gives its address as text, so the source locator names a
                                    // local port.
                                    String ip=addr.getHostAddress(); //获得本机IP
                                    String hostport=""+k;
                                    String  url1 = "rtp://" + ip + ":" + hostport + "/audio/255" ;
                                    String broadcast=System.getProperty("gdut.broadcast","255.255.255.255");
      
                  // The destination port is 50010 + 10 × portn: portn 2 sends to port 50030, and
                  // portn 10 to 50110. Any other portn builds nothing.
                  if (portn==0)
                  {
                     vt=new audio_capture_lll(new MediaLocator(url1),broadcast,"50010");
                                
                  } 
                  else  if  (portn==1)
          {
             vt=new audio_capture_lll(new MediaLocator(url1),broadcast,"50020");
                                 
                  } 
                  else  if  (portn==2)
          {
              vt=new audio_capture_lll(new MediaLocator(url1),broadcast,"50030");
                                
                  } 
                  else  if  (portn==3)
          {
                                vt=new audio_capture_lll(new MediaLocator(url1),broadcast,"50040");
                                
                  } 
          else  if  (portn==4)
          {
                                vt=new audio_capture_lll(new MediaLocator(url1),broadcast,"50050");
                                
                  } 
          else  if  (portn==5)
          {
                                vt=new audio_capture_lll(new MediaLocator(url1),broadcast,"50060");
                                
                  } 
          else  if  (portn==6)
          {
             vt=new audio_capture_lll(new MediaLocator(url1),broadcast,"50070");
                  } 
          else  if  (portn==7)
          {
              vt=new audio_capture_lll(new MediaLocator(url1),broadcast,"50080");
                  } 
          else  if  (portn==8)
          {
              vt=new audio_capture_lll(new MediaLocator(url1),broadcast,"50090");
                  } 
          else  if  (portn==9)
          {
              vt=new audio_capture_lll(new MediaLocator(url1),broadcast,"50100");
                  } 
          else  if  (portn==10)
          {
              vt=new audio_capture_lll(new MediaLocator(url1),broadcast,"50110");
                  } 
                            
                 
	      // Reached only after audio_capture_lll has started sending, or at once when no branch
	      // matched.
	      System.out.print( "哈哈哈哈哈哈" );
	      System.err.print( "ok" );
                            
                    
    } catch (Exception e)
                    {
                               // Catches the UnknownHostException from getLocalHost and the
                               // IllegalStateException from a processor that fails to configure or
                               // realize. Failures later in the relay end the process instead.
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
        
}
