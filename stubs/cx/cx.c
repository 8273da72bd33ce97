/*
 * Stand-in for libcx, the cloud-play SDK's own native transport library (not available): the natives of
 * com.hy.changxianandroidsdk.protocol.ProtocolProxy over one TCP socket per ProtocolProxy object, to the
 * ip and port that the device allocation hands out. Built by the Maven build with gcc (stubs/cx/cx.c ->
 * target/native/libcx.so).
 *
 * Framing, both ways: 1 byte kind, 8 bytes pts (big-endian, microseconds), 4 bytes length (big-endian),
 * then the payload. Kinds: 'V' H.264 Annex-B access unit, 'A' AAC frame with ADTS header (both down),
 * 'P' protocol JSON (down and up), 'T' touch text (up). The stream stand-in server
 * (stubs/standin/changxian/StreamServer.java) speaks the same.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define ERROR_CONNECT (-61)
#define ERROR_DATA_NULL (-10001)

typedef struct conn {
    jobject proxy; /* global ref of the ProtocolProxy */
    int fd;        /* -1 until connected */
    int closed;
    char ip[64];
    int port;
    struct conn *next;
} conn;

static JavaVM *vm;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static conn *conns; /* the open connections */

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
    vm = jvm;
    return JNI_VERSION_1_6;
}

static void unlink_conn(conn *c) { /* lock held */
    for (conn **p = &conns; *p; p = &(*p)->next) {
        if (*p == c) {
            *p = c->next;
            return;
        }
    }
}

static int is_closed(conn *c) {
    pthread_mutex_lock(&lock);
    int closed = c->closed;
    pthread_mutex_unlock(&lock);
    return closed;
}

static void check(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void call_error(JNIEnv *env, conn *c, int code, const char *text) {
    jclass cls = (*env)->GetObjectClass(env, c->proxy);
    jmethodID m = (*env)->GetMethodID(env, cls, "onError", "(ILjava/lang/String;)V");
    jstring s = (*env)->NewStringUTF(env, text);
    (*env)->CallVoidMethod(env, c->proxy, m, code, s);
    check(env);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, cls);
}

static int read_full(int fd, void *buf, size_t len) {
    for (size_t done = 0; done < len;) {
        ssize_t n = recv(fd, (char *) buf + done, len - done, 0);
        if (n <= 0) {
            return -1;
        }
        done += n;
    }
    return 0;
}

static int write_full(int fd, const void *buf, size_t len) {
    for (size_t done = 0; done < len;) {
        ssize_t n = send(fd, (const char *) buf + done, len - done, MSG_NOSIGNAL);
        if (n <= 0) {
            return -1;
        }
        done += n;
    }
    return 0;
}

/* Reads frames until the socket ends; returns when it does. */
static void receive(JNIEnv *env, conn *c, int fd) {
    jclass cls = (*env)->GetObjectClass(env, c->proxy);
    jmethodID on_video = (*env)->GetMethodID(env, cls, "onVideoPacket", "(J[BI)I");
    jmethodID on_audio = (*env)->GetMethodID(env, cls, "onAudioPacket", "(J[BI)I");
    jmethodID on_protocol = (*env)->GetMethodID(env, cls, "onProtocolPacket", "(Ljava/lang/String;)I");
    unsigned char head[13];
    while (read_full(fd, head, sizeof head) == 0) {
        int64_t pts = 0;
        for (int i = 1; i < 9; i++) {
            pts = (pts << 8) | head[i];
        }
        uint32_t len = ((uint32_t) head[9] << 24) | (head[10] << 16) | (head[11] << 8) | head[12];
        char *data = malloc(len + 1);
        if (data == NULL || read_full(fd, data, len) != 0) {
            free(data);
            break;
        }
        data[len] = 0;
        if (head[0] == 'P') {
            jstring json = (*env)->NewStringUTF(env, data);
            (*env)->CallIntMethod(env, c->proxy, on_protocol, json);
            check(env);
            (*env)->DeleteLocalRef(env, json);
        } else if (head[0] == 'V' || head[0] == 'A') {
            jbyteArray bytes = (*env)->NewByteArray(env, (jsize) len);
            (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) len, (const jbyte *) data);
            (*env)->CallIntMethod(env, c->proxy, head[0] == 'V' ? on_video : on_audio, (jlong) pts, bytes, (jint) len);
            check(env);
            (*env)->DeleteLocalRef(env, bytes);
        }
        free(data);
    }
    (*env)->DeleteLocalRef(env, cls);
}

