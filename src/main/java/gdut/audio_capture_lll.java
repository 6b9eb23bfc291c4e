/*
 * Runs the same capture-encode-send pipeline as audio_capture, but for a source and destination
 * chosen by the caller, as audio_next does. The constructor creates a processor for the given
 * locator, waits on the configured flag, sets one track to 8 kHz mono μ-law, waits on the realized
 * flag, then opens an RTP data sink to ip:port and starts it. controllerUpdate sets both volatile
 * flags from JMF's event thread. Failures after realization, unlike those during the waits, end
 * the whole process with status -1.
 */
package gdut;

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

/**
 * Same pipeline as audio_capture but without a window. It reads from the given locator, re-encodes
 * the audio and sends it over RTP to ip:port. The constructor blocks until sending has started, or
 * throws IllegalStateException when the processor fails.
 */
public   class  audio_capture_lll   implements ControllerListener { 
	   public  static  Player player =  null ;
	   private  CaptureDeviceInfo di =  null ;
	   private  CaptureDeviceInfo di1 =  null ;
	   private MediaLocator ml= null ; 
       DataSource ds= null ;
       Processor processor;
       private  DataSink d = null ;
       /**
        * Set on the JMF event thread by controllerUpdate and polled by the constructor. Volatile
        * lets the loops see the change.
        */
       private  volatile  boolean  configured =  false ;
	   private  volatile  boolean  realized =  false ;
    
          public audio_capture_lll( MediaLocator url,String ip,String port)
        {  
                
	       try {
	                    processor=Manager.createProcessor(url);
	                    // Added before configure() so that neither completion event is missed.
	                    processor.addControllerListener(this);
                   } catch (NoProcessorException e1) {
                       e1.printStackTrace();
                   } catch (IOException e1) {
                       e1.printStackTrace();
                   }
                           // Polls once per second for ConfigureCompleteEvent, because track
                           // formats can only be set once the processor is configured. A processor
                           // that fails (its source port is taken, say) drops its target state, and
                           // the caller gets the failure.
                           processor.configure();
                   while ( ! configured)
               {
                   if (processor.getTargetState() < Processor.Configured)
                       throw new IllegalStateException( "processor not configured" );
                   try 
                   {
                       Thread.sleep( 1000 );
                   } catch (InterruptedException e) {
                   }
               }
                           processor.setContentDescriptor( new  ContentDescriptor("raw"));
                           TrackControl track[] = processor.getTrackControls();
                           boolean encodingOk =  false ;

	               // Only the first track that has a FormatControl and accepts the format stays
	               // enabled. All others are disabled, so the output carries one stream.
	               for ( int  i =  0 ; i < track.length; i ++ )
               {
                   if  ( ! encodingOk && track[i]  instanceof  FormatControl) 
                   {
                                
	                     // A null result means the track rejected 8000 Hz, 8-bit, mono μ-law, so
	                     // the track is switched off and the next candidate is tried.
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
              // Formats are fixed before this call, since they can be changed only while the
              // processor is configured and not yet realized.
              processor.realize();
                   while ( ! realized)
               {
                   if (processor.getTargetState() < Processor.Realized)
                       throw new IllegalStateException( "processor not realized" );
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
             ds=processor.getDataOutput();
         }
         catch(NotRealizedError e)
         {
             // Unlike the wait loops, this catch and the one below end the whole process instead
             // of throwing to the caller.
             System.exit(- 1 );
         }
      try
      {
                           String url1 = "rtp://" + ip + ":" + port + "/audio/255" ;
    	   MediaLocator m= new MediaLocator(url1);
    	  d=Manager.createDataSink(ds, m);
                     // The sink is opened and started before the output source and the processor,
                     // so it is ready when data flows.
                     d.open();
                     d.start();
                     ds.start();
                  processor.start();
      }
      catch(Exception  e)
         {
    	  System.exit(- 1 );
       }

}
                
				/**
				 * Called by JMF for every event from the processor. End of media is ignored.
				 */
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
	       
}
