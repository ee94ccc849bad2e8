/* Stand-in for the sslocal runtime (libappmodules) behind SsLocalNativeBridge: takes the config, receives the tun fd, counts and reports traffic, runs the URL check; no proxying, and its signature check always refuses. */
#include <jni.h>
#include <arpa/inet.h>
#include <errno.h>
#include <netinet/in.h>
#include <poll.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <sys/un.h>
#include <time.h>
#include <unistd.h>

#define PATH_LEN 1024

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_t worker;
static volatile int running = 0;
static volatile int stop_requested = 0;
static char last_error[512];

static char tun_path[PATH_LEN], stat_path[PATH_LEN], protect_path[PATH_LEN], report_path[PATH_LEN], test_url[PATH_LEN];
static int interval_sec, timeout_sec, expected_status;
static int tun_listen_fd = -1, tun_fd = -1, stat_fd = -1;
static int64_t tx_total, rx_total;
static int failures;

static void set_error(const char *what, int err) {
    pthread_mutex_lock(&lock);
    if (err) snprintf(last_error, sizeof last_error, "%s: %s", what, strerror(err));
    else snprintf(last_error, sizeof last_error, "%s", what);
    pthread_mutex_unlock(&lock);
}

static int64_t now_ms(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (int64_t) tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

/* Value of the first "key": "..." in the JSON text, with org.json's escapes undone; "" when absent. */
static void json_string(const char *json, const char *key, char *out, size_t size) {
    char pattern[128];
    snprintf(pattern, sizeof pattern, "\"%s\"", key);
    out[0] = 0;
    const char *p = strstr(json, pattern);
    if (!p) return;
    p += strlen(pattern);
    while (*p == ' ' || *p == ':') p++;
    if (*p != '"') return;
    p++;
    size_t n = 0;
    while (*p && *p != '"' && n + 1 < size) {
        if (*p == '\\' && p[1]) p++;
        out[n++] = *p++;
    }
    out[n] = 0;
}

static int json_int(const char *json, const char *key, int fallback) {
    char pattern[128];
    snprintf(pattern, sizeof pattern, "\"%s\"", key);
    const char *p = strstr(json, pattern);
    if (!p) return fallback;
    p += strlen(pattern);
    while (*p == ' ' || *p == ':') p++;
    return (*p >= '0' && *p <= '9') ? atoi(p) : fallback;
}

static int unix_socket(const char *path, int listen_on) {
    int fd = socket(AF_UNIX, SOCK_STREAM, 0);
    if (fd < 0) return -1;
    struct sockaddr_un addr;
    memset(&addr, 0, sizeof addr);
    addr.sun_family = AF_UNIX;
    strncpy(addr.sun_path, path, sizeof addr.sun_path - 1);
    int ok = listen_on ? (bind(fd, (struct sockaddr *) &addr, sizeof addr) == 0 && listen(fd, 4) == 0)
                       : connect(fd, (struct sockaddr *) &addr, sizeof addr) == 0;
    if (!ok) {
        int err = errno;
        close(fd);
        errno = err;
        return -1;
    }
    return fd;
}

/* Takes the descriptor the service sends along with one byte of data. */
static int receive_fd(int conn) {
    char byte;
    char control[CMSG_SPACE(sizeof(int))];
    struct iovec iov = {&byte, 1};
    struct msghdr msg;
    memset(&msg, 0, sizeof msg);
    msg.msg_iov = &iov;
    msg.msg_iovlen = 1;
    msg.msg_control = control;
    msg.msg_controllen = sizeof control;
    if (recvmsg(conn, &msg, 0) <= 0) return -1;
    struct cmsghdr *cmsg = CMSG_FIRSTHDR(&msg);
    if (!cmsg || cmsg->cmsg_type != SCM_RIGHTS) return -1;
    int fd;
    memcpy(&fd, CMSG_DATA(cmsg), sizeof fd);
    return fd;
}

/* Asks the service's protect socket to keep this socket out of the tunnel; 0 when it agreed. */
static int protect_socket(int fd) {
    if (!protect_path[0]) return 0;
    int conn = unix_socket(protect_path, 0);
    if (conn < 0) return -1;
    char byte = 1, reply = (char) 0xFF;
    char control[CMSG_SPACE(sizeof(int))];
    memset(control, 0, sizeof control);
    struct iovec iov = {&byte, 1};
    struct msghdr msg;
    memset(&msg, 0, sizeof msg);
    msg.msg_iov = &iov;
    msg.msg_iovlen = 1;
    msg.msg_control = control;
    msg.msg_controllen = sizeof control;
    struct cmsghdr *cmsg = CMSG_FIRSTHDR(&msg);
    cmsg->cmsg_level = SOL_SOCKET;
    cmsg->cmsg_type = SCM_RIGHTS;
    cmsg->cmsg_len = CMSG_LEN(sizeof(int));
    memcpy(CMSG_DATA(cmsg), &fd, sizeof fd);
    int ok = sendmsg(conn, &msg, 0) == 1 && read(conn, &reply, 1) == 1 && reply == 0;
    close(conn);
    return ok ? 0 : -1;
}

/* One HTTP GET to an IPv4 http:// URL; the status code, or -1 with err set. */
static int http_check(const char *url, char *err, size_t err_size) {
    char host[256], path[512] = "/";
    int port = 80;
    if (strncmp(url, "http://", 7) != 0) { snprintf(err, err_size, "only http:// URLs"); return -1; }
    const char *p = url + 7, *slash = strchr(p, '/');
    size_t host_len = slash ? (size_t) (slash - p) : strlen(p);
    if (host_len >= sizeof host) host_len = sizeof host - 1;
    memcpy(host, p, host_len);
    host[host_len] = 0;
    if (slash) snprintf(path, sizeof path, "%s", slash);
    char *colon = strchr(host, ':');
    if (colon) { *colon = 0; port = atoi(colon + 1); }
    struct sockaddr_in addr;
    memset(&addr, 0, sizeof addr);
    addr.sin_family = AF_INET;
    addr.sin_port = htons((uint16_t) port);
    if (inet_pton(AF_INET, host, &addr.sin_addr) != 1) { snprintf(err, err_size, "host is not an IPv4 address"); return -1; }
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0) { snprintf(err, err_size, "socket: %s", strerror(errno)); return -1; }
    struct timeval tv = {timeout_sec, 0};
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
    setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
    if (protect_socket(fd) != 0) { snprintf(err, err_size, "protect failed"); close(fd); return -1; }
    if (connect(fd, (struct sockaddr *) &addr, sizeof addr) != 0) {
        snprintf(err, err_size, "connect: %s", strerror(errno));
        close(fd);
        return -1;
    }
    char request[1024], response[64];
    int len = snprintf(request, sizeof request, "GET %s HTTP/1.0\r\nHost: %s\r\n\r\n", path, host);
    int code = -1;
    if (write(fd, request, (size_t) len) == len) {
        ssize_t n = read(fd, response, sizeof response - 1);
        if (n > 12) { response[n] = 0; code = atoi(response + 9); }
    }
    if (code < 0) snprintf(err, err_size, "no HTTP answer");
    close(fd);
    return code;
}

