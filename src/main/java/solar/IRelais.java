/*
 * Names eight relays; each ordinal is its bit in RelaisControl's relay byte.
 */
package solar;

public interface IRelais {


	static enum DAs {
		L_COLD,
		L_HOT,
		R_HOT,
		WW_SOLAR,
		H_COLD,
		H_HOT,
		WW_STADT,
		YY,
		;
		double offTime;
	}


}
