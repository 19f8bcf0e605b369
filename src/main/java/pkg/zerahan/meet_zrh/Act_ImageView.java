/*
 * Shows one image stored on the server. onCreate reads "fileName" and "filePath" from the "file"
 * bundle extra of the launching intent and builds a download URL from Define.Server. It then gives
 * that URL to the Universal Image Loader singleton, which fetches the image in the background and
 * places it into the scalable image view.
 */
package pkg.zerahan.meet_zrh;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import pkg.zerahan.meet_zrh.data.Define;
import pkg.zerahan.meet_zrh.image.ScalableImageView;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;
import pkg.zerahan.meet_zrh.temp.ImageSelectHelperActivity;

public class Act_ImageView extends ImageSelectHelperActivity {
	ImageView mimgView;
	Context context;
	Handler handle;
	private static Act_ImageView instance = null;

	WebBaseDaoImpl restDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_view);

		context = this;
		instance = this;
		setHandler();

		// The launching intent must carry a "file" bundle; without it, bundle is null and the
		// getString calls below throw.
		Bundle bundle = getIntent().getBundleExtra("file");

		ScalableImageView img = (ScalableImageView) findViewById(R.id.act_img);

		String fileName = bundle.getString("fileName");
		String filePath = bundle.getString("filePath");

		// Example: filePath "a/b" and fileName "c.jpg" give Define.Server +
		// "download?filePath=a/b&fileName=c.jpg", with both values joined exactly as given.
		String imgurl = Define.Server + "download?filePath=" + filePath + "&fileName=" + fileName;

		DisplayImageOptions options = new DisplayImageOptions.Builder()
										.build();
		ImageLoader loader = ImageLoader.getInstance();
		loader.displayImage(imgurl, img, options);
	}

	public static synchronized Act_ImageView getInstance() {
		if (instance == null) {
			instance = new Act_ImageView();
		}
		return instance;
	}

	void setHandler() {

		handle = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
	}
}
