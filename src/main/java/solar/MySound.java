/*
 * Plays sampled audio through a Java Sound Clip, either from a classpath resource under sound// or
 * from a file path. Both methods block, polling every 100 ms until the clip stops, and then close
 * the clip and the stream. Every failure is printed, never thrown.
 */
package solar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;


public class MySound {
	
	  public void play( String resourceName ) {
		    InputStream in = null;
		    try {
		        in = getClass().getClassLoader().getResourceAsStream( "sound//" + resourceName );
		        // A missing resource returns silently, with no message.
		        if ( in == null )
		          return;
		        AudioInputStream ais = AudioSystem.getAudioInputStream( in );
		        AudioFormat format = ais.getFormat();
		        // Clip buffer size in bytes is frames times bytes per frame; for example, 44100
		        // frames of 4 bytes give 176400.
		        int audioSize = (int) ais.getFrameLength() * format.getFrameSize();
		        DataLine.Info info = new DataLine.Info( Clip.class, format, audioSize );
		        Clip clip = (Clip) AudioSystem.getLine( info );
		        clip.open( ais );
		        clip.start();
		        // Waits at least 100 ms, even for a shorter clip.
		        do {
		        	try { Thread.sleep( 100 ); } catch ( Exception e ) { }
		        } while ( clip.isRunning() );
		        clip.stop();
		        clip.close();
		    } catch ( Exception e ) {
		    	System.out.println( "play: " + e );
		    } finally {
		    	try { if ( in != null ) in.close(); } catch ( Exception e ) { }
		    }

	  }
	  
	  public static void playFile(String dateiname) {
		    InputStream in = null;
		    try {
		    	
		    	File f = new File(dateiname);
		    	byte[] buffer = new byte[(int) f.length()];
		        in = new BufferedInputStream(new FileInputStream(f));
		        if ( in == null )
		          return;
		        // The BufferedInputStream supplies the mark/reset support that
		        // AudioSystem.getAudioInputStream needs on a raw stream to detect the format.
		        AudioInputStream ais = AudioSystem.getAudioInputStream( in );
		        AudioFormat format = ais.getFormat();
		        int audioSize = (int) ais.getFrameLength() * format.getFrameSize();
		        DataLine.Info info = new DataLine.Info( Clip.class, format, audioSize );
		        Clip clip = (Clip) AudioSystem.getLine( info );
		        clip.open( ais );
		        clip.start();
		        do {
		        	try { Thread.sleep( 100 ); } catch ( Exception e ) { }
		        } while ( clip.isRunning() );
		        clip.stop();
		        clip.close();
		    } catch ( Exception e ) {
		    	System.out.println( "play: " + e );
		    } finally {
		    	try { if ( in != null ) in.close(); } catch ( Exception e ) { }
		    }

	  }
	  
	  /**
	   * Looks up ABOUT.WAV relative to the working directory.
	   */
	  public static void main(String[] args) {
		  System.out.println("Pling");
		  
		  playFile("ABOUT.WAV");
	  }
	  


}
