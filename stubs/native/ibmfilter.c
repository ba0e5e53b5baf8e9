/*
 * Stand-in for the native cranking filter libibmfilter.so (not served here), built by the Maven
 * build with gcc. Implements Version(), Init() and Input(type, samples) of
 * com.dorritro.jumpsurge.jni.btmobile.so.ibmfilter. Samples are voltages 4 ms apart. A cranking
 * event is a fall of more than DROP volts below the rest level (mean of the REST samples before),
 * at least MIN_LEN samples long, that recovers above that line; POST samples after the recovery it
 * calls the static com.dorritro.jumpsurge.jni.btmobile.jni.ibmfilter.Output(type, crankingTimeCount,
 * secondIndex, volMin, volStart, data) on the calling thread: type as given to Input, volMin the
 * minimum, volStart the voltage where the fall started (start point), crankingTimeCount the
 * samples from the start point to the recovery, secondIndex the start point's index in data, data
 * the samples from up to PRE before the start point on.
 * Then it starts over, as after Init().
 */
#include <jni.h>
#include <string.h>

#define CAP 8192
#define REST 25
#define DROP 1.0f
#define MIN_LEN 10
#define PRE 250
#define POST 125

static float buf[CAP], rest;
static int n, below = -1, end = -1;

static void reset(void) { n = 0; below = end = -1; }

JNIEXPORT jstring JNICALL Java_com_dorritro_jumpsurge_jni_btmobile_so_ibmfilter_Version(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "ibmfilter stand-in 1.0");
}

JNIEXPORT void JNICALL Java_com_dorritro_jumpsurge_jni_btmobile_so_ibmfilter_Init(JNIEnv *env, jclass cls) {
    (*env)->MonitorEnter(env, cls);
    reset();
    (*env)->MonitorExit(env, cls);
}

/* Reports the finished event and starts over; returns 0 when Java threw. */
static int report(JNIEnv *env, jint type) {
    int start = below, min = below, from;
    while (start > 0 && buf[start - 1] > buf[start]) start--;
    for (int i = below; i < end; i++) if (buf[i] < buf[min]) min = i;
    from = start > PRE ? start - PRE : 0;
    jfloatArray data = (*env)->NewFloatArray(env, n - from);
    if (!data) return 0;
    (*env)->SetFloatArrayRegion(env, data, 0, n - from, buf + from);
    jint crankingTimeCount = end - start, secondIndex = start - from;
    jfloat volMin = buf[min], volStart = buf[start];
    reset();
    jclass c = (*env)->FindClass(env, "com/dorritro/jumpsurge/jni/btmobile/jni/ibmfilter");
    if (!c) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, c, "Output", "(IIIFF[F)V");
    if (!m) return 0;
    (*env)->CallStaticVoidMethod(env, c, m, type, crankingTimeCount, secondIndex, volMin, volStart, data);
    (*env)->DeleteLocalRef(env, data);
    (*env)->DeleteLocalRef(env, c);
    return !(*env)->ExceptionCheck(env);
}

JNIEXPORT void JNICALL Java_com_dorritro_jumpsurge_jni_btmobile_so_ibmfilter_Input(JNIEnv *env, jclass cls, jint type, jfloatArray samples) {
    jsize len = (*env)->GetArrayLength(env, samples);
    jfloat *v = (*env)->GetFloatArrayElements(env, samples, NULL);
    if (!v) return;
    (*env)->MonitorEnter(env, cls);
    for (jsize i = 0; i < len; i++) {
        if (n == CAP) { /* keeps the latest samples; an event this long is dropped */
            memmove(buf, buf + CAP - PRE - REST, (PRE + REST) * sizeof(float));
            n = PRE + REST;
            below = end = -1;
        }
        buf[n++] = v[i];
        if (below < 0) {
            if (n <= REST) continue;
            float sum = 0;
            for (int k = n - 1 - REST; k < n - 1; k++) sum += buf[k];
            if (v[i] < sum / REST - DROP) { rest = sum / REST; below = n - 1; }
        } else if (end < 0) {
            if (v[i] >= rest - DROP) {
                if (n - 1 - below < MIN_LEN) below = -1; /* a glitch, not a crank */
                else end = n - 1;
            }
        } else if (n - 1 - end >= POST && !report(env, type)) break;
    }
    (*env)->MonitorExit(env, cls);
    (*env)->ReleaseFloatArrayElements(env, samples, v, JNI_ABORT);
}
