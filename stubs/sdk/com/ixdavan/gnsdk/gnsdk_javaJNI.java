/*
 * Stand-in for the music-recognition SDK's gnsdk_javaJNI, the native entry points of its SWIG wrappers
 * (outside SDK, not available here). The native library cannot be had, so each entry point throws
 * UnsupportedOperationException; no app code reaches them.
 */
package com.ixdavan.gnsdk;

import java.nio.ByteBuffer;

/**
 * In a SWIG-generated JNI class these entry points are declared native and run in the loaded
 * native library. Here each is a plain Java body that throws, so no call from this package reaches
 * native code or gets a real pointer or value back.
 */
class gnsdk_javaJNI {
    private static UnsupportedOperationException noLibrary() {
        return new UnsupportedOperationException("music-recognition native library not available");
    }

    static long new_GnAudioWorkIterable(long provider, GnAudioWorkProvider p, long start) { throw noLibrary(); }
    static void delete_GnAudioWorkIterable(long cPtr) { throw noLibrary(); }
    static long GnAudioWorkIterable_getIterator(long cPtr, GnAudioWorkIterable self) { throw noLibrary(); }
    static long GnAudioWorkIterable_end(long cPtr, GnAudioWorkIterable self) { throw noLibrary(); }
    static long GnAudioWorkIterable_count(long cPtr, GnAudioWorkIterable self) throws GnException { throw noLibrary(); }
    static long GnAudioWorkIterable_at(long cPtr, GnAudioWorkIterable self, long pos) { throw noLibrary(); }
    static long GnAudioWorkIterable_getByIndex(long cPtr, GnAudioWorkIterable self, long index) { throw noLibrary(); }

    static long new_GnAudioWorkIterator(long provider, GnAudioWorkProvider p, long start) { throw noLibrary(); }
    static void delete_GnAudioWorkIterator(long cPtr) { throw noLibrary(); }
    static long GnAudioWorkIterator___ref__(long cPtr, GnAudioWorkIterator self) throws GnException { throw noLibrary(); }
    static long GnAudioWorkIterator_next(long cPtr, GnAudioWorkIterator self) throws GnException { throw noLibrary(); }
    static boolean GnAudioWorkIterator_hasNext(long cPtr, GnAudioWorkIterator self) { throw noLibrary(); }
    static long GnAudioWorkIterator_distance(long cPtr, GnAudioWorkIterator self, long other, GnAudioWorkIterator o) { throw noLibrary(); }

    static long new_GnAudioWorkProvider(long dataObj, GnDataObject d, String name) { throw noLibrary(); }
    static void delete_GnAudioWorkProvider(long cPtr) { throw noLibrary(); }
    static long GnAudioWorkProvider_getData(long cPtr, GnAudioWorkProvider self, long i) { throw noLibrary(); }
    static long GnAudioWorkProvider_count(long cPtr, GnAudioWorkProvider self) { throw noLibrary(); }

    static long new_GnBuffer__SWIG_0() { throw noLibrary(); }
    static long new_GnBuffer__SWIG_1(byte[] data, long size) { throw noLibrary(); }
    static void delete_GnBuffer(long cPtr) { throw noLibrary(); }
    static long GnBuffer_size(long cPtr, GnBuffer self) { throw noLibrary(); }

    static boolean GnByteObject_isNull(long cPtr, GnByteObject self) { throw noLibrary(); }
    static boolean GnConfigObject_isNull(long cPtr, GnConfigObject self) { throw noLibrary(); }

    static long new_GnMoodgridDataPoint__SWIG_0() { throw noLibrary(); }
    static long new_GnMoodgridDataPoint__SWIG_1(long x, long y) { throw noLibrary(); }
    static void delete_GnMoodgridDataPoint(long cPtr) { throw noLibrary(); }
    static void GnMoodgridDataPoint_X_set(long cPtr, GnMoodgridDataPoint self, long value) { throw noLibrary(); }
    static long GnMoodgridDataPoint_X_get(long cPtr, GnMoodgridDataPoint self) { throw noLibrary(); }
    static void GnMoodgridDataPoint_Y_set(long cPtr, GnMoodgridDataPoint self, long value) { throw noLibrary(); }
    static long GnMoodgridDataPoint_Y_get(long cPtr, GnMoodgridDataPoint self) { throw noLibrary(); }

