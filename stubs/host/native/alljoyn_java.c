/*
 * Stand-in for the AllJoyn Java binding's native library (liballjoyn_java.so), which McuControlManager loads with
 * System.loadLibrary("alljoyn_java"). The bus itself is the in-process stand-in in stubs/sdk/org/alljoyn/bus, so
 * this library is empty: it only lets the load succeed. Built by gcc during the build (see pom.xml).
 */
