package com.belvovik.stubserver;

/** The endpoints of one area of the app. */
final class CatalogueEndpoints {
    private CatalogueEndpoints() { }

    static void register(StubServer server) {
    }
}
