package com.belvovik.stubserver;

/** The endpoints of one area of the app. */
final class SeriesEndpoints {
    private SeriesEndpoints() { }

    static void register(StubServer server) {
    }
}
