package jp.garbevo.jflib.learning;

/**
 * Drawing-skill data of one identification fragment, collected by FSCITask.learning.
 */
public final class DrawingData {
}