static void json_escape(const char *in, char *out, size_t size) {
    size_t n = 0;
    for (; *in && n + 2 < size; in++) {
        if (*in == '"' || *in == '\\') out[n++] = '\\';
        out[n++] = *in;
    }
    out[n] = 0;
}

/* Runs the URL check once and writes the connectivity report the module reads. */
static void url_test(void) {
    char err[256] = "", url[PATH_LEN * 2], err_json[512], tmp[PATH_LEN + 8];
    int64_t started = now_ms();
    int code = http_check(test_url, err, sizeof err);
    int64_t latency = now_ms() - started;
    int ok = code == expected_status;
    if (!ok && code > 0) snprintf(err, sizeof err, "unexpected status %d", code);
    failures = ok ? 0 : failures + 1;
    if (!report_path[0]) return;
    json_escape(test_url, url, sizeof url);
    json_escape(err, err_json, sizeof err_json);
    snprintf(tmp, sizeof tmp, "%s.tmp", report_path);
    FILE *f = fopen(tmp, "w");
    if (!f) return;
    fprintf(f, "{\"state\":\"%s\",\"url\":\"%s\",", ok ? "ok" : "failed", url);
    if (code > 0) fprintf(f, "\"status_code\":%d,\"latency_ms\":%lld,", code, (long long) latency);
    fprintf(f, "\"last_checked_at\":%lld,\"last_error\":\"%s\",\"consecutive_failures\":%d}",
            (long long) now_ms(), err_json, failures);
    fclose(f);
    rename(tmp, report_path);
}

/* Sends the totals to the stat socket: tx then rx, little-endian 64-bit. */
static void report_stats(void) {
    if (!stat_path[0]) return;
    if (stat_fd < 0) stat_fd = unix_socket(stat_path, 0);
    if (stat_fd < 0) return;
    unsigned char buf[16];
    for (int i = 0; i < 8; i++) {
        buf[i] = (unsigned char) (tx_total >> (8 * i));
        buf[8 + i] = (unsigned char) (rx_total >> (8 * i));
    }
    if (write(stat_fd, buf, sizeof buf) != (ssize_t) sizeof buf) { close(stat_fd); stat_fd = -1; }
}

