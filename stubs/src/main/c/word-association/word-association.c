/* Stand-in for the native word-association engine (libword-association) of
 * com.jalnelix.android.lib.association.WordAssociation. It has no dictionary of its own: it
 * learns the words reported through native_update_sort (most recent first) and associates an
 * input with the rest of each learned word that starts with the input's last character, at most
 * native_set_num of them. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define MAX_WORDS 256

static jchar *words[MAX_WORDS];
static jsize lengths[MAX_WORDS];
static int nwords;
static int maxResults = 10;

static void forget(int i) {
    free(words[i]);
    memmove(&words[i], &words[i + 1], (nwords - i - 1) * sizeof(words[0]));
    memmove(&lengths[i], &lengths[i + 1], (nwords - i - 1) * sizeof(lengths[0]));
    nwords--;
}

JNIEXPORT jint JNICALL Java_com_jalnelix_android_lib_association_WordAssociation_native_1setup(JNIEnv *env, jclass cls, jstring dir) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_jalnelix_android_lib_association_WordAssociation_native_1update_1sort(JNIEnv *env, jclass cls, jstring word, jstring type) {
    if (word == NULL) return -1;
    jsize len = (*env)->GetStringLength(env, word);
    if (len < 2) return 0;
    const jchar *chars = (*env)->GetStringChars(env, word, NULL);
    for (int i = 0; i < nwords; i++) {
        if (lengths[i] == len && memcmp(words[i], chars, len * sizeof(jchar)) == 0) {
            forget(i);
            break;
        }
    }
    if (nwords == MAX_WORDS) forget(nwords - 1);
    memmove(&words[1], &words[0], nwords * sizeof(words[0]));
    memmove(&lengths[1], &lengths[0], nwords * sizeof(lengths[0]));
    words[0] = malloc(len * sizeof(jchar));
    memcpy(words[0], chars, len * sizeof(jchar));
    lengths[0] = len;
    nwords++;
    (*env)->ReleaseStringChars(env, word, chars);
    return 0;
}

JNIEXPORT jobject JNICALL Java_com_jalnelix_android_lib_association_WordAssociation_native_1association(JNIEnv *env, jclass cls, jstring input) {
    jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
    jobject list = (*env)->NewObject(env, listClass, (*env)->GetMethodID(env, listClass, "<init>", "()V"));
    jmethodID add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
    if (input == NULL) return list;
    jsize len = (*env)->GetStringLength(env, input);
    if (len == 0) return list;
    jchar last;
    (*env)->GetStringRegion(env, input, len - 1, 1, &last);
    int found = 0;
    for (int i = 0; i < nwords && found < maxResults; i++) {
        if (words[i][0] == last) {
            jstring rest = (*env)->NewString(env, words[i] + 1, lengths[i] - 1);
            (*env)->CallBooleanMethod(env, list, add, rest);
            (*env)->DeleteLocalRef(env, rest);
            found++;
        }
    }
    return list;
}

JNIEXPORT void JNICALL Java_com_jalnelix_android_lib_association_WordAssociation_native_1set_1num(JNIEnv *env, jclass cls, jint num) {
    maxResults = num > 0 ? num : 0;
}

JNIEXPORT void JNICALL Java_com_jalnelix_android_lib_association_WordAssociation_native_1destroy(JNIEnv *env, jclass cls) {
    while (nwords > 0) forget(nwords - 1);
}
