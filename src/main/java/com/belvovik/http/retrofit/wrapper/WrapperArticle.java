/*
 * Result of zanCount. Count starts at zero until it is set.
 */
package com.belvovik.http.retrofit.wrapper;

public class WrapperArticle extends BaseWrapper {
   private int Count;

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }
}
