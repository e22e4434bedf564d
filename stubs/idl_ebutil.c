/*
 * Stand-in for the engine's idl_ebutil library, which can't be had: it only tells JavaPAL where
 * the (stand-in) engine libraries are, the folder this library itself was loaded from.
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <string.h>
#include "com_ralvivio_javaidl_EBUtilities.h"

JNIEXPORT jstring JNICALL Java_com_ralvivio_javaidl_EBUtilities_nativeQueryIDLLibraryLocation
  (JNIEnv *env, jclass cls, jstring prop)
{
  Dl_info info;
  char dir[4096];
  char *slash;

  if (!dladdr((void *) Java_com_ralvivio_javaidl_EBUtilities_nativeQueryIDLLibraryLocation, &info)
      || info.dli_fname == NULL)
    return NULL;
  strncpy(dir, info.dli_fname, sizeof dir - 1);
  dir[sizeof dir - 1] = 0;
  slash = strrchr(dir, '/');
  if (slash == NULL)
    return (*env)->NewStringUTF(env, ".");
  *slash = 0;
  return (*env)->NewStringUTF(env, dir);
}
