package jp.garbevo.jftk.recognition;

import jp.garbevo.jftk.curve.primitive.PrimitiveCurve;

/**
 * A recognized primitive, before snapping, with the fuzziness of the stroke it came from.
 */
public final class RecognitionResult {

	public static RecognitionResult create(PrimitiveCurve _curve, double _fuzziness) {
		return new RecognitionResult(_curve, _fuzziness);
	}

	public PrimitiveCurve curve() { return m_curve; }

	/**
	 * The mean fuzziness of the stroke, given to the primitive's feature points when they snap.
	 */
	public double fuzziness() { return m_fuzziness; }

	private RecognitionResult(PrimitiveCurve _curve, double _fuzziness) {
		m_curve = _curve;
		m_fuzziness = _fuzziness;
	}

	private final PrimitiveCurve m_curve;
	private final double m_fuzziness;
}
