package jp.garbevo.jftk.fragmentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * A piece of a stroke between corners, to be identified as one primitive.
 */
public final class IdentificationFragment extends Fragment {

	public static IdentificationFragment create(SplineCurve _curve) {
		return new IdentificationFragment(_curve);
	}

	@Override
	public SplineCurve curve() {
		return m_curve;
	}

	/**
	 * The curve reaching into the neighbouring partitions up to their bodies; a null partition
	 * adds nothing on its side.
	 */
	public SplineCurve extendCurve(PartitionFragment _start, PartitionFragment _end) {
		List<Point> points = new ArrayList<>(Arrays.asList(m_curve.controlPoints()));
		if (_start != null && _start.body().time() < points.get(0).time()) {
			points.add(0, _start.body());
		}
		if (_end != null && _end.body().time() > points.get(points.size() - 1).time()) {
			points.add(_end.body());
		}
		return SplineCurve.create(points.toArray(new Point[points.size()]), m_curve.lengthPerUnit());
	}

	@Override
	public IdentificationFragment invert() {
		return new IdentificationFragment(m_curve.invert());
	}

	@Override
	public IdentificationFragment transform(TransformMatrix _mat) {
		return new IdentificationFragment(m_curve.transform(_mat));
	}

	private IdentificationFragment(SplineCurve _curve) {
		m_curve = _curve;
	}

	private final SplineCurve m_curve;
}
