/*
 * Stand-in for the engine's javaidlb library, which can't be had. It implements JIDLPAL's native
 * methods plainly, keeping its state in small tables: wrappers (cookies), processes with their
 * variables, objects with their properties. It is no interpreter: it knows the routines PRINT,
 * WAIT, IDLNOTIFY, SETCURRENTCURSOR and the function N_ELEMENTS, and nothing is drawn.
 * JIDLJAWT's natives and the GC data are in jawt_x11.c.
 */
#include <ctype.h>
#include <errno.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include "com_ralvivio_javaidl_JIDLPAL.h"

#define STUB_ERR -1
#define IDL_BUSY -2001
#define IDL_ABORTED -2002
#define IDL_ABORT_NOT_OWNER -2003
#define IDL_NOTHING_TO_ABORT -2004

typedef struct Entry {          /* a variable or a property */
  char *name;
  jobject value;                /* global reference */
  struct Entry *next;
} Entry;

typedef struct Process {        /* "" is the in-process session */
  char *name;
  Entry *vars;
  jlong running;                /* cookie whose call is running, 0 for none */
  int abortRequested;
  struct Process *next;
} Process;

typedef struct Object {
  jlong hvid;
  int refs;                     /* wrappers sharing it */
  Entry *props;
  char varName[32];
} Object;

typedef struct Wrapper {
  jlong cookie;
  char *className;
  Process *proc;
  Object *obj;
  int notify;
  struct Wrapper *next;
} Wrapper;

typedef struct {                /* a call argument */
  jobject obj;                  /* the Java value, NULL for executeString */
  char *text;
  double num;
} Arg;

static pthread_mutex_t g_mutex = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t g_abortCond = PTHREAD_COND_INITIALIZER;
static pthread_mutex_t g_errMutex = PTHREAD_MUTEX_INITIALIZER;

static Wrapper *g_wrappers = NULL;
static Process *g_processes = NULL;
static jlong g_nextCookie = 1;
static jlong g_nextHvid = 1;
static int g_outputRegistered = 0;

static int g_hasError = 0;
static jlong g_errorCode = 0;
static char g_errorMessage[1024];

static jclass g_palClass, g_returnClass, g_integerClass, g_arrayClass;
static jclass g_exceptionClass, g_busyClass, g_abortedClass;

/* Records a failure for nativeGetLastBMLError and returns its code. */
static jlong fail(jlong code, const char *fmt, ...)
{
  va_list ap;
  pthread_mutex_lock(&g_errMutex);
  va_start(ap, fmt);
  vsnprintf(g_errorMessage, sizeof g_errorMessage, fmt, ap);
  va_end(ap);
  g_errorCode = code;
  g_hasError = 1;
  pthread_mutex_unlock(&g_errMutex);
  return code;
}

static char *copyString(JNIEnv *env, jstring s)
{
  const char *utf;
  char *copy;
  if (s == NULL)
    return strdup("");
  utf = (*env)->GetStringUTFChars(env, s, NULL);
  copy = strdup(utf);
  (*env)->ReleaseStringUTFChars(env, s, utf);
  return copy;
}

static char *copyUpper(JNIEnv *env, jstring s)
{
  char *copy = copyString(env, s), *c;
  for (c = copy; *c; c++)
    *c = toupper((unsigned char) *c);
  return copy;
}

static jclass globalClass(JNIEnv *env, const char *name)
{
  jclass local = (*env)->FindClass(env, name);
  jclass global = (*env)->NewGlobalRef(env, local);
  (*env)->DeleteLocalRef(env, local);
  return global;
}

/* ---- tables; the callers hold g_mutex ---- */

static Wrapper *findWrapper(jlong cookie)
{
  Wrapper *w;
  for (w = g_wrappers; w != NULL; w = w->next)
    if (w->cookie == cookie)
      return w;
  return NULL;
}

static Process *getProcess(const char *name)
{
  Process *p;
  for (p = g_processes; p != NULL; p = p->next)
    if (strcmp(p->name, name) == 0)
      return p;
  p = calloc(1, sizeof *p);
  p->name = strdup(name);
  p->next = g_processes;
  g_processes = p;
  return p;
}

static Entry *findEntry(Entry *list, const char *name)
{
  for (; list != NULL; list = list->next)
    if (strcmp(list->name, name) == 0)
      return list;
  return NULL;
}

static void setEntry(JNIEnv *env, Entry **list, const char *name, jobject value)
{
  Entry *e = findEntry(*list, name);
  if (e == NULL) {
    e = calloc(1, sizeof *e);
    e->name = strdup(name);
    e->next = *list;
    *list = e;
  } else if (e->value != NULL) {
    (*env)->DeleteGlobalRef(env, e->value);
  }
  e->value = value == NULL ? NULL : (*env)->NewGlobalRef(env, value);
}

