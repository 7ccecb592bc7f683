/*
 * nativeKeySupport for Linux/X11: the native part of
 * rmc.gui.advc.keyboard.NativeLibrary.
 *
 * registerKeyEventHandler starts, once, a thread that receives the display's
 * key presses and releases through the X RECORD extension (libXtst) and hands
 * each to the listener as a scan code, the X keycode less 8, which
 * NativeKeyboardSupport translates to a USB code.  unregisterKeyEventHandler
 * stops it.  The thread is attached to the JVM as a daemon, so that it does
 * not keep the application from ending.
 */
#include <jni.h>
#include <pthread.h>
#include <sys/select.h>
#include <X11/Xlib.h>
#include <X11/Xproto.h>
#include <X11/extensions/record.h>

static JavaVM *g_jvm;
static jobject g_listener;
static jmethodID g_notifyKeyPressed;
static jmethodID g_notifyKeyReleased;
static volatile int g_running;
static int g_started;
static pthread_t g_thread;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

/* Called for each recorded key event: hands it to the listener. */
static void recordCallback(XPointer closure, XRecordInterceptData *data)
{
    JNIEnv *env = (JNIEnv *) closure;
    if (data->category == XRecordFromServer && data->data != NULL)
    {
        unsigned char type = ((unsigned char *) data->data)[0] & 0x7f;
        unsigned char keycode = ((unsigned char *) data->data)[1];
        jobject listener = NULL;

        pthread_mutex_lock(&g_lock);
        if (g_listener != NULL)
            listener = (*env)->NewLocalRef(env, g_listener);
        pthread_mutex_unlock(&g_lock);

        if (listener != NULL && (type == KeyPress || type == KeyRelease))
        {
            (*env)->CallVoidMethod(env, listener,
                type == KeyPress ? g_notifyKeyPressed : g_notifyKeyReleased, (jshort) (keycode - 8));
            /* an exception raised in the callback is cleared, not left pending */
            if ((*env)->ExceptionCheck(env))
                (*env)->ExceptionClear(env);
        }
        if (listener != NULL)
            (*env)->DeleteLocalRef(env, listener);
    }
    XRecordFreeData(data);
}

/* The recording thread: runs until g_running is cleared. */
static void *recordThread(void *arg)
{
    JNIEnv *env;
    JavaVMAttachArgs attach = { JNI_VERSION_1_6, "nativeKeySupport", NULL };
    Display *ctrl;
    Display *data;
    XRecordContext context = 0;
    XRecordRange *range;
    XRecordClientSpec clients = XRecordAllClients;

    if ((*g_jvm)->AttachCurrentThreadAsDaemon(g_jvm, (void **) &env, &attach) != JNI_OK)
    {
        g_running = 0;
        return NULL;
    }
    ctrl = XOpenDisplay(NULL);
    data = XOpenDisplay(NULL);
    if (ctrl != NULL && data != NULL && (range = XRecordAllocRange()) != NULL)
    {
        range->device_events.first = KeyPress;
        range->device_events.last = KeyRelease;
        context = XRecordCreateContext(ctrl, 0, &clients, 1, &range, 1);
        XFree(range);
        XSync(ctrl, False);
    }
    if (context != 0 && XRecordEnableContextAsync(data, context, recordCallback, (XPointer) env))
    {
        int fd = ConnectionNumber(data);
        while (g_running)
        {
            fd_set fds;
            struct timeval timeout = { 0, 100000 };
            FD_ZERO(&fds);
            FD_SET(fd, &fds);
            select(fd + 1, &fds, NULL, NULL, &timeout);
            XRecordProcessReplies(data);
        }
        XRecordDisableContext(ctrl, context);
        XSync(ctrl, False);
    }
    if (context != 0)
        XRecordFreeContext(ctrl, context);
    if (data != NULL)
        XCloseDisplay(data);
    if (ctrl != NULL)
        XCloseDisplay(ctrl);
    g_running = 0;
    (*g_jvm)->DetachCurrentThread(g_jvm);
    return NULL;
}

JNIEXPORT void JNICALL Java_rmc_gui_advc_keyboard_NativeLibrary_registerKeyEventHandler(
    JNIEnv *env, jclass cls, jobject component, jobject listener)
{
    jclass listenerClass = (*env)->GetObjectClass(env, listener);

    pthread_mutex_lock(&g_lock);
    if (g_listener != NULL)
        (*env)->DeleteGlobalRef(env, g_listener);
    g_listener = (*env)->NewGlobalRef(env, listener);
    g_notifyKeyPressed = (*env)->GetMethodID(env, listenerClass, "notifyKeyPressed", "(S)V");
    g_notifyKeyReleased = (*env)->GetMethodID(env, listenerClass, "notifyKeyReleased", "(S)V");
    pthread_mutex_unlock(&g_lock);

    if (!g_started)
    {
        (*env)->GetJavaVM(env, &g_jvm);
        g_running = 1;
        if (pthread_create(&g_thread, NULL, recordThread, NULL) == 0)
            g_started = 1;
        else
            g_running = 0;
    }
}

JNIEXPORT void JNICALL Java_rmc_gui_advc_keyboard_NativeLibrary_unregisterKeyEventHandler(
    JNIEnv *env, jclass cls, jobject component, jobject listener)
{
    if (g_started)
    {
        g_running = 0;
        pthread_join(g_thread, NULL);
        g_started = 0;
    }
    pthread_mutex_lock(&g_lock);
    if (g_listener != NULL)
        (*env)->DeleteGlobalRef(env, g_listener);
    g_listener = NULL;
    pthread_mutex_unlock(&g_lock);
}
