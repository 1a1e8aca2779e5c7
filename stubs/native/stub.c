/*
 * Stand-in for the native libraries the app loads at start (libgnustl_shared.so,
 * libqupai-media-thirdparty.so, libqupai-media-jni.so); the live SDK itself is stubbed in Java.
 * Each library is built from this file and exports only this trivial function.
 */
int makershelper_native_stub(void)
{
    return 0;
}
