package jp.garbevo.jftk.fragmentation.ellipticalarcs;

/**
 * The partition parameters an elliptic-arc grade was found with; Answer holds them.
 */
public final class PartitionParameters {
}
