/* Stand-in for the native handwrite recogniser (libhandwrite, an ncnn model) of
 * com.jalnelix.android.lib.handwrite.ncnn.HandWrite. It recognises by templates: the dict file
 * lists characters with their strokes (line segments on a 0..100 square); the ink of the bitmap
 * (dark pixels) and each character's strokes are fitted into the same grid (the param file gives
 * its size), blurred, and compared; the characters come back best first, at most native_set_num
 * of them. The bin file (the model weights) is not needed. */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_GRID 32
#define MAX_CHARS 512
#define MAX_SEGS 16

typedef struct { float x1, y1, x2, y2; } Seg;
typedef struct { char text[16]; int nsegs; Seg segs[MAX_SEGS]; } Entry;

static Entry *entries;
static int nentries;
static int grid = 16;
static int maxResults = 10;

static void destroy(void) {
    free(entries);
    entries = NULL;
    nentries = 0;
}

static int load(const char *paramPath, const char *dictPath) {
    FILE *f = fopen(paramPath, "r");
    if (!f) return 0;
    char key[32];
    int value;
    while (fscanf(f, "%31s %d", key, &value) == 2)
        if (strcmp(key, "grid") == 0 && value >= 4 && value <= MAX_GRID) grid = value;
    fclose(f);
    f = fopen(dictPath, "r");
    if (!f) return 0;
    destroy();
    entries = calloc(MAX_CHARS, sizeof(Entry));
    char line[1024];
    while (nentries < MAX_CHARS && fgets(line, sizeof line, f)) {
        Entry *e = &entries[nentries];
        char *p = line;
        int n = 0;
        if (sscanf(p, "%15s%n", e->text, &n) != 1 || e->text[0] == '#') continue;
        p += n;
        Seg s;
        while (e->nsegs < MAX_SEGS && sscanf(p, " %f,%f,%f,%f%n", &s.x1, &s.y1, &s.x2, &s.y2, &n) == 4) {
            e->segs[e->nsegs++] = s;
            p += n;
        }
        if (e->nsegs > 0) nentries++;
    }
    fclose(f);
    return nentries > 0;
}

/* Fits the points (bounding box kept square, centred) into the grid and blurs the result. */
typedef struct { float minx, miny, maxx, maxy; } Box;

static void put(float *g, Box b, float x, float y) {
    float w = b.maxx - b.minx, h = b.maxy - b.miny, side = w > h ? w : h;
    if (side <= 0) side = 1;
    float gx = ((x - (b.minx + b.maxx) / 2) / side + 0.5f) * (grid - 1);
    float gy = ((y - (b.miny + b.maxy) / 2) / side + 0.5f) * (grid - 1);
    int ix = (int) (gx + 0.5f), iy = (int) (gy + 0.5f);
    if (ix >= 0 && ix < grid && iy >= 0 && iy < grid) g[iy * grid + ix] = 1;
}

static void blur(float *g) {
    float t[MAX_GRID * MAX_GRID];
    for (int pass = 0; pass < 2; pass++) {
        for (int y = 0; y < grid; y++)
            for (int x = 0; x < grid; x++) {
                float s = 0;
                for (int dy = -1; dy <= 1; dy++)
                    for (int dx = -1; dx <= 1; dx++) {
                        int xx = x + dx, yy = y + dy;
                        if (xx >= 0 && xx < grid && yy >= 0 && yy < grid) s += g[yy * grid + xx];
                    }
                t[y * grid + x] = s;
            }
        memcpy(g, t, sizeof(float) * grid * grid);
    }
}

static void render(const Entry *e, float *g) {
    Box b = {1e9f, 1e9f, -1e9f, -1e9f};
    memset(g, 0, sizeof(float) * grid * grid);
    for (int i = 0; i < e->nsegs; i++) {
        const Seg *s = &e->segs[i];
        b.minx = fminf(b.minx, fminf(s->x1, s->x2)); b.maxx = fmaxf(b.maxx, fmaxf(s->x1, s->x2));
        b.miny = fminf(b.miny, fminf(s->y1, s->y2)); b.maxy = fmaxf(b.maxy, fmaxf(s->y1, s->y2));
    }
    for (int i = 0; i < e->nsegs; i++) {
        const Seg *s = &e->segs[i];
        for (int k = 0; k <= 200; k++)
            put(g, b, s->x1 + (s->x2 - s->x1) * k / 200.0f, s->y1 + (s->y2 - s->y1) * k / 200.0f);
    }
    blur(g);
}

