/* Stand-in for the native data-memory store (libdata-memory) of
 * com.jalnelix.android.lib.datamemory.DataMemory: each native_save_data writes one file under the
 * root set by native_setup; the files can be listed and deleted. It holds no security keys
 * (native_get_security_key gives null). */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

static char root[1024];
static int counter;

JNIEXPORT void JNICALL Java_com_jalnelix_android_lib_datamemory_DataMemory_native_1setup(JNIEnv *env, jclass cls, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(root, sizeof(root), "%s", p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    mkdir(root, 0700);
}

JNIEXPORT jint JNICALL Java_com_jalnelix_android_lib_datamemory_DataMemory_native_1save_1data(JNIEnv *env, jclass cls, jstring content) {
    if (root[0] == 0 || content == NULL) return -1;
    char name[1200];
    snprintf(name, sizeof(name), "%s/%ld_%d.dat", root, (long) time(NULL), counter++);
    FILE *f = fopen(name, "w");
    if (f == NULL) return -1;
    const char *c = (*env)->GetStringUTFChars(env, content, NULL);
    fputs(c, f);
    (*env)->ReleaseStringUTFChars(env, content, c);
    fclose(f);
    return 0;
}

JNIEXPORT jobject JNICALL Java_com_jalnelix_android_lib_datamemory_DataMemory_native_1get_1all_1file_1dir_1path(JNIEnv *env, jclass cls) {
    jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
    jobject list = (*env)->NewObject(env, listClass, (*env)->GetMethodID(env, listClass, "<init>", "()V"));
    jmethodID add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
    DIR *dir = root[0] ? opendir(root) : NULL;
    if (dir == NULL) return list;
    struct dirent *e;
    char name[1400];
    while ((e = readdir(dir)) != NULL) {
        if (e->d_name[0] == '.') continue;
        snprintf(name, sizeof(name), "%s/%s", root, e->d_name);
        jstring s = (*env)->NewStringUTF(env, name);
        (*env)->CallBooleanMethod(env, list, add, s);
        (*env)->DeleteLocalRef(env, s);
    }
    closedir(dir);
    return list;
}

JNIEXPORT jint JNICALL Java_com_jalnelix_android_lib_datamemory_DataMemory_native_1delete_1source_1file(JNIEnv *env, jclass cls, jboolean all, jobject paths) {
    jobject list = all ? Java_com_jalnelix_android_lib_datamemory_DataMemory_native_1get_1all_1file_1dir_1path(env, cls) : paths;
    if (list == NULL) return 0;
    jclass listClass = (*env)->FindClass(env, "java/util/List");
    jint n = (*env)->CallIntMethod(env, list, (*env)->GetMethodID(env, listClass, "size", "()I"));
    jmethodID get = (*env)->GetMethodID(env, listClass, "get", "(I)Ljava/lang/Object;");
    int deleted = 0;
    for (jint i = 0; i < n; i++) {
        jstring s = (jstring) (*env)->CallObjectMethod(env, list, get, i);
        if (s == NULL) continue;
        const char *p = (*env)->GetStringUTFChars(env, s, NULL);
        if (remove(p) == 0) deleted++;
        (*env)->ReleaseStringUTFChars(env, s, p);
    }
    return deleted;
}

JNIEXPORT jstring JNICALL Java_com_jalnelix_android_lib_datamemory_DataMemory_native_1get_1security_1key(JNIEnv *env, jclass cls, jstring type, jstring localKey) {
    return NULL;
}
