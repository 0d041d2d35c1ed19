package jp.garbevo.jftk;

/**
 * Enumaration of types of snapping methods.
 */
public enum SnapMethod {

    /**
     * Snapping with intersecting fragments
     */
    IFGS /* Intersection Fragment Geometric Snap */,
    /**
     * Snapping with mergeing fragments
     */
    MFGS /* Merging Fragment Geometric Snap */
}
