/*
 * Response of getCollectionPost: the collected posts next to the BaseWrapper fields, with the list
 * null until it is set.
 */
package com.belvovik.http.retrofit.wrapper;

import com.belvovik.mvp.findModule.model.DiscoverList;

import java.util.List;

public class CollectionPostWrapper extends BaseWrapper {

    private List<DiscoverList> postList;

    public List<DiscoverList> getPostList() {
        return postList;
    }

    public void setPostList(List<DiscoverList> postList) {
        this.postList = postList;
    }
}
