/*
 * Shows a paged comment list for one content item, with a box to post a new comment. Construction
 * sets up a handler, inflates the layout and requests page 1. Each page reply arrives as handler
 * message 0 and is appended to arData. Scrolling to the bottom asks for the next page until an
 * empty page sets mbLast. A post is sent with code 1; on success, paging is reset and page 1 is
 * fetched again into a fresh array. The scroll listener and the handler share the paging flags.
 */
package pkg.zerahan.meet_zrh.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkg.zerahan.meet_zrh.Act_Main;
import pkg.zerahan.meet_zrh.R;
import pkg.zerahan.meet_zrh.adaper.ListAdapter_Comment;
import pkg.zerahan.meet_zrh.data.DataGroup;
import pkg.zerahan.meet_zrh.parser.RequestWebDao;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;

public class ViewComment implements ViewBaseInterface {
	/**
	 * Last constructed comment view; each new instance overwrites it.
	 */
	public static ViewComment instance = null;
	/**
	 * Receives replies: what 0 for a comment page, what 1 for a post result. Created with the
	 * constructing thread's looper.
	 */
	public Handler handlers;
	Context context;
	LayoutInflater inflater;
	LinearLayout mLayoutComment;
	ListView mlistCmt;
	EditText medCmt;
	Button mbtnRegis;
	WebBaseDaoImpl restDao;
	/**
	 * Comments gathered from every page fetched so far, in page order.
	 */
	JSONArray arData = new JSONArray();
	ListAdapter_Comment adapter_comment;
	/**
	 * Set once a page comes back empty; it stops scroll-triggered fetches until a successful post
	 * resets it.
	 */
	boolean mbLast = false;
	/**
	 * Set only by the scroll listener while its request is outstanding; cleared when message 0 or
	 * 1 is handled.
	 */
	boolean mbCall = false;
	boolean mbRequest = false;
	/**
	 * Last page requested; it starts at 0 so the first requestComment asks for page 1.
	 */
	int nPage = 0;
	int nIdx = 0;
	String strUrl = "";

	public ViewComment (Context c,String url, int idx) {
		context = c;
		strUrl = url;
		nIdx = idx;
		// The handler must exist before SetDtData, whose first page request is given it.
		handle();
		instance = this;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
		SetDtData();
	}
	public void handle() {
		handlers = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {
				// request comment
				case 0:
					JSONObject jObj_cmt = null;
					try {
						// msg.obj holds the reply text; a parse failure leaves jObj_cmt null and
						// the page is dropped.
						jObj_cmt = new JSONObject(msg.obj.toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if (jObj_cmt != null) {
						try {
							// A missing commentList key throws JSONException, so arData stays
							// unchanged.
							JSONArray jArr = new JSONArray(
									jObj_cmt.getString("commentList"));
							for (int i = 0; i < jArr.length(); i++)
								arData.put(jArr.getJSONObject(i));

							if (jArr.length() == 0){
								mbLast = true;
							}
							int len = jArr.length();
							
							// A non-empty page rebuilds the adapter over the whole arData; an
							// empty page only notifies the existing adapter.
							if (len > 0)
								setList();
							else
								refreshList();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
						}
					}
					// Cleared even on a parse failure, so the next bottom scroll can request
					// again.
					mbCall = false;
					break;
				// comment register
				case 1:
					JSONObject jObj_request = null;
					try {
						jObj_request = new JSONObject(msg.obj.toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if (jObj_request != null) {
						try {
							// A positive result counts as success: the page counter, the end flag
							// and the array are all reset, then page 1 is requested again.
							if (jObj_request.getInt("result") > 0) {
								Toast.makeText(context, R.string.regis_suc,
										Toast.LENGTH_SHORT).show();
								nPage = 0;
								mbLast = false;
								arData = new JSONArray();
								requestComment();
							} else {
								Toast.makeText(context, R.string.regis_fail,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
						}
					}
					mbCall = false;
					break;
				default:
					break;
				}
			}
		};

	}

	public void SetDtData() {
		mLayoutComment = (LinearLayout) inflater.inflate(
				R.layout.view_comment, null);
		mlistCmt = (ListView) mLayoutComment.findViewById(R.id.view_cmt_list);
		medCmt = (EditText) mLayoutComment.findViewById(R.id.view_cmt_ed);
		mbtnRegis = (Button) mLayoutComment.findViewById(R.id.view_cmt_btn_regis);

		mlistCmt.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires on every scroll; the sum test is true when the last row is visible, e.g.
				// first 10 plus 10 visible equals 20 total.
				if (totalItemCount > 0) {
					if (firstVisibleItem + visibleItemCount == totalItemCount
							&& !mbLast) {

						// Check if bottom has been reached
						if (mbCall == false) {
							mbCall = true;
							requestComment();
						}
					}
				}
			}

		});

		requestComment();

		mbtnRegis.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an empty box is refused with a prompt; whitespace-only text is still sent.
				if (medCmt.getText().toString().equals("")) {
					Toast.makeText(context, R.string.input_content,
							Toast.LENGTH_SHORT).show();
				} else {
					// Insert comment
					restDao = new RequestWebDao(handlers, 1, strUrl);

					Bundle bundle = new Bundle();
					// The poster's user index comes from Act_Main's login info.
					DataGroup.LoginInfo login = Act_Main.getInstance().mLoginInfo;

					bundle.putString("contentIdx", String.valueOf(nIdx));
					bundle.putString("cmtContent", medCmt.getText().toString());
					bundle.putString("userIdx", login.UserIdx);

					restDao.insert(bundle);

					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(medCmt.getWindowToken(), 0);

					// Cleared after the bundle already holds the text.
					medCmt.setText("");
				}
			}
		});
	}

	private void setList() {
		mbRequest = false;
		adapter_comment = new ListAdapter_Comment(context, arData);
		mlistCmt.setAdapter(adapter_comment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onBackPressed() {
		

	}

	@Override
	public View getView() {
		return mLayoutComment;
	}

	private void refreshList() {
		adapter_comment.notifyDataSetChanged();
	}

	private void requestComment() {
		mbRequest = true;
		// Incrementing first makes pages run 1, 2, 3. The URL is strUrl, then nIdx, a slash and
		// the page, e.g. url "cmt/", idx 5, page 2 gives "cmt/5/2".
		nPage = nPage + 1;
		restDao = new RequestWebDao(handlers, 0, strUrl+nIdx+"/"+nPage);
		restDao.select();
	}
	
	/**
	 * Hides the soft keyboard for the comment box, as a successful send does.
	 */
	public void hideSoftKeyboard(){
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(medCmt.getWindowToken(), 0);
	}
}
