package jp.garbevo.jftk.recognition;

public final class RecognitionResult {
}
