/*
 * Bounded undo/redo history of commands: execute runs a command and records it, undo reverses the
 * newest recorded command, and redo reapplies the newest undone one.
 */
package jp.garbevo.jflib;

import java.util.ArrayDeque;

public class History {

	protected History(int _historySize) {
		m_size = _historySize;
		m_undoStack = new ArrayDeque<Command>(m_size);
		m_redoStack = new ArrayDeque<Command>(m_size);
	}
	
	public static History create(int _historySize) {
		if (_historySize < 0) {
			throw new IllegalArgumentException("_historySize must not less than 0.");
		}
		return new History(_historySize);
	}
	
	public void execute(Command _command) {
		_command.execute();
		// A size of zero still runs the command but records nothing, so undo and redo then do
		// nothing.
		if (m_size == 0) {
			return;
		}
		
		// push adds at the front, so removeLast drops the oldest entry. With size 2, executing A,
		// B and C leaves C then B, and A can no longer be undone.
		if (m_undoStack.size() == m_size) {
			m_undoStack.removeLast();
		}
		m_undoStack.push(_command);
		// A new command invalidates everything that was undone before it.
		m_redoStack.clear();
	}

	public void undo() {
		if (m_undoStack.isEmpty() == false) {
			Command command = m_undoStack.pop();
			command.unexecute();
			m_redoStack.push(command);
		}
	}
	
	public void redo() {
		if (m_redoStack.isEmpty() == false) {
			Command command = m_redoStack.pop();
			command.execute();
			m_undoStack.push(command);
		}
	}
	
	
	private final ArrayDeque<Command> m_undoStack;
	private final ArrayDeque<Command> m_redoStack;
	private final int m_size;

	
}
