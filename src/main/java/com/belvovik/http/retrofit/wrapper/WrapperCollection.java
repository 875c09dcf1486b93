/*
 * Result type for the collect and uncollect calls, with no fields beyond BaseWrapper.
 */
package com.belvovik.http.retrofit.wrapper;

public class WrapperCollection extends BaseWrapper {
}
