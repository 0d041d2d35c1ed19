/*
 * A stand-in for SKIT's native handwriting adapter (libadapter.so), which is not to be had.
 * It implements jp.garbevo.jflib.Zinnia.retrunWord by handing the strokes on to Debian's
 * libzinnia (package libzinnia-dev) with a Zinnia model such as the one in Debian's
 * tegaki-zinnia-japanese (/usr/share/tegaki/models/zinnia/handwriting-ja.model).
 *
 * Arguments: _width and _height are the writing area; _pixels holds the strokes as x,y pixel
 * pairs, a (-1,-1) pair ending each stroke; _text is the path of the Zinnia model. Returns a
 * Zinnia.Word with the best candidate and its score, or null when there is none. A model that
 * cannot be opened throws IllegalArgumentException.
 *
 * Build: sh stubs/build_zinnia_adapter.sh [directory]   (writes libadapter.so there)
 */
#include <jni.h>
#include <zinnia.h>

JNIEXPORT jobject JNICALL Java_jp_garbevo_jflib_Zinnia_retrunWord(JNIEnv *env, jobject self,
        jint width, jint height, jintArray pixels, jstring text)
{
    const char *model = (*env)->GetStringUTFChars(env, text, NULL);
    zinnia_recognizer_t *recognizer = zinnia_recognizer_new();
    jobject word = NULL;

    if (!zinnia_recognizer_open(recognizer, model)) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"),
                zinnia_recognizer_strerror(recognizer));
    } else {
        zinnia_character_t *character = zinnia_character_new();
        jsize length = (*env)->GetArrayLength(env, pixels);
        jint *xy = (*env)->GetIntArrayElements(env, pixels, NULL);
        size_t stroke = 0;
        jsize i;

        zinnia_character_set_width(character, width);
        zinnia_character_set_height(character, height);
        for (i = 0; i + 1 < length; i += 2) {
            if (xy[i] == -1 && xy[i + 1] == -1) {
                ++stroke;
            } else {
                zinnia_character_add(character, stroke, xy[i], xy[i + 1]);
            }
        }
        (*env)->ReleaseIntArrayElements(env, pixels, xy, JNI_ABORT);

        zinnia_result_t *result = zinnia_recognizer_classify(recognizer, character, 1);
        if (result != NULL && zinnia_result_size(result) > 0) {
            /* Word's constructor is private; JNI does not check access. */
            jclass wordClass = (*env)->FindClass(env, "jp/garbevo/jflib/Zinnia$Word");
            jmethodID init = (*env)->GetMethodID(env, wordClass, "<init>", "(Ljava/lang/String;D)V");
            jstring value = (*env)->NewStringUTF(env, zinnia_result_value(result, 0));
            word = (*env)->NewObject(env, wordClass, init, value, (jdouble) zinnia_result_score(result, 0));
        }
        if (result != NULL) {
            zinnia_result_destroy(result);
        }
        zinnia_character_destroy(character);
    }
    zinnia_recognizer_destroy(recognizer);
    (*env)->ReleaseStringUTFChars(env, text, model);
    return word;
}
