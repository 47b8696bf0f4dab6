/*
 * Stand-in for the Vuforia engine's native library (libVuforiaSample.so): the AR engine and
 * its camera device aren't available here, so this library only exists so that the app's
 * System.loadLibrary("VuforiaSample") succeeds. The app's Java code declares no native
 * methods, so nothing is exported.
 */
typedef int vuforia_stub_unused;
