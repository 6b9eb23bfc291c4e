package gdut;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Event;
import java.awt.Frame;
import java.io.IOException;

import javax.media.CaptureDeviceInfo;
import javax.media.ConfigureCompleteEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DataSink;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoProcessorException;
import javax.media.NotRealizedError;
import javax.media.Player;
import javax.media.Processor;
import javax.media.RealizeCompleteEvent;
import javax.media.control.FormatControl;
import javax.media.control.TrackControl;
import javax.media.format.AudioFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;

public   class  audio_capture   extends  Frame  implements ControllerListener { 
	   public  static  Player player =  null ;
	   private  CaptureDeviceInfo di =  null ;
	   private  CaptureDeviceInfo di1 =  null ;
	   private MediaLocator ml= null ; 
       DataSource ds= null ;
       Processor processor;
       private  DataSink d = null ;
       /**
        * Written by controllerUpdate on a JMF event thread and read by the constructor's wait
        * loops on the main thread. Volatile makes the write visible to the loop, which could
        * otherwise spin forever.
        */
       private  volatile  boolean  configured =  false ;
	   private  volatile  boolean  realized =  false ;
                
              /**
               * Stops the processor when clicked, and button2 starts it again. Both clicks are
               * routed through handleEvent.
               */
              private  Button button1 =  new  Button( "暂停" );
              private  Button button2;
    
          public audio_capture()
        {  
               
                
                           // Frame's default layout is BorderLayout, so the two buttons take the
                           // top and bottom edges. The window is shown before the media setup,
                           // which then blocks inside this constructor.
                           add(button1,BorderLayout.NORTH);
                           button2=new Button("启动");
                 	   
                           add(button2,BorderLayout. SOUTH);
                           setSize(100,100);
                           setVisible(true);
	       try {
                       processor=Manager.createProcessor( new MediaLocator("dsound://"));
                        // Registered before configure() so that ConfigureCompleteEvent and
                        // RealizeCompleteEvent reach controllerUpdate.
                        processor.addControllerListener(this);
                   } catch (NoProcessorException e1) {
                       e1.printStackTrace();
                       System.exit(- 1 );
                   } catch (IOException e1) {
                       e1.printStackTrace();
                       System.exit(- 1 );
                   }
                           // configure() is asynchronous, so the loop polls once per second for
                           // the flag that controllerUpdate sets. setContentDescriptor and
                           // getTrackControls need the Configured state, so they must stay after
                           // this wait. A processor that fails drops its target state, and that
                           // ends the process like the other failures here.
                           processor.configure();
                   while ( ! configured)
               {
                   if (processor.getTargetState() < Processor.Configured)
                       System.exit(- 1 );
                   try 
                   {
                       Thread.sleep( 1000 );
                   } catch (InterruptedException e) {
                   }
               }
                           // Asks for output in the raw content type instead of a file format, so
                           // the data output carries the encoded track to the RTP sink.
                           processor.setContentDescriptor( new  ContentDescriptor("raw"));
                           TrackControl track[] = processor.getTrackControls();
                           boolean encodingOk =  false ;

	               // Encodes only the first track that has a FormatControl and accepts the format.
	               // Every later track, and every track without one, is disabled. If no track
	               // accepts it, all tracks end up disabled.
	               for ( int  i =  0 ; i < track.length; i ++ )
               {
                   if  ( ! encodingOk && track[i]  instanceof  FormatControl) 
                   {
                                
	                     // setFormat returns null when the track cannot take the format. μ-law at
	                     // 8000 samples per second, 8 bits and one channel gives 8000 × 8 = 64 000
	                     // bits per second.
	                     if  (track[i].setFormat(
	                                    new   AudioFormat(AudioFormat.ULAW_RTP, 8000, 8,
	                                           1)) ==  null ) 
	                                        track[i].setEnabled( false );
        	            else 
	                            encodingOk =  true ;
        	        } 
        	        else 
        	           track[i].setEnabled( false );
	               }
              // Realize comes after the format loop because the processor commits to the chosen
              // track formats when it realizes.
              processor.realize();
                   while ( ! realized)
               {
                   if (processor.getTargetState() < Processor.Realized)
                       System.exit(- 1 );
                   try 
                   {
                       Thread.sleep( 1000 );
                   } catch (InterruptedException e) {
                   }
               }
/***************************************************************************************************************************************
 *                                                                                                                                      
 *                                                T R A N S M I T T     E R                                                             
 */
		     DataSource ds= null ;
         try
         {
             // The processor is realized by this point, so its output is available. If it still
             // raises NotRealizedError, the process exits.
             ds=processor.getDataOutput();
         }
         catch(NotRealizedError e)
         {
             System.exit(- 1 );
         }
      try
      {
    	   // Sends to the gdut.broadcast setting (by default the limited broadcast address) on port
    	   // 50000, the port audio_receive listens on. The trailing 255 is the time-to-live.
    	   String broadcast=System.getProperty("gdut.broadcast","255.255.255.255");
    	   String url= "rtp://"+broadcast+ ":"+ 50000 + "/audio/255";
    	   MediaLocator m= new MediaLocator(url);
    	  d=Manager.createDataSink(ds, m);
                     // The sink is opened and started before the output source and the processor
                     // start, so it is ready when data begins to flow.
                     d.open();
                     d.start();
                     ds.start();
                  processor.start();
      }
      catch(Exception  e)
         {
             // A bad locator, a failed sink or a failed start each end the process here.
             System.exit(- 1 );
       }

}
                
		   public   static   void  main(String args[])
                  {
                          
	               new  audio_capture();
	               
                  } 
				public   void  controllerUpdate(ControllerEvent evt) 
				{
						
		         if  (evt  instanceof  RealizeCompleteEvent) 
			{
					realized =  true ;
		        } 
				else   if  (evt  instanceof  ConfigureCompleteEvent) 
				{
					configured =  true ;
		        } 
				else   if  (evt  instanceof  EndOfMediaEvent) 
		        {

		       } 
			    }
	           /**
	            * Uses the AWT 1.0 event model. Returning true marks a button's action as handled,
	            * and other events go to Frame's default handling.
	            */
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
        private  void button1_Clicked(Event event) {
           System.err.println( "........................" );
                          // stop leaves the data sink open, so button2's processor.start() resumes
                          // sending on the same RTP session.
                          processor.stop();
           System.err.println( "已经停止！！！" );
           }
                 /**
                  * Restarts a stopped processor.
                  */
                 private  void button2_Clicked(Event event) 
                 {
                 System.err.println( "........................" );
                 processor.start();
         System.err.println( "已经开始！！！" );
                 }
	       
}
