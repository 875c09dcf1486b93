/*
 * Gson reads the commentList array into Comment objects; the field stays null when the reply lacks
 * that key.
 */
package com.belvovik.http.retrofit.wrapper;

import com.belvovik.mvp.findModule.model.Comment;

import java.util.List;

/**
 * Response of getComment.
 */
public class WrapperComment extends BaseWrapper {
    private List<Comment> commentList;

    public List<Comment> getCommentList() {
        return commentList;
    }
}
