/*
 * Read access to relay states, their bit string and the last write time.
 */
package solar;

public interface IRelaisControl {


	

	public boolean getDA(IRelais.DAs daName);

	
	public String getDAsZeile();
	
	
	public long getTimestamp();
	




}