static void *run(void *arg) {
    (void) arg;
    int64_t next_stat = 0, next_test = 0;
    char packet[65536];
    while (!stop_requested) {
        struct pollfd pfd = {tun_fd >= 0 ? tun_fd : tun_listen_fd, POLLIN, 0};
        if (poll(&pfd, 1, 200) > 0 && (pfd.revents & POLLIN)) {
            if (tun_fd < 0) {
                int conn = accept(tun_listen_fd, NULL, NULL);
                if (conn >= 0) {
                    tun_fd = receive_fd(conn);
                    if (tun_fd < 0) set_error("tun fd not received", 0);
                    close(conn);
                }
            } else {
                /* Packets the device sends into the tunnel; there is no upstream, so they are counted and dropped. */
                ssize_t n = read(tun_fd, packet, sizeof packet);
                if (n > 0) tx_total += n;
            }
        }
        int64_t now = now_ms();
        if (now >= next_stat) { report_stats(); next_stat = now + 1000; }
        if (test_url[0] && now >= next_test) { url_test(); next_test = now_ms() + (int64_t) interval_sec * 1000; }
    }
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_elroro_proxyruntime_bg_SsLocalNativeBridge_nativeStartWithConfigJson(
        JNIEnv *env, jclass cls, jstring config_json, jstring protect, jstring work_dir) {
    (void) cls;
    if (running) { set_error("already running", 0); return 1; }
    const char *config = (*env)->GetStringUTFChars(env, config_json, NULL);
    const char *protect_chars = (*env)->GetStringUTFChars(env, protect, NULL);
    const char *work_chars = (*env)->GetStringUTFChars(env, work_dir, NULL);
    json_string(config, "tun_device_fd_from_path", tun_path, sizeof tun_path);
    json_string(config, "stat_path", stat_path, sizeof stat_path);
    if (!stat_path[0]) snprintf(stat_path, sizeof stat_path, "%s", work_chars);
    json_string(config, "reportPath", report_path, sizeof report_path);
    json_string(config, "url", test_url, sizeof test_url);
    interval_sec = json_int(config, "intervalSec", 30);
    timeout_sec = json_int(config, "timeoutSec", 5);
    expected_status = json_int(config, "expectedStatus", 200);
    int has_servers = strstr(config, "\"server\"") != NULL;
    snprintf(protect_path, sizeof protect_path, "%s", protect_chars);
    (*env)->ReleaseStringUTFChars(env, config_json, config);
    (*env)->ReleaseStringUTFChars(env, protect, protect_chars);
    (*env)->ReleaseStringUTFChars(env, work_dir, work_chars);

    if (!has_servers) { set_error("config has no server", 0); return 2; }
    if (!tun_path[0]) { set_error("config has no tun_device_fd_from_path", 0); return 2; }
    unlink(tun_path);
    tun_listen_fd = unix_socket(tun_path, 1);
    if (tun_listen_fd < 0) { set_error("tun fd socket", errno); return 3; }
    tx_total = rx_total = 0;
    failures = 0;
    stop_requested = 0;
    last_error[0] = 0;
    running = 1;
    if (pthread_create(&worker, NULL, run, NULL) != 0) {
        running = 0;
        close(tun_listen_fd);
        tun_listen_fd = -1;
        set_error("thread", errno);
        return 4;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_elroro_proxyruntime_bg_SsLocalNativeBridge_nativeStop(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    if (!running) return 1;
    stop_requested = 1;
    pthread_join(worker, NULL);
    if (tun_fd >= 0) close(tun_fd);
    if (tun_listen_fd >= 0) close(tun_listen_fd);
    if (stat_fd >= 0) close(stat_fd);
    tun_fd = tun_listen_fd = stat_fd = -1;
    unlink(tun_path);
    running = 0;
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_elroro_proxyruntime_bg_SsLocalNativeBridge_nativeIsRunning(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    return running ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_elroro_proxyruntime_bg_SsLocalNativeBridge_nativeVersion(JNIEnv *env, jclass cls) {
    (void) cls;
    return (*env)->NewStringUTF(env, "sslocal-stand-in 1.0");
}

JNIEXPORT jstring JNICALL Java_com_elroro_proxyruntime_bg_SsLocalNativeBridge_nativeLastError(JNIEnv *env, jclass cls) {
    (void) cls;
    pthread_mutex_lock(&lock);
    jstring result = last_error[0] ? (*env)->NewStringUTF(env, last_error) : NULL;
    pthread_mutex_unlock(&lock);
    return result;
}

/* There is no real signing key here: every signature is refused. */
JNIEXPORT jboolean JNICALL Java_com_elroro_proxyruntime_bg_SsLocalNativeBridge_nativeVerifySignature(
        JNIEnv *env, jclass cls, jobject context) {
    (void) env; (void) cls; (void) context;
    return JNI_FALSE;
}
