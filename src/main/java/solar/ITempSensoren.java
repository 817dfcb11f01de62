/*
 * Names fourteen sensors; each constant carries an unset, mutable String field SID.
 */
package solar;

public interface ITempSensoren {
	static enum SENSORS {
		KOLL_VL,
		KOLL_RL,
		SP_VL,
		SP_RL,
		SP1_O,
		SP1_M,
		SP1_U,
		HZG_VL,
		HZG_MI,
		HZG_RL,
		WW_Speicher,
		FERN_RL,
		AUSSEN,
		SP2_O,
		;
		 String SID;
	}

}
