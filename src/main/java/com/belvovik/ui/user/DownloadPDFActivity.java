/*
 * Downloads the PDF named by the "url" extra, shows its progress, and opens it in a viewer when
 * done. onCreate prepares the storage folder and deletes any old copy. createNotification then
 * starts a worker thread running updateRunnable, which streams the file through downloadUpdateFile
 * and reports back through updateHandler using three codes and the shared percent field. onDestroy
 * interrupts an unfinished download and deletes the partial file, while isComplete, set on
 * completion, keeps a finished one.
 */
package com.belvovik.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvovik.ParamList;
import com.belvovik.R;
import com.belvovik.until.Communication;
import com.belvovik.until.MyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadPDFActivity extends Activity implements View.OnClickListener {
	private ProgressBar progressBar;
	/**
	 * Written by the worker thread and read by updateHandler on DOWNLOAD_RUNNING.
	 */
	private int percent = 1;
	private File updateDir = null;
	private File updateFile = null;
	private Context con;
	private String docUrl;
	private String fileName;
	private boolean isComplete = false;
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				isComplete = true;
				progressBar.setProgress(100);
				textView.setText("100%");
				MyUtil.showToast(getApplicationContext(), "下载成功！");
				// The path is built from ParamList.pdfPath and fileName, the same location
				// createNotification gave updateFile.
				String filePath = ParamList.pdfPath + fileName + ".pdf";
				Intent op = new MyUtil().getPdfFileIntent(con, filePath);
				startActivity(op);
				finish();
				break;
			case DOWNLOAD_FAIL:
				MyUtil.showToast(getApplicationContext(), "下载失败!");
				break;
			case DOWNLOAD_RUNNING:
				progressBar.setProgress(percent);
				textView.setText(percent + "%");
				break;
			}

		};

	};
	private TextView textView;
	private boolean isDownloading = true;
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;
	private static final int DOWNLOAD_RUNNING = 2;
	private Thread DownLoad;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downpdf);
		docUrl = getIntent().getStringExtra("url");
		con = this;
		// docUrl is a path relative to Communication.HOST; the worker joins the two to form the
		// request URL.
		fileName = MyUtil.getFileName(docUrl);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		textView = (TextView) findViewById(R.id.tv_progress);
		((ImageView) findViewById(R.id.iv_top_back)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_top_title)).setText("下载进度");
		/* 取得SD卡的路径，作为PDF保存路径 */
		File sdDir = Environment.getExternalStorageDirectory();
		String storeDirectory = sdDir.toString() + "/belvovik";
		File file = new File(storeDirectory);
		if (!file.exists()) {
			file.mkdirs();
		}
		storeDirectory = storeDirectory + "/pdf";
		file = new File(storeDirectory);
		if (!file.exists()) {
			file.mkdirs();
		}
		// This local variable shadows the field and removes any old copy under belvovik/pdf on
		// external storage.
		File updateFile = new File(storeDirectory + "/", fileName + ".pdf");
		if (updateFile.exists()) {
			updateFile.delete();
		}

		createNotification();
	}

	private void createNotification() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// When external storage is not mounted both fields stay null, so the worker's first
			// use of updateDir throws and it reports DOWNLOAD_FAIL.
			updateDir = new File(ParamList.pdfPath);
			updateFile = new File(updateDir.getPath(), fileName + ".pdf");
		}
		DownLoad = new Thread(new updateRunnable());
		DownLoad.start();

	}

	class updateRunnable implements Runnable {
		/**
		 * One message serves both outcomes: what starts as DOWNLOAD_COMPLETE and is switched to
		 * DOWNLOAD_FAIL in the catch.
		 */
		Message	message	= updateHandler.obtainMessage();

		public void run() {
			message.what = DOWNLOAD_COMPLETE;
			try {
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}
				long downloadSize = downloadUpdateFile(Communication.HOST + docUrl, updateFile);
				// A screen closed meanwhile interrupted the download: nothing is reported or opened.
				if (downloadSize > 0 && !Thread.currentThread().isInterrupted()) {
					// 下载成功
					updateHandler.sendMessage(message);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				isDownloading = false;
				message.what = DOWNLOAD_FAIL;
				// 下载失败
				updateHandler.sendMessage(message);
			}
		}
	}

	public long downloadUpdateFile(String downloadUrl, File saveFile) throws Exception {
		int shownPercent = 0;
		int currentSize = 0;
		long totalSize = 0;
		int updateTotalSize = 0;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(downloadUrl);

			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			if (currentSize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			updateTotalSize = httpConnection.getContentLength();
			// A 404 becomes an exception, so the worker's catch reports failure.
			if (httpConnection.getResponseCode() == 404) {

				throw new Exception("fail!");
			}
			is = httpConnection.getInputStream();
			// false truncates the file the worker created, so each run writes from the start.
			fos = new FileOutputStream(saveFile, false);
			byte[] buffer = new byte[1024];
			int readsize = 0;
			// The interrupt flag is checked before every 1024-byte read, so onDestroy stops the
			// loop within one buffer and the partial size is returned.
			while (!Thread.currentThread().isInterrupted() && (readsize = is.read(buffer)) > 0) {
				isDownloading = true;
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// The first chunk always sends 1; after that the shown value rises by one per
				// chunk while the real percent minus one exceeds it. With a 200,000-byte file it
				// reaches 2 once 6,000 bytes are in, so it trails the real value and climbs at
				// most one point per read.
				if ((shownPercent == 0) || (int) (totalSize * 100 / updateTotalSize) - 1 > shownPercent) {
					shownPercent++;
					percent = shownPercent;
					updateHandler.sendEmptyMessage(DOWNLOAD_RUNNING);
				}
			}

		} finally {
			// Cleanup runs on success, failure and interruption alike.
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		// Returns the bytes written; 0 makes the worker send no message at all.
		return totalSize;
	}

	@Override
	public void onDestroy() {
		if (!isComplete) {
			if (DownLoad.isAlive()) {
				DownLoad.interrupt();
			}
			// The path is rebuilt from ParamList.pdfPath because the fields stay null when storage
			// was not mounted at start.
			updateDir = new File(ParamList.pdfPath);
			updateFile = new File(updateDir.getPath(), fileName + ".pdf");
			if (updateFile.exists()) {
				updateFile.delete();
			}
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_back:
			finish();
			break;
		default:
			break;
		}
	}
}
