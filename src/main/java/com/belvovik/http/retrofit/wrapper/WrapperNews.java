/*
 * Response of getNewsList: one page of DiscoverList items, the same item type that
 * CollectionPostWrapper holds.
 */
package com.belvovik.http.retrofit.wrapper;

import com.belvovik.mvp.findModule.model.DiscoverList;

import java.util.List;

public class WrapperNews extends BaseWrapper {
    private List<DiscoverList> discoverList;

    public List<DiscoverList> getDiscoverList() {
        return discoverList;
    }

    public void setDiscoverList(List<DiscoverList> discoverList) {
        this.discoverList = discoverList;
    }
}