    static long new_IGnAudioSourceProxyL() { throw noLibrary(); }
    static void delete_IGnAudioSourceProxyL(long cPtr) { throw noLibrary(); }
    /**
     * In a SWIG build, director_connect ties the Java object to its native director, so that calls
     * made from native code reach the Java overrides. Here it throws, so no Java audio source or
     * event handler is ever joined to native code.
     */
    static void IGnAudioSourceProxyL_director_connect(IGnAudioSourceProxyL self, long cPtr, boolean own, boolean weak) { throw noLibrary(); }
    static void IGnAudioSourceProxyL_change_ownership(IGnAudioSourceProxyL self, long cPtr, boolean take) { throw noLibrary(); }
    static long IGnAudioSourceProxyL_sourceInit(long cPtr, IGnAudioSourceProxyL self) { throw noLibrary(); }
    static void IGnAudioSourceProxyL_sourceClose(long cPtr, IGnAudioSourceProxyL self) { throw noLibrary(); }
    static long IGnAudioSourceProxyL_samplesPerSecond(long cPtr, IGnAudioSourceProxyL self) { throw noLibrary(); }
    static long IGnAudioSourceProxyL_sampleSizeInBits(long cPtr, IGnAudioSourceProxyL self) { throw noLibrary(); }
    static long IGnAudioSourceProxyL_numberOfChannels(long cPtr, IGnAudioSourceProxyL self) { throw noLibrary(); }
    static long IGnAudioSourceProxyL_getData(long cPtr, IGnAudioSourceProxyL self, ByteBuffer buffer, long size) { throw noLibrary(); }

    static void delete_IGnCancellableProxy(long cPtr) { throw noLibrary(); }
    static void IGnCancellableProxy_setCancel(long cPtr, IGnCancellableProxy self, boolean cancel) { throw noLibrary(); }
    static boolean IGnCancellableProxy_isCancelled(long cPtr, IGnCancellableProxy self) { throw noLibrary(); }

    static long new_IGnLogEventsProxyL() { throw noLibrary(); }
    static void delete_IGnLogEventsProxyL(long cPtr) { throw noLibrary(); }
    static void IGnLogEventsProxyL_director_connect(IGnLogEventsProxyL self, long cPtr, boolean own, boolean weak) { throw noLibrary(); }
    static void IGnLogEventsProxyL_change_ownership(IGnLogEventsProxyL self, long cPtr, boolean take) { throw noLibrary(); }
    static boolean IGnLogEventsProxyL_logMessage(long cPtr, IGnLogEventsProxyL self, int messageType, int logType, long timeMs, String message) { throw noLibrary(); }

    static long new_IGnLookupLocalStreamIngestEventsProxyL() { throw noLibrary(); }
    static void delete_IGnLookupLocalStreamIngestEventsProxyL(long cPtr) { throw noLibrary(); }
    static void IGnLookupLocalStreamIngestEventsProxyL_director_connect(IGnLookupLocalStreamIngestEventsProxyL self, long cPtr, boolean own, boolean weak) { throw noLibrary(); }
    static void IGnLookupLocalStreamIngestEventsProxyL_change_ownership(IGnLookupLocalStreamIngestEventsProxyL self, long cPtr, boolean take) { throw noLibrary(); }
    static void IGnLookupLocalStreamIngestEventsProxyL_statusEvent(long cPtr, IGnLookupLocalStreamIngestEventsProxyL self, int status, String source, long canceller, IGnCancellableProxy c) { throw noLibrary(); }

    static long new_IGnStatusEventsProxyL() { throw noLibrary(); }
    static void delete_IGnStatusEventsProxyL(long cPtr) { throw noLibrary(); }
    static void IGnStatusEventsProxyL_director_connect(IGnStatusEventsProxyL self, long cPtr, boolean own, boolean weak) { throw noLibrary(); }
    static void IGnStatusEventsProxyL_change_ownership(IGnStatusEventsProxyL self, long cPtr, boolean take) { throw noLibrary(); }
    static void IGnStatusEventsProxyL_statusEvent(long cPtr, IGnStatusEventsProxyL self, int status, long percent, long sent, long received, long canceller, IGnCancellableProxy c) { throw noLibrary(); }

    static long new_IGnSubscriptionEventsProxyL() { throw noLibrary(); }
    static void delete_IGnSubscriptionEventsProxyL(long cPtr) { throw noLibrary(); }
    static void IGnSubscriptionEventsProxyL_director_connect(IGnSubscriptionEventsProxyL self, long cPtr, boolean own, boolean weak) { throw noLibrary(); }
    static void IGnSubscriptionEventsProxyL_change_ownership(IGnSubscriptionEventsProxyL self, long cPtr, boolean take) { throw noLibrary(); }
    static void IGnSubscriptionEventsProxyL_recievedEvents(long cPtr, IGnSubscriptionEventsProxyL self, long eventData, GnEventData e) { throw noLibrary(); }
}
