/* Stand-in for the native ffmpeg library behind FFmpegCmd: hands each command to the system's ffmpeg/ffprobe. */
#define _GNU_SOURCE
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <signal.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

extern char **environ;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static pid_t g_pid;      /* the running ffmpeg, 0 when none */
static int g_frame;      /* frames written so far by the running ffmpeg */
static double g_speed;   /* its speed, as a multiple of real time */

/* Starts argv with stdin from /dev/null and stdout into a pipe; returns the read end, or -1. */
static int spawn_reading(char **argv, pid_t *pid) {
    int fds[2];
    if (pipe2(fds, O_CLOEXEC) != 0) {
        return -1;
    }
    posix_spawn_file_actions_t actions;
    posix_spawn_file_actions_init(&actions);
    posix_spawn_file_actions_addopen(&actions, 0, "/dev/null", O_RDONLY, 0);
    posix_spawn_file_actions_adddup2(&actions, fds[1], 1);
    posix_spawnattr_t attr;
    posix_spawnattr_init(&attr);
    sigset_t mask;
    sigemptyset(&mask);
    posix_spawnattr_setsigmask(&attr, &mask);
    sigaddset(&mask, SIGPIPE);
    sigaddset(&mask, SIGINT);
    sigaddset(&mask, SIGTERM);
    posix_spawnattr_setsigdefault(&attr, &mask);
    posix_spawnattr_setflags(&attr, POSIX_SPAWN_SETSIGMASK | POSIX_SPAWN_SETSIGDEF);
    int err = posix_spawnp(pid, argv[0], &actions, &attr, argv, environ);
    posix_spawn_file_actions_destroy(&actions);
    posix_spawnattr_destroy(&attr);
    close(fds[1]);
    if (err != 0) {
        close(fds[0]);
        return -1;
    }
    return fds[0];
}

static int wait_exit_code(pid_t pid) {
    int status;
    while (waitpid(pid, &status, 0) < 0) {
        if (errno != EINTR) {
            return -1;
        }
    }
    return WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}

/* One "key=value" line of ffmpeg's -progress output. */
static void progress_line(const char *line) {
    pthread_mutex_lock(&g_lock);
    if (strncmp(line, "frame=", 6) == 0) {
        g_frame = atoi(line + 6);
    } else if (strncmp(line, "speed=", 6) == 0) {
        g_speed = atof(line + 6);
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jint JNICALL
Java_com_raltarix_meiyu_littledance_FFmpegCmd_run(JNIEnv *env, jclass clazz, jint cmdLen, jobjectArray cmdLine) {
    /* argv[0] stays "ffmpeg"; the progress report goes to our pipe, and only errors to the log */
    static const char *extra[] = {"-nostdin", "-hide_banner", "-loglevel", "error", "-nostats", "-progress", "pipe:1"};
    int nExtra = sizeof(extra) / sizeof(extra[0]);
    if (cmdLen < 1) {
        return -1;
    }
    char **argv = calloc(cmdLen + nExtra + 1, sizeof(char *));
    int argc = 0;
    for (int i = 0; i < cmdLen; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, cmdLine, i);
        const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
        argv[argc++] = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, s, chars);
        (*env)->DeleteLocalRef(env, s);
        if (i == 0) {
            for (int j = 0; j < nExtra; j++) {
                argv[argc++] = strdup(extra[j]);
            }
        }
    }

    pthread_mutex_lock(&g_lock);
    g_frame = 0;
    g_speed = 0;
    pthread_mutex_unlock(&g_lock);
    pid_t pid;
    int fd = spawn_reading(argv, &pid);
    for (int i = 0; i < argc; i++) {
        free(argv[i]);
    }
    free(argv);
    if (fd < 0) {
        return -1;
    }
    pthread_mutex_lock(&g_lock);
    g_pid = pid;
    pthread_mutex_unlock(&g_lock);

    char line[256];
    size_t len = 0;
    char buf[1024];
    ssize_t n;
    while ((n = read(fd, buf, sizeof(buf))) != 0) {
        if (n < 0) {
            if (errno == EINTR) {
                continue;
            }
            break;
        }
        for (ssize_t i = 0; i < n; i++) {
            if (buf[i] == '\n') {
                line[len] = 0;
                progress_line(line);
                len = 0;
            } else if (len < sizeof(line) - 1) {
                line[len++] = buf[i];
            }
        }
    }
    close(fd);
    int code = wait_exit_code(pid);
    pthread_mutex_lock(&g_lock);
    g_pid = 0;
    pthread_mutex_unlock(&g_lock);
    return code;
}