static void *run(void *arg) {
    conn *c = arg;
    JNIEnv *env;
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    struct sockaddr_in addr;
    memset(&addr, 0, sizeof addr);
    addr.sin_family = AF_INET;
    addr.sin_port = htons((uint16_t) c->port);
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    int ok = fd >= 0 && inet_pton(AF_INET, c->ip, &addr.sin_addr) == 1
             && connect(fd, (struct sockaddr *) &addr, sizeof addr) == 0;
    pthread_mutex_lock(&lock);
    if (ok && !c->closed) {
        c->fd = fd;
    }
    pthread_mutex_unlock(&lock);
    if (!is_closed(c)) {
        if (!ok) {
            call_error(env, c, ERROR_CONNECT, "connect failed");
        } else {
            jclass cls = (*env)->GetObjectClass(env, c->proxy);
            (*env)->CallVoidMethod(env, c->proxy, (*env)->GetMethodID(env, cls, "onConnected", "()V"));
            check(env);
            (*env)->DeleteLocalRef(env, cls);
            receive(env, c, fd);
            if (!is_closed(c)) {
                call_error(env, c, ERROR_DATA_NULL, "connection lost");
            }
        }
    }
    pthread_mutex_lock(&lock);
    unlink_conn(c);
    pthread_mutex_unlock(&lock);
    if (fd >= 0) {
        close(fd);
    }
    (*env)->DeleteGlobalRef(env, c->proxy);
    free(c);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

/* Marks the connection closed and wakes its thread; lock held. */
static void close_conn(conn *c) {
    c->closed = 1;
    if (c->fd >= 0) {
        shutdown(c->fd, SHUT_RDWR);
    }
    unlink_conn(c);
}

static void send_frame(JNIEnv *env, jobject self, char kind, jstring text) {
    const char *s = (*env)->GetStringUTFChars(env, text, NULL);
    uint32_t len = (uint32_t) strlen(s);
    unsigned char head[13] = {(unsigned char) kind, 0, 0, 0, 0, 0, 0, 0, 0,
                              len >> 24, len >> 16, len >> 8, len};
    pthread_mutex_lock(&lock);
    for (conn *c = conns; c; c = c->next) {
        if (c->fd >= 0 && (*env)->IsSameObject(env, c->proxy, self)) {
            if (write_full(c->fd, head, sizeof head) == 0) {
                write_full(c->fd, s, len);
            }
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, text, s);
}

JNIEXPORT void JNICALL Java_com_hy_changxianandroidsdk_protocol_ProtocolProxy_init(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_hy_changxianandroidsdk_protocol_ProtocolProxy_fini(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    while (conns) {
        close_conn(conns);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_hy_changxianandroidsdk_protocol_ProtocolProxy_open(JNIEnv *env, jobject self,
                                                                                   jstring ip, jint port) {
    conn *c = calloc(1, sizeof *c);
    const char *s = (*env)->GetStringUTFChars(env, ip, NULL);
    strncpy(c->ip, s, sizeof c->ip - 1);
    (*env)->ReleaseStringUTFChars(env, ip, s);
    c->port = port;
    c->fd = -1;
    c->proxy = (*env)->NewGlobalRef(env, self);
    pthread_mutex_lock(&lock);
    c->next = conns;
    conns = c;
    pthread_mutex_unlock(&lock);
    pthread_t thread;
    pthread_create(&thread, NULL, run, c);
    pthread_detach(thread);
}

JNIEXPORT void JNICALL Java_com_hy_changxianandroidsdk_protocol_ProtocolProxy_close(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    for (conn *c = conns, *next; c; c = next) {
        next = c->next;
        if ((*env)->IsSameObject(env, c->proxy, self)) {
            close_conn(c);
        }
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_hy_changxianandroidsdk_protocol_ProtocolProxy_touchSend(JNIEnv *env, jobject self,
                                                                                        jstring text) {
    send_frame(env, self, 'T', text);
}

JNIEXPORT void JNICALL Java_com_hy_changxianandroidsdk_protocol_ProtocolProxy_protocolSend(JNIEnv *env, jobject self,
                                                                                           jstring json) {
    send_frame(env, self, 'P', json);
}
