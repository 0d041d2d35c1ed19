package jp.garbevo.jftk;

/**
 * The setting an experiment was run with; ExperimentResult pairs it with the time taken.
 */
public final class ExperimentSetting {
}