/* Runs ffprobe on the file and answers the JSON of VideoInfo for its first video stream, or null. */
JNIEXPORT jstring JNICALL
Java_com_raltarix_meiyu_littledance_FFmpegCmd_retrieveInfo(JNIEnv *env, jclass clazz, jstring cmdLine) {
    const char *path = (*env)->GetStringUTFChars(env, cmdLine, NULL);
    char *file = strdup(path);
    (*env)->ReleaseStringUTFChars(env, cmdLine, path);
    char *argv[] = {"ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                    "stream=codec_name,width,height,avg_frame_rate,r_frame_rate,bit_rate:format=duration,bit_rate",
                    "-of", "default=noprint_wrappers=1", file, NULL};
    pid_t pid;
    int fd = spawn_reading(argv, &pid);
    free(file);
    if (fd < 0) {
        return NULL;
    }
    char out[8192];
    size_t len = 0;
    ssize_t n;
    while (len < sizeof(out) - 1 && (n = read(fd, out + len, sizeof(out) - 1 - len)) != 0) {
        if (n > 0) {
            len += n;
        } else if (errno != EINTR) {
            break;
        }
    }
    out[len] = 0;
    close(fd);
    if (wait_exit_code(pid) != 0) {
        return NULL;
    }

    char codec[32] = "";
    long width = 0, height = 0, streamRate = 0, formatRate = 0;
    double fps = 0, rFps = 0, duration = 0;
    int section = 0; /* 0 stream, 1 format: both print bit_rate */
    for (char *line = strtok(out, "\n"); line != NULL; line = strtok(NULL, "\n")) {
        char *value = strchr(line, '=');
        if (value == NULL) {
            continue;
        }
        *value++ = 0;
        if (strcmp(line, "codec_name") == 0) {
            size_t k = 0;
            for (; value[k] != 0 && k < sizeof(codec) - 1; k++) {
                codec[k] = (value[k] == '"' || value[k] == '\\') ? '_' : value[k];
            }
            codec[k] = 0;
        } else if (strcmp(line, "width") == 0) {
            width = atol(value);
        } else if (strcmp(line, "height") == 0) {
            height = atol(value);
        } else if (strcmp(line, "avg_frame_rate") == 0 || strcmp(line, "r_frame_rate") == 0) {
            long num = 0, den = 0;
            double rate = sscanf(value, "%ld/%ld", &num, &den) == 2 && den > 0 ? (double) num / den : 0;
            *(line[0] == 'a' ? &fps : &rFps) = rate;
        } else if (strcmp(line, "bit_rate") == 0) {
            *(section == 0 ? &streamRate : &formatRate) = atol(value);
        } else if (strcmp(line, "duration") == 0) {
            duration = atof(value);
            section = 1;
        }
    }
    if (codec[0] == 0) {
        return NULL;
    }
    char json[512];
    snprintf(json, sizeof(json),
             "{\"bitrate\":%ld,\"width\":%ld,\"height\":%ld,\"fps\":%ld,\"duration\":%ld,"
             "\"videoCodec\":\"%s\"}",
             streamRate > 0 ? streamRate : formatRate, width, height, (long) ((fps > 0 ? fps : rFps) + 0.5),
             (long) (duration * 1000 + 0.5), codec);
    return (*env)->NewStringUTF(env, json);
}

/* Stops the running ffmpeg; it ends its output file and run() returns its exit code. */
JNIEXPORT jint JNICALL
Java_com_raltarix_meiyu_littledance_FFmpegCmd_exit(JNIEnv *env, jclass clazz) {
    pthread_mutex_lock(&g_lock);
    if (g_pid > 0) {
        kill(g_pid, SIGTERM);
    }
    pthread_mutex_unlock(&g_lock);
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_raltarix_meiyu_littledance_FFmpegCmd_getProgress(JNIEnv *env, jclass clazz) {
    pthread_mutex_lock(&g_lock);
    int frame = g_frame;
    pthread_mutex_unlock(&g_lock);
    return frame;
}

JNIEXPORT jdouble JNICALL
Java_com_raltarix_meiyu_littledance_FFmpegCmd_getSpeed(JNIEnv *env, jclass clazz) {
    pthread_mutex_lock(&g_lock);
    double speed = g_speed;
    pthread_mutex_unlock(&g_lock);
    return speed;
}
