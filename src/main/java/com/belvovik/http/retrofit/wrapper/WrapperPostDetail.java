/*
 * Gson maps the reply's postDetail object, beside the inherited RtnCode and RtnMsg.
 */
package com.belvovik.http.retrofit.wrapper;

import com.belvovik.mvp.findModule.model.PostDetail;

/**
 * Response of getdiscoverDetail.
 */
public class WrapperPostDetail extends BaseWrapper {
    private PostDetail postDetail;

    public PostDetail getPostDetail() {
        return postDetail;
    }
}
