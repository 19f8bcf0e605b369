/*
 * Shows one history entry passed as a JSON string in the "data" extra. It displays the entry's
 * text, a relative registration time, the poster's name, an optional picture and the poster's
 * profile picture. A ViewComment widget for the entry's comments goes below them. Both images are
 * loaded through the shared LRUCache_Handler instance from download URLs built from file path and
 * file name fields. The handler's case 0 reads a "result" reply: 1 closes the screen and refreshes
 * Act_Main's member view, and anything else shows a failure toast.
 */
package pkg.zerahan.meet_zrh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import pkg.zerahan.meet_zrh.common.Common;
import pkg.zerahan.meet_zrh.data.Define;
import pkg.zerahan.meet_zrh.image.LRUCache_Handler;
import pkg.zerahan.meet_zrh.image.ScalableImageView;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;
import pkg.zerahan.meet_zrh.view.ViewComment;

public class Act_HistoryContent extends Activity {

	/** 컨텍스트 */
	Context context;

	/** 핸들러 */
	Handler handle;

	WebBaseDaoImpl restDao;

	/** 코멘트 레이아웃 */
	LinearLayout mlayoutComment;

	/** 회원 이름, 등록일, 내용 */
	TextView mtxtName, mtxtRegisDate, mtxtContent;

	/** 등록한 멤버 프로필 사진, 히스토리 이미지 */
	ImageView mimgProfile;
	ScalableImageView mimgContent;

	/** 멤버, 코멘트 정보 */
	JSONObject mobjHisDt;

	/** 코멘트 뷰 */
	ViewComment mviewComment;

	/**
	 * This initial object is replaced in onCreate by the shared instance from getInstance.
	 */
	LRUCache_Handler imageDown = new LRUCache_Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_history_content);

		context = this;

		setHandler();

		imageDown = LRUCache_Handler.getInstance();

		mlayoutComment = (LinearLayout) findViewById(R.id.his_con_layout_comment);
		mtxtName = (TextView) findViewById(R.id.his_con_txt_name);
		mtxtRegisDate = (TextView) findViewById(R.id.his_con_txt_regisdate);
		mtxtContent = (TextView) findViewById(R.id.his_con_txt_content);
		mimgContent = (ScalableImageView) findViewById(R.id.his_con_img_content);
		mimgProfile = (ImageView) findViewById(R.id.his_con_img_profile);

		Intent intent = getIntent();

		try {
			mobjHisDt = new JSONObject(intent.getStringExtra("data"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		try {
			mtxtContent.setText(mobjHisDt.getString("hidtContent"));
			mtxtRegisDate.setText(Common.getDiffTime(
					mobjHisDt.getLong("regisDate"), true));
			mtxtName.setText(mobjHisDt.getString("userName"));

			// 히스토리 이미지가 있으면
			if (!mobjHisDt.getString("filePath").equals("null")) {

				// The URL has the form Server + "download?filePath=<path>&fileName=<name>", with
				// the values inserted as they are.
				String url = Define.Server + "download?" + "filePath="
						+ mobjHisDt.getString("filePath") + "&" + "fileName="
						+ mobjHisDt.getString("fileName");
				imageDown.setImage(url, mimgContent);
			}

			// 프로필 사진
			if (!mobjHisDt.getString("userFilePath").equals("null")) {

				String url = Define.Server + "download?" + "filePath="
						+ mobjHisDt.getString("userFilePath") + "&"
						+ "fileName=" + mobjHisDt.getString("userFileName");

				imageDown.setImage(url, mimgProfile);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			// The comment widget loads from "his/comment/" for this entry's hidtIdx, and its view
			// is added under the content.
			mviewComment = new ViewComment(context, "his/comment/",
					mobjHisDt.getInt("hidtIdx"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mlayoutComment.addView(mviewComment.getView());

	}

	/** 핸들러 정의 */
	void setHandler() {

		handle = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				JSONObject jObj = null;

				switch (msg.what) {

				case 0: // 멤버 등록

					jObj = null;
					try {
						jObj = new JSONObject(msg.obj.toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					// An empty reply object returns without a toast or any other change.
					if (jObj.length() == 0)
						return;

					// 등록 여부
					try {

						if (jObj.getInt("result") == 1) { // 성공

							// The screen closes first, then Act_Main's member view reloads its
							// data.
							finish();

							Act_Main.getInstance().mviewMember.setData();

						} else { // 실패

							Toast.makeText(context, R.string.regis_fail,
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;
				}
			}
		};
	}
}
