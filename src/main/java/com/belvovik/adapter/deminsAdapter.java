/*
 * Feeds Seriesdimens items to PictureNameAdapter, taking the caption from getName() and the
 * relative picture path from getImageUrl().
 */
package com.belvovik.adapter;

import android.content.Context;

import com.belvovik.model.Seriesdimens;

import java.util.List;

/**
 * 系列尺寸列表: one row per module, its dimension picture and its name.
 */
public class deminsAdapter extends PictureNameAdapter<Seriesdimens> {

	public deminsAdapter(List<Seriesdimens> listData, Context mContext) {
		super(listData, mContext);
	}

	@Override
	String name(Seriesdimens sd) {
		return sd.getName();
	}

	@Override
	String imageUrl(Seriesdimens sd) {
		return sd.getImageUrl();
	}
}
