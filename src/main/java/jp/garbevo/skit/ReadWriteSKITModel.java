package jp.garbevo.skit;

/**
 * The model as the model-space controllers see it: read and set.
 */
public interface ReadWriteSKITModel extends ReadOnlySKITModel, WriteOnlySKITModel {
}
