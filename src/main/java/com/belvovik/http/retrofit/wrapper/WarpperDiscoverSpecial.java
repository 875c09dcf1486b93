/*
 * Response of getSpecialList, holding one page of DiscoverSpecial topics. The setter stores the
 * caller's list reference as is, so later changes to that list show through the getter.
 */
package com.belvovik.http.retrofit.wrapper;

import com.belvovik.mvp.findModule.model.DiscoverSpecial;

import java.util.List;

public class WarpperDiscoverSpecial extends BaseWrapper {

    private List<DiscoverSpecial> discoverSpecialList;

    public List<DiscoverSpecial> getDiscoverSpecialList() {
        return discoverSpecialList;
    }

    public void setDiscoverSpecialList(List<DiscoverSpecial> discoverSpecialList) {
        this.discoverSpecialList = discoverSpecialList;
    }
}