static float similarity(const float *a, const float *b) {
    double ab = 0, aa = 0, bb = 0;
    for (int i = 0; i < grid * grid; i++) {
        ab += a[i] * b[i];
        aa += a[i] * a[i];
        bb += b[i] * b[i];
    }
    return aa > 0 && bb > 0 ? (float) (ab / sqrt(aa * bb)) : 0;
}

JNIEXPORT jboolean JNICALL Java_com_jalnelix_android_lib_handwrite_ncnn_HandWrite_native_1init(
        JNIEnv *env, jclass cls, jstring param, jstring bin, jstring dict) {
    if (!param || !dict) return JNI_FALSE;
    const char *p = (*env)->GetStringUTFChars(env, param, NULL);
    const char *d = (*env)->GetStringUTFChars(env, dict, NULL);
    int ok = load(p, d);
    (*env)->ReleaseStringUTFChars(env, param, p);
    (*env)->ReleaseStringUTFChars(env, dict, d);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_jalnelix_android_lib_handwrite_ncnn_HandWrite_native_1destroy(JNIEnv *env, jclass cls) {
    destroy();
}

JNIEXPORT void JNICALL Java_com_jalnelix_android_lib_handwrite_ncnn_HandWrite_native_1set_1num(
        JNIEnv *env, jclass cls, jint num) {
    if (num > 0) maxResults = num;
}

JNIEXPORT jobject JNICALL Java_com_jalnelix_android_lib_handwrite_ncnn_HandWrite_native_1recognizer(
        JNIEnv *env, jclass cls, jobject bitmap) {
    if (!bitmap || nentries == 0) return NULL;
    jclass bc = (*env)->GetObjectClass(env, bitmap);
    jint w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getWidth", "()I"));
    jint h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getHeight", "()I"));
    if (w <= 0 || h <= 0) return NULL;
    jintArray arr = (*env)->NewIntArray(env, w * h);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getPixels", "([IIIIIII)V"),
                           arr, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) return NULL;
    jint *px = (*env)->GetIntArrayElements(env, arr, NULL);

    /* ink: opaque enough and dark */
    Box b = {1e9f, 1e9f, -1e9f, -1e9f};
    int inked = 0;
    unsigned char *ink = malloc((size_t) w * h);
    for (int i = 0; i < w * h; i++) {
        unsigned int c = (unsigned int) px[i];
        int a = c >> 24, r = (c >> 16) & 255, g = (c >> 8) & 255, bl = c & 255;
        ink[i] = a > 127 && (r * 299 + g * 587 + bl * 114) / 1000 < 128;
        if (ink[i]) {
            float x = (float) (i % w), y = (float) (i / w);
            b.minx = fminf(b.minx, x); b.maxx = fmaxf(b.maxx, x);
            b.miny = fminf(b.miny, y); b.maxy = fmaxf(b.maxy, y);
            inked++;
        }
    }
    (*env)->ReleaseIntArrayElements(env, arr, px, JNI_ABORT);
    if (inked == 0) {
        free(ink);
        return NULL;
    }
    float in[MAX_GRID * MAX_GRID], tpl[MAX_GRID * MAX_GRID];
    memset(in, 0, sizeof in);
    for (int i = 0; i < w * h; i++)
        if (ink[i]) put(in, b, (float) (i % w), (float) (i / w));
    free(ink);
    blur(in);

    float *score = malloc(sizeof(float) * nentries);
    int *order = malloc(sizeof(int) * nentries);
    for (int i = 0; i < nentries; i++) {
        render(&entries[i], tpl);
        score[i] = similarity(in, tpl);
        order[i] = i;
    }
    for (int i = 1; i < nentries; i++)
        for (int j = i; j > 0 && score[order[j]] > score[order[j - 1]]; j--) {
            int t = order[j]; order[j] = order[j - 1]; order[j - 1] = t;
        }

    jclass lc = (*env)->FindClass(env, "java/util/ArrayList");
    jobject list = (*env)->NewObject(env, lc, (*env)->GetMethodID(env, lc, "<init>", "()V"));
    jmethodID add = (*env)->GetMethodID(env, lc, "add", "(Ljava/lang/Object;)Z");
    for (int i = 0; i < nentries && i < maxResults; i++) {
        jstring s = (*env)->NewStringUTF(env, entries[order[i]].text);
        (*env)->CallBooleanMethod(env, list, add, s);
        (*env)->DeleteLocalRef(env, s);
    }
    free(score);
    free(order);
    return list;
}
