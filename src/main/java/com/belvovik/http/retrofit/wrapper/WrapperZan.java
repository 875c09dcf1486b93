/*
 * Result type for zan, cancelzan and articleZan, with no extra fields.
 */
package com.belvovik.http.retrofit.wrapper;

public class WrapperZan extends BaseWrapper {
}
