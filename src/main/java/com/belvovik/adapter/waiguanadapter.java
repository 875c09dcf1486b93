/*
 * Feeds ClickablePic items to PictureNameAdapter, using getName() as the caption and getUrl() as
 * the relative picture path.
 */
package com.belvovik.adapter;

import android.content.Context;

import com.belvovik.model.ClickablePic;

import java.util.List;

/**
 * 系列外观列表: one row per appearance picture, the picture and its view name.
 */
public class waiguanadapter extends PictureNameAdapter<ClickablePic> {

	public waiguanadapter(List<ClickablePic> listData, Context mContext) {
		super(listData, mContext);
	}

	@Override
	String name(ClickablePic cp) {
		return cp.getName();
	}

	@Override
	String imageUrl(ClickablePic cp) {
		return cp.getUrl();
	}
}
