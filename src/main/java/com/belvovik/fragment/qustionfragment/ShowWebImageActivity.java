/*
 * Full-screen zoomable viewer for one network image. onCreate reads the "image" extra as a URL and
 * has an ImageFetcher load it into the PhotoView.
 */
package com.belvovik.fragment.qustionfragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import uk.co.senab.photoview.PhotoView;
import com.belvovik.R;
import com.belvovik.until.imagefethcher.ImageFetcher;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 显示网络图片
 */
public class ShowWebImageActivity extends Activity {
	// 图片路径
	private String imagePath = null;
	// 图片
	private PhotoView imageView = null;
	private ImageFetcher mImageFetcher;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_show_web_image);
		this.imagePath = this.getIntent().getStringExtra("image");
		this.imageView = (PhotoView) this.findViewById(R.id.photoView);
		mImageFetcher = new ImageFetcher(this, 800);
		mImageFetcher.loadImage(imagePath, imageView, false);
	}

	/**
	 * 加载网络图片
	 */
	public static Drawable loadImageFromUrl(String url) throws IOException {
		// Opens the URL's content as an InputStream and decodes it into a Drawable on the calling
		// thread, so the call blocks for the whole download. A malformed URL or a failed
		// connection surfaces as an IOException.
		URL imageUrl = new URL(url);
		return Drawable.createFromStream((InputStream) imageUrl
				.getContent(), "src");
	}
}
