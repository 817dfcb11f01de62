/*
 * Declares a target temperature getter, a heating flag and two temperature setters.
 */
package solar;

public interface ISolarParams {

	int getTempSollVL();
	
	boolean isHeizen();
	
	void setTempHeizen(int temp);

	void setTempSparen(int temp);

	
}