static void freeEntries(JNIEnv *env, Entry **list)
{
  while (*list != NULL) {
    Entry *e = *list;
    *list = e->next;
    if (e->value != NULL)
      (*env)->DeleteGlobalRef(env, e->value);
    free(e->name);
    free(e);
  }
}

static void releaseObject(JNIEnv *env, Object *obj)
{
  if (obj != NULL && --obj->refs == 0) {
    freeEntries(env, &obj->props);
    free(obj);
  }
}

/* The wrapper of a cookie, or NULL with a failure recorded. */
static Wrapper *findKnown(jlong cookie)
{
  Wrapper *w = findWrapper(cookie);
  if (w == NULL)
    fail(STUB_ERR, "Unknown object cookie: %lld", (long long) cookie);
  return w;
}

/* The wrapper of a cookie that has an object, or NULL with a failure recorded. */
static Wrapper *findCreated(jlong cookie)
{
  Wrapper *w = findKnown(cookie);
  if (w != NULL && w->obj == NULL) {
    fail(STUB_ERR, "Object has not been created for cookie: %lld", (long long) cookie);
    w = NULL;
  }
  return w;
}

/* ---- calls into Java; g_mutex is not held ---- */

/* Prints through System.out, so that the JVM's own output stream orders and captures it. */
static void printLine(JNIEnv *env, const char *line)
{
  jclass system = (*env)->FindClass(env, "java/lang/System");
  jobject out = (*env)->GetStaticObjectField(env, system, (*env)->GetStaticFieldID(env, system, "out",
                                             "Ljava/io/PrintStream;"));
  jclass stream = (*env)->GetObjectClass(env, out);
  jstring s = (*env)->NewStringUTF(env, line);
  (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V"), s);
  (*env)->DeleteLocalRef(env, s);
  (*env)->DeleteLocalRef(env, stream);
  (*env)->DeleteLocalRef(env, out);
  (*env)->DeleteLocalRef(env, system);
}

static void output(JNIEnv *env, jlong cookie, const char *line)
{
  if (g_outputRegistered) {
    jmethodID route = (*env)->GetStaticMethodID(env, g_palClass, "routeIDLOutputToObject",
                                                "(JLjava/lang/String;)V");
    jstring s = (*env)->NewStringUTF(env, line);
    (*env)->CallStaticVoidMethod(env, g_palClass, route, cookie, s);
    (*env)->DeleteLocalRef(env, s);
  } else {
    printLine(env, line);
  }
}

static jint callIntMethod(JNIEnv *env, jobject obj, const char *name)
{
  jclass cls = (*env)->GetObjectClass(env, obj);
  jmethodID m = (*env)->GetMethodID(env, cls, name, "()I");
  (*env)->DeleteLocalRef(env, cls);
  return (*env)->CallIntMethod(env, obj, m);
}

static void freeArgs(JNIEnv *env, Arg *args, int n)
{
  int i;
  for (i = 0; i < n; i++) {
    if (args[i].obj != NULL)
      (*env)->DeleteLocalRef(env, args[i].obj);
    free(args[i].text);
  }
  free(args);
}

/*
 * Takes the first argc entries of argv. An argc beyond the array is reported through
 * JIDLPAL.setLastError, recorded as the last error too (createObject reads that one), and gives -1.
 */
static int takeArgs(JNIEnv *env, jlong cookie, jint argc, jobjectArray argv, Arg **out)
{
  jint length = argv == NULL ? 0 : (*env)->GetArrayLength(env, argv);
  Arg *args;
  int i;

  *out = NULL;
  if (argc < 0)
    argc = 0;
  if (argc > length) {
    char message[128];
    jmethodID set = (*env)->GetStaticMethodID(env, g_palClass, "setLastError",
                                              "(JLjava/lang/String;)V");
    jstring s;
    snprintf(message, sizeof message, "Argument count %d exceeds the %d arguments given.",
             (int) argc, (int) length);
    fail(STUB_ERR, "%s", message);
    s = (*env)->NewStringUTF(env, message);
    (*env)->CallStaticVoidMethod(env, g_palClass, set, cookie, s);
    (*env)->DeleteLocalRef(env, s);
    return -1;
  }
  args = calloc(argc + 1, sizeof *args);
  for (i = 0; i < argc; i++) {
    jobject obj = (*env)->GetObjectArrayElement(env, argv, i);
    args[i].obj = obj;
    if (obj == NULL) {
      args[i].text = strdup("null");
    } else {
      jclass cls = (*env)->GetObjectClass(env, obj);
      jmethodID toString = (*env)->GetMethodID(env, cls, "toString", "()Ljava/lang/String;");
      jmethodID doubleValue = (*env)->GetMethodID(env, cls, "doubleValue", "()D");
      jstring s = (*env)->CallObjectMethod(env, obj, toString);
      args[i].text = copyString(env, s);
      (*env)->DeleteLocalRef(env, s);
      if (doubleValue != NULL) {
        args[i].num = (*env)->CallDoubleMethod(env, obj, doubleValue);
      } else {
        (*env)->ExceptionClear(env);
        args[i].num = atof(args[i].text);
      }
      (*env)->DeleteLocalRef(env, cls);
    }
  }
  *out = args;
  return argc;
}

/* Blocks for the given seconds, or until the cookie's process is aborted. */
static jlong waitSeconds(jlong cookie, double seconds)
{
  struct timespec deadline;
  Wrapper *w;
  Process *p;
  int aborted;

  if (seconds < 0)
    seconds = 0;
  clock_gettime(CLOCK_REALTIME, &deadline);
  deadline.tv_sec += (time_t) seconds;
  deadline.tv_nsec += (long) ((seconds - (time_t) seconds) * 1e9);
  if (deadline.tv_nsec >= 1000000000L) {
    deadline.tv_sec++;
    deadline.tv_nsec -= 1000000000L;
  }
  pthread_mutex_lock(&g_mutex);
  w = findKnown(cookie);
  if (w == NULL) {
    pthread_mutex_unlock(&g_mutex);
    return STUB_ERR;
  }
  p = w->proc;
  while (!p->abortRequested)
    if (pthread_cond_timedwait(&g_abortCond, &g_mutex, &deadline) == ETIMEDOUT)
      break;
  aborted = p->abortRequested;
  p->abortRequested = 0;
  pthread_mutex_unlock(&g_mutex);
  if (aborted)
    return fail(IDL_ABORTED, "IDL activity was aborted.");
  return 0;
}

static jlong runProcedure(JNIEnv *env, jlong cookie, const char *name, int n, Arg *args)
{
  if (strcmp(name, "PRINT") == 0) {
    size_t size = 1;
    char *line;
    int i;
    for (i = 0; i < n; i++)
      size += strlen(args[i].text) + 1;
    line = calloc(size, 1);
    for (i = 0; i < n; i++) {
      if (i > 0)
        strcat(line, " ");
      strcat(line, args[i].text);
    }
    output(env, cookie, line);
    free(line);
    return 0;
  }
  if (strcmp(name, "WAIT") == 0)
    return waitSeconds(cookie, n > 0 ? args[0].num : 0);
  if (strcmp(name, "IDLNOTIFY") == 0) {
    Wrapper *w;
    int notify;
    pthread_mutex_lock(&g_mutex);
    w = findWrapper(cookie);
    notify = w != NULL && w->notify;
    pthread_mutex_unlock(&g_mutex);
    if (notify) {
      jmethodID route = (*env)->GetStaticMethodID(env, g_palClass, "routeNotifyToObject",
                            "(JLjava/lang/String;Ljava/lang/String;)V");
      jstring a = (*env)->NewStringUTF(env, n > 0 ? args[0].text : "");
      jstring b = (*env)->NewStringUTF(env, n > 1 ? args[1].text : "");
      (*env)->CallStaticVoidMethod(env, g_palClass, route, cookie, a, b);
      (*env)->DeleteLocalRef(env, a);
      (*env)->DeleteLocalRef(env, b);
    }
    return 0;
  }
  if (strcmp(name, "SETCURRENTCURSOR") == 0) {
    jmethodID route = (*env)->GetStaticMethodID(env, g_palClass, "routeCursorChangeToObject",
                                                "(JLjava/lang/String;)V");
    jstring s = (*env)->NewStringUTF(env, n > 0 ? args[0].text : "ARROW");
    (*env)->CallStaticVoidMethod(env, g_palClass, route, cookie, s);
    (*env)->DeleteLocalRef(env, s);
    return 0;
  }
  return fail(STUB_ERR, "Attempt to call undefined procedure: %s", name);
}

static jobject runFunction(JNIEnv *env, const char *name, int n, Arg *args, jlong *status)
{
  *status = 0;
  if (strcmp(name, "N_ELEMENTS") == 0) {
    jint count = 1;
    jmethodID ctor = (*env)->GetMethodID(env, g_integerClass, "<init>", "(I)V");
    if (n < 1) {
      *status = fail(STUB_ERR, "N_ELEMENTS: Incorrect number of arguments.");
      return NULL;
    }
    if (args[0].obj != NULL && (*env)->IsInstanceOf(env, args[0].obj, g_arrayClass)) {
      jmethodID getValue = (*env)->GetMethodID(env, g_arrayClass, "getValue",
                                               "()Ljava/lang/Object;");
      jobject value = (*env)->CallObjectMethod(env, args[0].obj, getValue);
      if (value != NULL) {
        jclass cls = (*env)->GetObjectClass(env, value);
        jclass classClass = (*env)->GetObjectClass(env, cls);
        jmethodID isArray = (*env)->GetMethodID(env, classClass, "isArray", "()Z");
        if ((*env)->CallBooleanMethod(env, cls, isArray))
          count = (*env)->GetArrayLength(env, (jarray) value);
        (*env)->DeleteLocalRef(env, classClass);
        (*env)->DeleteLocalRef(env, cls);
        (*env)->DeleteLocalRef(env, value);
      }
    }
    return (*env)->NewObject(env, g_integerClass, ctor, count);
  }
  *status = fail(STUB_ERR, "Attempt to call undefined function: %s", name);
  return NULL;
}

static jobject returnObject(JNIEnv *env, jlong status, jobject value)
{
  jmethodID ctor = (*env)->GetMethodID(env, g_returnClass, "<init>", "(JLjava/lang/Object;)V");
  return (*env)->NewObject(env, g_returnClass, ctor, status, value);
}

/* Splits "NAME, 'text', 12" into the upper-cased name and its quoted or bare arguments. */
static jlong executeStatement(JNIEnv *env, jlong cookie, const char *command)
{
  char *copy = strdup(command), *c = copy, *name;
  Arg args[32];
  int n = 0, i;
  jlong ret;

  memset(args, 0, sizeof args);
  while (isspace((unsigned char) *c))
    c++;
  name = c;
  while (*c && *c != ',')
    c++;
  if (*c)
    *c++ = 0;
  for (i = strlen(name); i > 0 && isspace((unsigned char) name[i - 1]); i--)
    name[i - 1] = 0;
  for (i = 0; name[i]; i++)
    name[i] = toupper((unsigned char) name[i]);
  while (*c && n < 32) {
    char *start, *end;
    while (isspace((unsigned char) *c))
      c++;
    if (*c == '\'' || *c == '"') {
      char quote = *c++;
      start = c;
      while (*c && *c != quote)
        c++;
      end = c;
      if (*c)
        c++;
      while (*c && *c != ',')
        c++;
    } else {
      start = c;
      while (*c && *c != ',')
        c++;
      end = c;
      while (end > start && isspace((unsigned char) end[-1]))
        end--;
    }
    args[n].text = strndup(start, end - start);
    args[n].num = atof(args[n].text);
    n++;
    if (*c == ',')
      c++;
  }
  ret = *name ? runProcedure(env, cookie, name, n, args) : 0;
  for (i = 0; i < n; i++)
    free(args[i].text);
  free(copy);
  return ret;
}

/* ---- JIDLPAL natives ---- */

JNIEXPORT void JNICALL Java_com_ralvivio_javaidl_JIDLPAL_nativeInitJPAL(JNIEnv *env, jclass cls)
{
  g_palClass = (*env)->NewGlobalRef(env, cls);
  g_returnClass = globalClass(env, "com/ralvivio/javaidl/JIDLReturnObject");
  g_integerClass = globalClass(env, "com/ralvivio/javaidl/JIDLInteger");
  g_arrayClass = globalClass(env, "com/ralvivio/javaidl/JIDLArray");
  g_exceptionClass = globalClass(env, "com/ralvivio/javaidl/JIDLException");
  g_busyClass = globalClass(env, "com/ralvivio/javaidl/JIDLBusyException");
  g_abortedClass = globalClass(env, "com/ralvivio/javaidl/JIDLAbortedException");
}

JNIEXPORT void JNICALL Java_com_ralvivio_javaidl_JIDLPAL_nativeShutdownJPAL(JNIEnv *env, jclass cls)
{
  pthread_mutex_lock(&g_mutex);
  while (g_wrappers != NULL) {
    Wrapper *w = g_wrappers;
    g_wrappers = w->next;
    releaseObject(env, w->obj);
    free(w->className);
    free(w);
  }
  while (g_processes != NULL) {
    Process *p = g_processes;
    g_processes = p->next;
    freeEntries(env, &p->vars);
    free(p->name);
    free(p);
  }
  pthread_mutex_unlock(&g_mutex);
}

JNIEXPORT jboolean JNICALL Java_com_ralvivio_javaidl_JIDLPAL_nativeIsRetValBad(JNIEnv *env, jclass cls,
                                                                              jlong value)
{
  return value < 0;
}

JNIEXPORT void JNICALL Java_com_ralvivio_javaidl_JIDLPAL_dumpMemoryMap(JNIEnv *env, jclass cls)
{
  Wrapper *w;
  size_t size = 32, used;
  char *table;
  pthread_mutex_lock(&g_mutex);
  for (w = g_wrappers; w != NULL; w = w->next)
    size += 96 + strlen(w->className) + strlen(w->proc->name);
  table = malloc(size);
  used = snprintf(table, size, "JavaPAL wrappers:");
  for (w = g_wrappers; w != NULL; w = w->next)
    used += snprintf(table + used, size - used, "\n  cookie=%lld class=%s process='%s' object=%lld",
                     (long long) w->cookie, w->className, w->proc->name,
                     (long long) (w->obj ? w->obj->hvid : 0));
  pthread_mutex_unlock(&g_mutex);
  printLine(env, table);
  free(table);
}

JNIEXPORT void JNICALL Java_com_ralvivio_javaidl_JIDLPAL_nativeThrowJIDLException
  (JNIEnv *env, jobject self, jlong code, jstring message, jstring operation)
{
  jclass cls = code == IDL_BUSY ? g_busyClass : code == IDL_ABORTED ? g_abortedClass
                                                                     : g_exceptionClass;
  jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(JLjava/lang/String;)V");
  jobject exception = (*env)->NewObject(env, cls, ctor, code, message);
  if (exception != NULL)
    (*env)->Throw(env, exception);
}

JNIEXPORT jstring JNICALL Java_com_ralvivio_javaidl_JIDLPAL_nativeGetLastBMLError
  (JNIEnv *env, jobject self, jobject codeOut)
{
  jstring message = NULL;
  jlong code;
  pthread_mutex_lock(&g_errMutex);
  if (g_hasError) {
    message = (*env)->NewStringUTF(env, g_errorMessage);
    code = g_errorCode;
    g_hasError = 0;
  }
  pthread_mutex_unlock(&g_errMutex);
  if (message != NULL && codeOut != NULL) {
    jclass cls = (*env)->GetObjectClass(env, codeOut);
    jmethodID setValue = (*env)->GetMethodID(env, cls, "setValue", "(J)V");
    (*env)->CallVoidMethod(env, codeOut, setValue, code);
    (*env)->DeleteLocalRef(env, cls);
  }
  return message;
}

JNIEXPORT jlong JNICALL Java_com_ralvivio_javaidl_JIDLPAL_nativeAbort(JNIEnv *env, jobject self,
                                                                     jlong cookie)
{
  jlong ret = 0;
  Wrapper *w;
  pthread_mutex_lock(&g_mutex);
  w = findKnown(cookie);
  if (w == NULL)
    ret = STUB_ERR;
  else if (w->proc->running == 0)
    ret = fail(IDL_NOTHING_TO_ABORT, "There is no IDL activity to abort.");
  else if (w->proc->running != cookie)
    ret = fail(IDL_ABORT_NOT_OWNER,
               "Current object not allowed to abort another object's IDL activity.");
  else {
    w->proc->abortRequested = 1;
    pthread_cond_broadcast(&g_abortCond);
  }
  pthread_mutex_unlock(&g_mutex);
  return ret;
}

JNIEXPORT jlong JNICALL Java_com_ralvivio_javaidl_JIDLPAL_nativeBMLBeginTransaction
  (JNIEnv *env, jobject self, jlong cookie)
{
  jlong ret = 0;
  Wrapper *w;
  pthread_mutex_lock(&g_mutex);
  w = findKnown(cookie);
  if (w == NULL)
    ret = STUB_ERR;
  else if (w->proc->running != 0 && w->proc->running != cookie)
    ret = fail(IDL_BUSY, "IDL is busy: another object's call is running in this process.");
  else {
    if (w->proc->running == 0)
      w->proc->abortRequested = 0;
    w->proc->running = cookie;
  }
  pthread_mutex_unlock(&g_mutex);
  return ret;
}

JNIEXPORT void JNICALL Java_com_ralvivio_javaidl_JIDLPAL_nativeBMLEndTransaction
  (JNIEnv *env, jobject self, jlong cookie)
{
  Process *p;
  pthread_mutex_lock(&g_mutex);
  /* by process, since the wrapper may be released already */
  for (p = g_processes; p != NULL; p = p->next)
    if (p->running == cookie)
      p->running = 0;
  pthread_mutex_unlock(&g_mutex);
}

JNIEXPORT jlong JNICALL Java_com_ralvivio_javaidl_JIDLPAL_nativeRegisterWrapper
  (JNIEnv *env, jobject self, jstring className, jint opsFlags, jstring processName)
{
  Wrapper *w = calloc(1, sizeof *w);
  char *name = copyString(env, processName);
  w->className = copyString(env, className);
  pthread_mutex_lock(&g_mutex);
  w->cookie = g_nextCookie++;
  w->proc = getProcess(name);
  w->next = g_wrappers;
  g_wrappers = w;
  pthread_mutex_unlock(&g_mutex);
  free(name);
  return w->cookie;
}

JNIEXPORT jlong JNICALL Java_com_ralvivio_javaidl_JIDLPAL_nativeReleaseWrapper(JNIEnv *env, jobject self,
                                                                              jlong cookie)
{
  Wrapper **link, *w = NULL;
  pthread_mutex_lock(&g_mutex);
  for (link = &g_wrappers; *link != NULL; link = &(*link)->next)
    if ((*link)->cookie == cookie) {
      w = *link;
      *link = w->next;
      break;
    }
  if (w != NULL) {
    releaseObject(env, w->obj);
    free(w->className);
    free(w);
  }
  pthread_mutex_unlock(&g_mutex);
  if (w == NULL)
    return fail(STUB_ERR, "Unknown object cookie: %lld", (long long) cookie);
  return 0;
}

JNIEXPORT jlong JNICALL Java_com_ralvivio_javaidl_JIDLPAL_nativeCreateObject
  (JNIEnv *env, jobject self, jlong cookie, jint argc, jobjectArray argv, jintArray argvFlags,
   jobject procInitializer, jlong hvidContainer, jstring objIdsVarName)
{
  jlong ret = 0;
  Wrapper *w;
  Arg *args;
  int n = takeArgs(env, cookie, argc, argv, &args);
  if (n < 0)
    return STUB_ERR;
  freeArgs(env, args, n);
  pthread_mutex_lock(&g_mutex);
  w = findKnown(cookie);
  if (w == NULL)
    ret = STUB_ERR;
  else {
    releaseObject(env, w->obj);
    w->obj = calloc(1, sizeof *w->obj);
    w->obj->hvid = g_nextHvid++;
    w->obj->refs = 1;
    snprintf(w->obj->varName, sizeof w->obj->varName, "JIDLOBJ%lld", (long long) w->obj->hvid);
  }
  pthread_mutex_unlock(&g_mutex);
  return ret;
}

JNIEXPORT jlong JNICALL Java_com_ralvivio_javaidl_JIDLPAL_nativeDestroyObject(JNIEnv *env, jobject self,
                                                                             jlong cookie)
{
  jlong ret = 0;
  Wrapper *w;
  pthread_mutex_lock(&g_mutex);
  w = findCreated(cookie);
  if (w == NULL)
    ret = STUB_ERR;
  else {
    releaseObject(env, w->obj);
    w->obj = NULL;
  }
  pthread_mutex_unlock(&g_mutex);
  return ret;
}

JNIEXPORT jlong JNICALL Java_com_ralvivio_javaidl_JIDLPAL_nativeCallProcedure
  (JNIEnv *env, jobject self, jlong cookie, jstring procName, jint argc, jobjectArray argv,
   jintArray argFlags)
{
  jlong ret;
  Arg *args;
  char *name;
  int n = takeArgs(env, cookie, argc, argv, &args);
  if (n < 0)
    return STUB_ERR;
  name = copyUpper(env, procName);
  ret = runProcedure(env, cookie, name, n, args);
  free(name);
  freeArgs(env, args, n);
  return ret;
}

JNIEXPORT jobject JNICALL Java_com_ralvivio_javaidl_JIDLPAL_nativeCallFunction
  (JNIEnv *env, jobject self, jlong cookie, jstring funcName, jint argc, jobjectArray argv,
   jintArray argFlags, jint retValFlags)
{
  jlong status = STUB_ERR;
  jobject result = NULL;
  Arg *args;
  char *name;
  int n = takeArgs(env, cookie, argc, argv, &args);
  if (n < 0)
    return returnObject(env, STUB_ERR, NULL);
  name = copyUpper(env, funcName);
  result = runFunction(env, name, n, args, &status);
  free(name);
  freeArgs(env, args, n);
  return returnObject(env, status, result);
}

/* An object's properties, or the variables of its process; NULL with a failure recorded. */
static Entry **findTable(jlong cookie, int properties)
{
  Wrapper *w = properties ? findCreated(cookie) : findKnown(cookie);
  if (w == NULL)
    return NULL;
  return properties ? &w->obj->props : &w->proc->vars;
}

static jlong setValue(JNIEnv *env, jlong cookie, jstring entryName, jobject value, int properties)
{
  jlong ret = 0;
  char *name = copyUpper(env, entryName);
  Entry **table;
  pthread_mutex_lock(&g_mutex);
  if ((table = findTable(cookie, properties)) == NULL)
    ret = STUB_ERR;
  else
    setEntry(env, table, name, value);
  pthread_mutex_unlock(&g_mutex);
  free(name);
  return ret;
}

static jobject getValue(JNIEnv *env, jlong cookie, jstring entryName, int properties)
{
  jlong status = 0;
  jobject value = NULL;
  char *name = copyUpper(env, entryName);
  Entry **table, *e;
  pthread_mutex_lock(&g_mutex);
  if ((table = findTable(cookie, properties)) == NULL)
    status = STUB_ERR;
  else if ((e = findEntry(*table, name)) == NULL)
    status = fail(STUB_ERR, "%s is undefined: %s", properties ? "Property" : "Variable", name);
  else
    value = e->value == NULL ? NULL : (*env)->NewLocalRef(env, e->value);
  pthread_mutex_unlock(&g_mutex);
  free(name);
  return returnObject(env, status, value);
}

JNIEXPORT jlong JNICALL Java_com_ralvivio_javaidl_JIDLPAL_nativeSetProperty
  (JNIEnv *env, jobject self, jlong cookie, jstring propName, jobject value, jint flags)
{
  return setValue(env, cookie, propName, value, 1);
}

JNIEXPORT jobject JNICALL Java_com_ralvivio_javaidl_JIDLPAL_nativeGetProperty
  (JNIEnv *env, jobject self, jlong cookie, jstring propName, jint flags)
{
  return getValue(env, cookie, propName, 1);
}

JNIEXPORT jint JNICALL Java_com_ralvivio_javaidl_JIDLPAL_nativeSetIDLVariable
  (JNIEnv *env, jobject self, jlong cookie, jstring varName, jobject value)
{
  return (jint) setValue(env, cookie, varName, value, 0);
}

JNIEXPORT jobject JNICALL Java_com_ralvivio_javaidl_JIDLPAL_nativeGetIDLVariable
  (JNIEnv *env, jobject self, jlong cookie, jstring varName)
{
  return getValue(env, cookie, varName, 0);
}

JNIEXPORT jint JNICALL Java_com_ralvivio_javaidl_JIDLPAL_nativeExecuteString
  (JNIEnv *env, jobject self, jlong cookie, jstring command)
{
  char *text = copyString(env, command);
  jint ret = (jint) executeStatement(env, cookie, text);
  free(text);
  return ret;
}

JNIEXPORT jlong JNICALL Java_com_ralvivio_javaidl_JIDLPAL_nativeOnEvent
  (JNIEnv *env, jobject self, jlong cookie, jobject event, jobject extra)
{
  char line[160];
  jclass mouseClass = (*env)->FindClass(env, "java/awt/event/MouseEvent");
  jclass wheelClass = (*env)->FindClass(env, "java/awt/event/MouseWheelEvent");
  jclass keyClass = (*env)->FindClass(env, "java/awt/event/KeyEvent");
  jint id = callIntMethod(env, event, "getID");

  if ((*env)->IsInstanceOf(env, event, wheelClass))
    snprintf(line, sizeof line, "EVENT %d x=%d y=%d rotation=%d", (int) id,
             (int) callIntMethod(env, event, "getX"), (int) callIntMethod(env, event, "getY"),
             (int) callIntMethod(env, event, "getWheelRotation"));
  else if ((*env)->IsInstanceOf(env, event, mouseClass))
    snprintf(line, sizeof line, "EVENT %d x=%d y=%d", (int) id,
             (int) callIntMethod(env, event, "getX"), (int) callIntMethod(env, event, "getY"));
  else if ((*env)->IsInstanceOf(env, event, keyClass)) {
    jint x = 0, y = 0;
    if (extra != NULL) {
      jclass cls = (*env)->GetObjectClass(env, extra);
      x = (*env)->GetIntField(env, extra, (*env)->GetFieldID(env, cls, "m_x", "I"));
      y = (*env)->GetIntField(env, extra, (*env)->GetFieldID(env, cls, "m_y", "I"));
      (*env)->DeleteLocalRef(env, cls);
    }
    snprintf(line, sizeof line, "EVENT %d key=%d x=%d y=%d", (int) id,
             (int) callIntMethod(env, event, "getKeyCode"), (int) x, (int) y);
  } else {
    jclass cls = (*env)->GetObjectClass(env, event);
    jmethodID getComponent = (*env)->GetMethodID(env, cls, "getComponent", "()Ljava/awt/Component;");
    jobject component = (*env)->CallObjectMethod(env, event, getComponent);
    snprintf(line, sizeof line, "EVENT %d width=%d height=%d", (int) id,
             (int) callIntMethod(env, component, "getWidth"),
             (int) callIntMethod(env, component, "getHeight"));
    (*env)->DeleteLocalRef(env, component);
    (*env)->DeleteLocalRef(env, cls);
  }
  (*env)->DeleteLocalRef(env, mouseClass);
  (*env)->DeleteLocalRef(env, wheelClass);
  (*env)->DeleteLocalRef(env, keyClass);
  output(env, cookie, line);
  return 0;
}

JNIEXPORT jlong JNICALL Java_com_ralvivio_javaidl_JIDLPAL_nativeOnExpose(JNIEnv *env, jobject self,
                                                                        jlong cookie, jobject canvas)
{
  char line[80];
  snprintf(line, sizeof line, "EXPOSE width=%d height=%d", (int) callIntMethod(env, canvas, "getWidth"),
           (int) callIntMethod(env, canvas, "getHeight"));
  output(env, cookie, line);
  return 0;
}

JNIEXPORT jint JNICALL Java_com_ralvivio_javaidl_JIDLPAL_nativeGetDebugLevel(JNIEnv *env, jclass cls)
{
  return 0;
}

JNIEXPORT void JNICALL Java_com_ralvivio_javaidl_JIDLPAL_nativeRegisterOutputCallback(JNIEnv *env,
                                                                                     jclass cls)
{
  g_outputRegistered = 1;
}

static void setNotify(jlong cookie, int notify)
{
  Wrapper *w;
  pthread_mutex_lock(&g_mutex);
  w = findWrapper(cookie);
  if (w != NULL)
    w->notify = notify;
  pthread_mutex_unlock(&g_mutex);
}

JNIEXPORT void JNICALL Java_com_ralvivio_javaidl_JIDLPAL_nativeRegisterNotifyCallback
  (JNIEnv *env, jobject self, jlong cookie)
{
  setNotify(cookie, 1);
}

JNIEXPORT void JNICALL Java_com_ralvivio_javaidl_JIDLPAL_nativeUnregisterNotifyCallback
  (JNIEnv *env, jobject self, jlong cookie)
{
  setNotify(cookie, 0);
}

JNIEXPORT jint JNICALL Java_com_ralvivio_javaidl_JIDLPAL_nativeAttachObject
  (JNIEnv *env, jobject self, jlong cookie, jlong prevCookie, jstring processName)
{
  jint ret = 0;
  Wrapper *w, *prev;
  pthread_mutex_lock(&g_mutex);
  w = findWrapper(cookie);
  prev = findWrapper(prevCookie);
  if (w == NULL || prev == NULL || prev->obj == NULL)
    ret = (jint) fail(STUB_ERR, "Unknown object cookie: %lld",
                      (long long) (w == NULL ? cookie : prevCookie));
  else if (w->obj != prev->obj) {
    releaseObject(env, w->obj);
    w->obj = prev->obj;
    w->obj->refs++;
  }
  pthread_mutex_unlock(&g_mutex);
  return ret;
}

JNIEXPORT jlong JNICALL Java_com_ralvivio_javaidl_JIDLPAL_nativeObjRefCookie2HVID
  (JNIEnv *env, jobject self, jlong cookie, jlong prevCookie)
{
  jlong hvid = 0;
  Wrapper *prev;
  pthread_mutex_lock(&g_mutex);
  prev = findWrapper(prevCookie);
  if (prev != NULL && prev->obj != NULL)
    hvid = prev->obj->hvid;
  pthread_mutex_unlock(&g_mutex);
  return hvid;
}

JNIEXPORT jstring JNICALL Java_com_ralvivio_javaidl_JIDLPAL_nativeGetObjVariableName
  (JNIEnv *env, jobject self, jlong cookie)
{
  char name[32] = "";
  Wrapper *w;
  pthread_mutex_lock(&g_mutex);
  w = findWrapper(cookie);
  if (w != NULL && w->obj != NULL)
    strcpy(name, w->obj->varName);
  pthread_mutex_unlock(&g_mutex);
  return *name ? (*env)->NewStringUTF(env, name) : NULL;
}
