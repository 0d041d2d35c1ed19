package jp.garbevo.jflib;

/**
 * An undoable change, run and reverted by History.
 */
public interface Command {

	void execute();

	void unexecute();
}
