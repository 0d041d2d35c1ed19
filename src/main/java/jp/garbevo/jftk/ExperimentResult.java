/*
 * Pairs an ExperimentSetting with its elapsed time in public final fields, with no null checks.
 */
package jp.garbevo.jftk;

public final class ExperimentResult {

    public final ExperimentSetting experimentSetting;
    public final Double timeElapsed;    

    public ExperimentResult( ExperimentSetting _experimentSetting, Double _timeElapsed ){
        experimentSetting = _experimentSetting;
        timeElapsed = _timeElapsed;
    }
}
