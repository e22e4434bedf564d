/*
 * Stand-in for the engine's javaidlb library, which can't be had (see javaidlb.c): JIDLJAWT's
 * natives on JAWT and X11, and the GC chooser's data read from the X display. Nothing is drawn.
 */
#include <stdint.h>
#include <stdio.h>
#include <jawt.h>
#include <jawt_md.h>
#include <X11/Xlib.h>
#include "com_ralvivio_javaidl_JIDLJAWT.h"
#include "com_ralvivio_javaidl_JIDLPAL.h"

static JAWT g_awt;
static int g_awtInitialized = 0;

static jlong g_gcDepth = -1;
static jlong g_gcVisualID = -1;

JNIEXPORT jint JNICALL Java_com_ralvivio_javaidl_JIDLPAL_nativeComputeGCData
  (JNIEnv *env, jobject self, jstring processName)
{
  Display *display = XOpenDisplay(NULL);
  if (display == NULL)
    return -1;
  g_gcDepth = DefaultDepth(display, DefaultScreen(display));
  g_gcVisualID = XVisualIDFromVisual(DefaultVisual(display, DefaultScreen(display)));
  XCloseDisplay(display);
  return 0;
}

JNIEXPORT jlong JNICALL Java_com_ralvivio_javaidl_JIDLPAL_nativeGetGCData(JNIEnv *env, jobject self,
                                                                         jlong id)
{
  if (id == com_ralvivio_javaidl_JIDLPAL_GC_GLDEPTH || id == com_ralvivio_javaidl_JIDLPAL_GC_MESADEPTH)
    return g_gcDepth;
  if (id == com_ralvivio_javaidl_JIDLPAL_GC_GLID || id == com_ralvivio_javaidl_JIDLPAL_GC_MESAID)
    return g_gcVisualID;
  return -1;
}

JNIEXPORT jlong JNICALL Java_com_ralvivio_javaidl_JIDLJAWT_native_1initAWT(JNIEnv *env, jclass cls)
{
  g_awt.version = JAWT_VERSION_1_4;
  g_awtInitialized = JAWT_GetAWT(env, &g_awt) == JNI_TRUE;
  return g_awtInitialized;
}

/* The locked drawing surface, 0 when the canvas has none (not displayable). */
JNIEXPORT jlong JNICALL Java_com_ralvivio_javaidl_JIDLJAWT_native_1lock(JNIEnv *env, jobject self,
                                                                       jobject canvas)
{
  JAWT_DrawingSurface *ds;
  if (!g_awtInitialized)
    return 0;
  ds = g_awt.GetDrawingSurface(env, canvas);
  if (ds == NULL)
    return 0;
  if (ds->Lock(ds) & JAWT_LOCK_ERROR) {
    g_awt.FreeDrawingSurface(ds);
    return 0;
  }
  return (jlong) (intptr_t) ds;
}

JNIEXPORT void JNICALL Java_com_ralvivio_javaidl_JIDLJAWT_native_1unlock(JNIEnv *env, jobject self,
                                                                        jlong surface)
{
  JAWT_DrawingSurface *ds = (JAWT_DrawingSurface *) (intptr_t) surface;
  if (ds == NULL)
    return;
  ds->Unlock(ds);
  g_awt.FreeDrawingSurface(ds);
}

JNIEXPORT jlong JNICALL Java_com_ralvivio_javaidl_JIDLJAWT_native_1getWindowHandle
  (JNIEnv *env, jobject self, jlong surface)
{
  JAWT_DrawingSurface *ds = (JAWT_DrawingSurface *) (intptr_t) surface;
  JAWT_DrawingSurfaceInfo *dsi;
  jlong handle = 0;
  if (ds == NULL || (dsi = ds->GetDrawingSurfaceInfo(ds)) == NULL)
    return 0;
  handle = (jlong) ((JAWT_X11DrawingSurfaceInfo *) dsi->platformInfo)->drawable;
  ds->FreeDrawingSurfaceInfo(dsi);
  return handle;
}

JNIEXPORT void JNICALL Java_com_ralvivio_javaidl_JIDLJAWT_native_1printDSInfo(JNIEnv *env, jobject self,
                                                                             jlong surface)
{
  JAWT_DrawingSurface *ds = (JAWT_DrawingSurface *) (intptr_t) surface;
  JAWT_DrawingSurfaceInfo *dsi;
  JAWT_X11DrawingSurfaceInfo *x11;
  if (ds == NULL || (dsi = ds->GetDrawingSurfaceInfo(ds)) == NULL)
    return;
  x11 = (JAWT_X11DrawingSurfaceInfo *) dsi->platformInfo;
  printf("DrawingSurface bounds=(%d,%d %dx%d) drawable=0x%lx visualID=0x%lx depth=%d\n",
         dsi->bounds.x, dsi->bounds.y, dsi->bounds.width, dsi->bounds.height,
         (unsigned long) x11->drawable, (unsigned long) x11->visualID, x11->depth);
  fflush(stdout);
  ds->FreeDrawingSurfaceInfo(dsi);
}
