/*
 * Pages through a quick guide bundled in the app's assets. On creation it wires three buttons and
 * starts a background task that reads Quick Guide/list.txt, one description=file-name pair per
 * line, into a list. When loading finishes on the UI thread, the total count is shown, the
 * previous button is disabled and the first entry is displayed. Next and previous clicks move a
 * zero-based index through that list, showing each entry's description, 1-based page number and
 * image decoded from the assets, and switch button images and flags at either end.
 */
package com.telteno.care2.pages.guide;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.care2.R;
import com.telteno.care2.abstraction.BaseActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

	private static final String QUIDE_BUIDE_LIST_NAME = "list1.txt";
	private static final boolean DEBUG = true;
	public static String path = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String mQuideGuidePath = path + "/TELTENOCare/QuideGuide";
	private final String TAG = getClass().getSimpleName().toString();
	private List<QuideGuideInfo> mQuideGuideInfoList = new ArrayList<QuideGuideInfo>();
	private ImageView mQuideGuideImg;
	private TextView mPhotoDecpt;
	private TextView mPhotoTotalNum;
	private TextView mPhotoNumIndex;
	private ImageView mBtnPrevious;
	private ImageView mBtnNext;
	private ImageView mBtnReturn;
	private File[] mQuideGuideImages;
	/**
	 * Zero-based index of the displayed entry; the page label shows it plus one.
	 */
	private int mQuideGuideImgIndex = 0;
	private QuideGuideInfo[] mQuideGuideInfo;
	/**
	 * Whether the previous and next buttons currently act; each is kept in step with the enabled
	 * or disabled image of its button.
	 */
	private boolean mCanBePrev;
	private boolean mCanBeNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		mBtnPrevious = (ImageView) findViewById(R.id.btn_previous);
		mBtnNext = (ImageView) findViewById(R.id.btn_next);
		mBtnReturn = (ImageView) findViewById(R.id.btn_return);
		mQuideGuideImg = (ImageView) findViewById(R.id.quick_guide_img);
		mPhotoDecpt = (TextView) findViewById(R.id.photo_decpt);
		mPhotoTotalNum = (TextView) findViewById(R.id.photo_total_num);
		mPhotoNumIndex = (TextView) findViewById(R.id.photo_num_index);
		mBtnPrevious.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		mBtnReturn.setOnClickListener(this);
		// Starts the one-shot load; until onPostExecute runs, both flags are still false, so the
		// previous and next buttons do nothing.
		mGetQuildGuideFilesTask.execute(mQuideGuidePath);

	}

	/**
	 * The anonymous task holds a reference to the activity, and the annotation silences the lint
	 * warning about that. An AsyncTask instance can be executed only once.
	 */
	@SuppressLint("StaticFieldLeak")
	private AsyncTask<String, Integer, Long> mGetQuildGuideFilesTask = new AsyncTask<String, Integer, Long>() {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d(TAG, "onPreExecute");


		}

		@Override
		protected Long doInBackground(String... params) {
			Log.d(TAG, "doInBackground");
			// Cancellation is checked only here, before reading starts.
			if (isCancelled()) {
				return 0L;
			} else {
				// The reader and the asset stream under it are closed however the reading ends.
				try (InputStream is = getAssets().open("Quick Guide/list.txt");
					 BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
					String line = null;
					while ((line = reader.readLine()) != null) {
						// Splits each line at '=': for Power=1.png the description is Power and
						// the asset name 1.png. Text after a second '=' is dropped, and a line
						// with no '=' makes info[1] throw ArrayIndexOutOfBoundsException, which
						// these catch clauses do not handle.
						String info[] = line.split("=");
						Log.d(TAG, "info:" + info[0] + " file Name:" + info[1]);
						QuideGuideInfo mQuideGuideInfo = new QuideGuideInfo(info[0], info[1]);
						mQuideGuideInfoList.add(mQuideGuideInfo);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The count is the list size, so a missing or unreadable list yields 0, which
				// onPostExecute treats as an empty guide.
				return (long) mQuideGuideInfoList.size();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			Log.d(TAG, "onProgressUpdate");
		}

		@Override
		protected void onPostExecute(Long quideGuideFileCount) {
			mPhotoTotalNum.setText(quideGuideFileCount + "");

			// The first page is shown first, so previous always starts disabled.
			mBtnPrevious.setImageDrawable(getResources().getDrawable(R.drawable.btn_prev_disable));
			mCanBePrev = false;
			// With 0 entries next is disabled and nothing is shown; with 1 the entry is shown and
			// next stays off; with more, next is enabled.
			if (quideGuideFileCount == 0) {
				mBtnNext.setImageDrawable(getResources().getDrawable(R.drawable.btn_next_disable));
				mCanBeNext = false;
			} else if (quideGuideFileCount > 1) {
				mCanBeNext = true;
				showImageInfo(mQuideGuideInfoList.get(0), 1);
			} else if (quideGuideFileCount == 1) {
				mCanBeNext = false;
				showImageInfo(mQuideGuideInfoList.get(0), 1);
			}
		}
	};

	private void showImage(File imageFile) {
		Drawable imageDrawable = Drawable.createFromPath(imageFile.getAbsolutePath());
		mQuideGuideImg.setImageDrawable(imageDrawable);
	}

	/**
	 * page is the 1-based number for the label; the caller must pass the number that matches the
	 * entry.
	 */
	private void showImageInfo(QuideGuideInfo quideGuideInfo, int page) {
		String fileName = quideGuideInfo.getName();
		String fileInfo = quideGuideInfo.getInfo();
		mPhotoDecpt.setText(fileInfo);
		mPhotoNumIndex.setText(page + "");
		// The image is decoded from assets by name, and its stream is closed after. On IOException
		// the previously shown image stays.
		try (InputStream is = getAssets().open("Quick Guide/" + fileName)) {
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			mQuideGuideImg.setImageBitmap(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		if (!mGetQuildGuideFilesTask.isCancelled()) {
			// Cancelling with interruption lets a still-running load stop, and a cancelled
			// AsyncTask calls onCancelled instead of onPostExecute, so views of a destroyed
			// activity are not touched.
			mGetQuildGuideFilesTask.cancel(true);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_next:
				// Advances only when enabled and not on the last entry. With three entries at
				// index 0: mediaIndex is 0, the index becomes 1, and page 2 is shown; the next
				// press reaches index 2, so next is disabled.
				if (mCanBeNext && (mQuideGuideImgIndex != mQuideGuideInfoList.size() - 1)) {
					int mediaIndex = mQuideGuideImgIndex++;
					showImageInfo(mQuideGuideInfoList.get(mQuideGuideImgIndex), mediaIndex + 2);
					mBtnNext.setImageDrawable(getResources().getDrawable(R.drawable.btn_next));
					if (mCanBePrev == false) {
						mCanBePrev = true;
						mBtnPrevious.setImageDrawable(getResources().getDrawable(R.drawable.btn_prev));
					}
					if (mQuideGuideImgIndex == mQuideGuideInfoList.size() - 1) {
						mBtnNext.setImageDrawable(
								getResources().getDrawable(R.drawable.btn_next_disable));
						mCanBeNext = false;
					}
				}
				break;
			case R.id.btn_previous:
				if (mCanBePrev && (mQuideGuideImgIndex != 0)) {
					// Post-decrement keeps the old index, which equals the new index plus one, the
					// 1-based page. From index 2, entry 1 is shown as page 2; reaching index 0
					// disables previous.
					int mediaIndex = mQuideGuideImgIndex--;
					showImageInfo(mQuideGuideInfoList.get(mQuideGuideImgIndex), mediaIndex);
					mBtnPrevious.setImageDrawable(getResources().getDrawable(R.drawable.btn_prev));
					if (mCanBeNext == false) {
						mCanBeNext = true;
						mBtnNext.setImageDrawable(getResources().getDrawable(R.drawable.btn_next));
					}
					if (mQuideGuideImgIndex == 0) {
						mBtnPrevious.setImageDrawable(
								getResources().getDrawable(R.drawable.btn_prev_disable));
						mCanBePrev = false;
					}
				}
				break;
			case R.id.btn_return:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * One guide entry: its description plus either a file or an asset name, depending on the
	 * constructor. The loader uses the name form, so getFile returns null for its entries.
	 */
	private class QuideGuideInfo {
		private File file;
		private String info;
		private String name;

		public QuideGuideInfo(String info, File file) {
			this.info = info;
			this.file = file;
		}

		public QuideGuideInfo(String info, String name) {
			this.info = info;
			this.name = name;
		}

		public File getFile() {
			return file;
		}

		public String getInfo() {
			return info;
		}

		public String getName() {
			return name;
		}


	}
}
