package com.belvovik.stubserver;

/** The endpoints of one area of the app. */
final class QuestionEndpoints {
    private QuestionEndpoints() { }

    static void register(StubServer server) {
    }
}
