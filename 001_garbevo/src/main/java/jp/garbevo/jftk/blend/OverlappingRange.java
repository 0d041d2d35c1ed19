package jp.garbevo.jftk.blend;

import java.util.Comparator;

import jp.garbevo.jftk.Sigmoid;

public final class OverlappingRange {

	public static class FiguralDOLComparator implements Comparator<OverlappingRange> {

		public FiguralDOLComparator(Sigmoid _figuralTrue, Sigmoid _stateTrue) {
		}

		@Override
		public int compare(OverlappingRange _a, OverlappingRange _b) {
			throw new UnsupportedOperationException("over-sketching: issue 5");
		}
	}

	public double figuralDOL(Sigmoid _figuralTrue, Sigmoid _stateTrue) {
		throw new UnsupportedOperationException("over-sketching: issue 5");
	}

	public double kineticDOL(Sigmoid _figuralTrue, Sigmoid _kineticTrue) {
		throw new UnsupportedOperationException("over-sketching: issue 5");
	}
}
