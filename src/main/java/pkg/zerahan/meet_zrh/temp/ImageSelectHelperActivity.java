/*
 * Opens the system picker for an image, copies the chosen content into a file in the cache
 * directory, and checks that the file decodes as a bitmap before recording and showing it.
 * mImageView, set by setImageView or startSelectImage, is the view that a later result updates.
 * mSelectedFile keeps the last picture that passed the checks, so a failed copy or an undecodable
 * file leaves the earlier choice in place.
 */
package pkg.zerahan.meet_zrh.temp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import pkg.zerahan.meet_zrh.data.Util;

/**
 * 이미지 선택: lets the user pick a picture, shows it in the given ImageView and keeps it as a local file.
 * A cancelled pick keeps the earlier one.
 */
public class ImageSelectHelperActivity extends Activity {
	/**
	 * onActivityResult compares against this code to ignore results that belong to other requests.
	 */
	private static final int REQUEST_SELECT_IMAGE = 0x5e1;

	private ImageView mImageView;
	private File mSelectedFile;

	public void setImageView(ImageView view) {
		mImageView = view;
	}

	public void startSelectImage(ImageView view) {
		mImageView = view;
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_SELECT_IMAGE);
	}

	/** The picked picture, or null while nothing was picked. */
	public File getSelectedImageFile() {
		return mSelectedFile;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, a result for another request or a result without a URI returns before
		// any file is touched.
		if (requestCode != REQUEST_SELECT_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		// Util.getPhotoFileName supplies the name, and the copy lives under the app's cache
		// directory.
		File file = new File(getCacheDir(), Util.getPhotoFileName());
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// Decoding the whole copy confirms that it is an image before the selection changes; the
		// same bitmap is then used for display.
		Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
		if (bmp == null)
			return;
		mSelectedFile = file;
		if (mImageView != null) {
			// Cancels any ImageLoader load still bound to this view so that it cannot overwrite
			// the picked picture later; the isInited check keeps the call off a loader that was
			// never initialised.
			if (ImageLoader.getInstance().isInited())
				ImageLoader.getInstance().cancelDisplayTask(mImageView);
			mImageView.setImageBitmap(bmp);
		}
	}
}
