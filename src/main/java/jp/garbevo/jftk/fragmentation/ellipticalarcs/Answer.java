/*
 * Holds an elliptic-arc grade and the PartitionParameters it pairs with, fixed at construction and
 * exposed through two getters; null values pass through unchecked.
 */
package jp.garbevo.jftk.fragmentation.ellipticalarcs;

public class Answer {

    public Double getEllipseArcsGrade() {
        return m_ellipseArcGrade;
    }

    public PartitionParameters getPartitionParameters() {
        return m_partitionParameters;
    }

    public Answer(Double grade, PartitionParameters parameters) {
        m_ellipseArcGrade = grade;
        m_partitionParameters = parameters;
    }

    private final Double m_ellipseArcGrade;
    private final PartitionParameters m_partitionParameters;
}
