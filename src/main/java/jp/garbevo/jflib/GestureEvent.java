/*
 * Pairs a gesture kind with a spline curve, and neither field changes after construction; the
 * static factory rejects null for either one, while the protected constructor stores its arguments
 * unchecked for subclasses.
 */
package jp.garbevo.jflib;

import jp.garbevo.jftk.curve.SplineCurve;

public class GestureEvent {
	
	
	/**
	 * The constants carry no fields or behaviour, so a switch over them has to name each one it
	 * handles, and reordering them changes their ordinal values.
	 */
	public enum GestureType {
		UNKNOWN,
		F_REVERCE_U,
		R_REVERCE_U,
		F_REVERCE_D,
		R_REVERCE_D,
		F_REVERCE_L,
		R_REVERCE_L,
		F_REVERCE_R,
		R_REVERCE_R,
		F_REVERCE_UL,
		R_REVERCE_UL,
		F_REVERCE_UR,
		R_REVERCE_UR,
		F_REVERCE_DL,
		R_REVERCE_DL,
		F_REVERCE_DR,
		R_REVERCE_DR,
		L_SCRATCH_R,
		R_SCRATCH_R,
		L_SCRATCH_DR,
		R_SCRATCH_DR,
		L_SCRATCH_D,
		R_SCRATCH_D,
		L_SCRATCH_DL,
		R_SCRATCH_DL,
		L_SCRATCH_L,
		R_SCRATCH_L,
		L_SCRATCH_UL,
		R_SCRATCH_UL,
		L_SCRATCH_U,
		R_SCRATCH_U,
		L_SCRATCH_UR,
		R_SCRATCH_UR,
		SEPARATE,
		REDO,
		UNDO,
		DOT
	}
	
	
	private final SplineCurve m_fsc; 
	private final GestureType m_type;
	
	protected GestureEvent(GestureType _type, SplineCurve _fsc) {
		m_type = _type;
		m_fsc = _fsc;
	}
	
	public static GestureEvent create(GestureType _type, SplineCurve _fsc) {
		ValidateUtils.throwExceptionIfNull(_type, "_type");
		ValidateUtils.throwExceptionIfNull(_fsc, "_fsc");
		
		return new GestureEvent(_type, _fsc);
	}

	public SplineCurve fsc() {
		return m_fsc;
	}
	

	public GestureType type() {
		return m_type;
	}

	
}
