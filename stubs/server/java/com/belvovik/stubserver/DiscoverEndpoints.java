package com.belvovik.stubserver;

/** The endpoints of one area of the app. */
final class DiscoverEndpoints {
    private DiscoverEndpoints() { }

    static void register(StubServer server) {
    }
}
