package jp.garbevo.jftk.fragmentation.ellipticalarcs;

/**
 * Result of determination whether a shape is elliptic arcs or not.
 */
public class ResultAsElliptic {

    /**
     * A determination of whether a shape is ellipse arcs or not.
     *
     * @return true if a shape is elliptic arcs, otherwise, false.
     */
    public Boolean isElliptic() {
        return isElliptic;
    }

    /**
     * The most high grade calculated for all partition parameters.
     *
     * @return grade of a elliptic arc shape.
     */
    public Double getGradeElliptic() {
        return grade;
    }

    /**
     * Create the result by parameters.
     *
     * @param _isEllipseArc
     * @param _grade
     */
    public ResultAsElliptic(Boolean _isEllipseArc, Double _grade) {
        isElliptic = _isEllipseArc;
        grade = _grade;
    }

    /**
     * Both values are boxed, so either may be null if the constructor was given null; callers that
     * unbox them should check first.
     */
    private final Boolean isElliptic;
    private final Double grade;
}
