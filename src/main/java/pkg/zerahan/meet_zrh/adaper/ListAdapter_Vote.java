/*
 * Binds each vote posting in a JSONArray to one list row showing author, title, time left or ended
 * state, up to five candidates and their counts. getView puts each row in one of three modes. In
 * an ended vote the candidates are sorted by count and given rank badges. In an open vote not yet
 * voted on the user taps a candidate and registers it. In an open vote already voted on the user's
 * choice is marked. The tapped choice goes into the row's JSON object under "check", the register
 * button sends it as an insert request, and the handler built in handle() answers a successful
 * reply by requesting the vote list again through the main activity's vote view.
 */
package pkg.zerahan.meet_zrh.adaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkg.zerahan.meet_zrh.Act_Main;
import pkg.zerahan.meet_zrh.R;
import pkg.zerahan.meet_zrh.common.Common;
import pkg.zerahan.meet_zrh.data.DataGroup;
import pkg.zerahan.meet_zrh.data.Define;
import pkg.zerahan.meet_zrh.image.LRUCache_Handler;
import pkg.zerahan.meet_zrh.parser.RequestWebDao;
import pkg.zerahan.meet_zrh.parser.WebBaseDaoImpl;

public class ListAdapter_Vote extends BaseAdapter
{
	/**
	 * Holds the array passed to the constructor, not a copy, so the "check" values written by the
	 * candidate listeners also land in the caller's data.
	 */
	public JSONArray arVote = new JSONArray();
	LRUCache_Handler imageDown = new LRUCache_Handler();
	
	Context context;
	int selectPosition;
	View selectView;
	
	LayoutInflater Inflater;
	WebBaseDaoImpl restDao;
	/**
	 * Created in handle() from the constructor; the register button passes it to RequestWebDao and
	 * posts its own delayed message 1 to it.
	 */
	Handler handlers;
	
	LinearLayout mlayoutBack;
	LinearLayout mlayoutAttend;
	
	/**
	 * Set to true when the register button is pressed and back to false by handler message 1,
	 * which is posted two seconds later.
	 */
	boolean mbClick = false;
	
	// 후보자 레이아웃 클릭 리스너 (1번 후보자만 처리)
	View.OnClickListener mClickLayout = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			ImageView imgChk1 = (ImageView)v.findViewById(R.id.list_vote_img_chk_1);
			ImageView imgChk2 = (ImageView)v.findViewById(R.id.list_vote_img_chk_2);
			ImageView imgChk3 = (ImageView)v.findViewById(R.id.list_vote_img_chk_3);
			ImageView imgChk4 = (ImageView)v.findViewById(R.id.list_vote_img_chk_4);
			ImageView imgChk5 = (ImageView)v.findViewById(R.id.list_vote_img_chk_5);
			int nPos = 1;
			switch (v.getId()) {
			case R.id.list_vote_layout_candidate_1:
				imgChk1.setImageResource(R.drawable.chk_chk);
				imgChk2.setImageResource(R.drawable.chk_empty);
				imgChk3.setImageResource(R.drawable.chk_empty);
				imgChk4.setImageResource(R.drawable.chk_empty);
				imgChk5.setImageResource(R.drawable.chk_empty);
				try {
					arVote.getJSONObject(nPos).put("check", arVote.getJSONObject(nPos).getString("candiIdx1"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The inflater is looked up once here and reused by every getView call.
	 */
	public ListAdapter_Vote(Context c, JSONArray arData)
	{
		context=c;
		Inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageDown = LRUCache_Handler.getInstance();
		arVote = arData;
		// The handler has to exist before any row's register button can be pressed, because that
		// click passes it to the request and posts a delayed message to it.
		handle();
	}
	
	public void handle()
	{
		// The no-argument Handler constructor attaches to the Looper of the thread that runs it,
		// so the adapter has to be built on a thread that has one, normally the UI thread.
		handlers = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:// 웹 컨트롤
				{
					JSONObject jObj1 = null;
					try {
						// A reply that is not valid JSON leaves jObj1 null, and the null check
						// below then skips the refresh.
						jObj1 = new JSONObject(msg.obj.toString());	
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					try
					{
						if(jObj1 != null)
						{
							// Only a result of 1 counts as a successful vote; any other value, or
							// a missing key that raises JSONException, leaves the list as it is.
							if(jObj1.getInt("result") == 1)
							{
								// Reloads the vote list through the vote view's own handler, with
								// the meet and user indexes in the path, so the counts and the
								// user's selection shown by getView come from the server again.
								restDao = new RequestWebDao(Act_Main.getInstance().mviewVote.handlers, 0, "vote/"+Act_Main.getInstance().getMeetIdx()+"/"+Act_Main.getInstance().getMyIdx());
								restDao.select();
							}
						}
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}
					catch(NullPointerException e)
					{
						
					}
					break;
				}
				case 1:
				{
					// Reached two seconds after a register click through
					// sendEmptyMessageDelayed(1, 2000).
					mbClick = false;
					break;
				}
				default:
					break;
				}
			}
		};
	}

	@Override
	public int getCount() 
	{
		// One row per element of the vote array; an empty array gives an empty list.
		return arVote.length();
	}

	@Override
	public Object getItem(int position) 
	{
		// Stays null when the position is out of range and JSONArray.get throws.
		Object obj = null;
		try {
			obj = arVote.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public long getItemId(int position) 
	{
		// Rows have no stable ids, so the position itself serves as the id.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) 
	{			
		// Recycled rows keep the listeners, visibility and images set on an earlier bind, so every
		// branch below has to set each of these again.
		if(null == convertView)
		{
			convertView = Inflater.inflate(R.layout.list_vote, parent, false);
		}
					
		LinearLayout layoutContent = (LinearLayout)convertView.findViewById(R.id.list_vote_layout);
		TextView txtName = (TextView)convertView.findViewById(R.id.list_vote_txt_name);
		TextView txtStat = (TextView)convertView.findViewById(R.id.list_vote_txt_stat);
		TextView txtContent = (TextView)convertView.findViewById(R.id.list_vote_txt_content);
		ImageView imgProfile = (ImageView)convertView.findViewById(R.id.list_vote_img);
		
		final TextView txtPos = (TextView)convertView.findViewById(R.id.list_vote_txt_position);	
		txtPos.setText(String.valueOf(position));
		
		final TextView txtCandidate1 = (TextView)convertView.findViewById(R.id.list_vote_txt_candidate_1);
		final TextView txtCandidate2 = (TextView)convertView.findViewById(R.id.list_vote_txt_candidate_2);
		final TextView txtCandidate3 = (TextView)convertView.findViewById(R.id.list_vote_txt_candidate_3);
		final TextView txtCandidate4 = (TextView)convertView.findViewById(R.id.list_vote_txt_candidate_4);
		final TextView txtCandidate5 = (TextView)convertView.findViewById(R.id.list_vote_txt_candidate_5);
		
		final TextView txtResult1 = (TextView)convertView.findViewById(R.id.list_vote_txt_result_1);
		final TextView txtResult2 = (TextView)convertView.findViewById(R.id.list_vote_txt_result_2);
		final TextView txtResult3 = (TextView)convertView.findViewById(R.id.list_vote_txt_result_3);
		final TextView txtResult4 = (TextView)convertView.findViewById(R.id.list_vote_txt_result_4);
		final TextView txtResult5 = (TextView)convertView.findViewById(R.id.list_vote_txt_result_5);
		
		final LinearLayout layoutCandi1 = (LinearLayout)convertView.findViewById(R.id.list_vote_layout_candidate_1);
		final LinearLayout layoutCandi2 = (LinearLayout)convertView.findViewById(R.id.list_vote_layout_candidate_2);
		final LinearLayout layoutCandi3 = (LinearLayout)convertView.findViewById(R.id.list_vote_layout_candidate_3);
		final LinearLayout layoutCandi4 = (LinearLayout)convertView.findViewById(R.id.list_vote_layout_candidate_4);
		final LinearLayout layoutCandi5 = (LinearLayout)convertView.findViewById(R.id.list_vote_layout_candidate_5);
		
		final ImageView imgChk1 = (ImageView)convertView.findViewById(R.id.list_vote_img_chk_1);
		final ImageView imgChk2 = (ImageView)convertView.findViewById(R.id.list_vote_img_chk_2);
		final ImageView imgChk3 = (ImageView)convertView.findViewById(R.id.list_vote_img_chk_3);
		final ImageView imgChk4 = (ImageView)convertView.findViewById(R.id.list_vote_img_chk_4);
		final ImageView imgChk5 = (ImageView)convertView.findViewById(R.id.list_vote_img_chk_5);
		
		final Button btnRegis = (Button)convertView.findViewById(R.id.list_vote_btn_regis);
		// JSON으로 일단 통채로 받아오고 다 Data를 파싱한다.. 
		try
		{			               
			// A missing key or a value of the wrong type anywhere in this block raises
			// JSONException; the row is then returned only partly bound and keeps whatever state
			// its recycled view had.
			JSONObject obj = arVote.getJSONObject(position);
			boolean bEndStat = false;
		// 종료 시간 처리--------------------------------------------------
			if(obj.getLong("voteEnd") <= System.currentTimeMillis())
			{
				bEndStat = true;
			}
		// 프로필 이미지 처리---------------------------------------------------	
			if(!obj.getString("filePath").equals(""))	
			{
				String url = Define.Server + "download?filePath=" + obj.getString("filePath") + "&fileName=" + obj.getString("fileName");
				DisplayImageOptions options = new DisplayImageOptions.Builder().build();
				ImageLoader.getInstance().displayImage(url, imgProfile, options);
			}
			else
			{
				// Cancelling the pending load keeps a recycled view from later receiving the
				// picture of the row it showed before.
				ImageLoader.getInstance().cancelDisplayTask(imgProfile);
				imgProfile.setImageResource(R.drawable.no_profile);
			}
			
		// 텍스트 처리---------------------------------------------------	
			txtContent.setText(obj.getString("voteTitle"));
			txtName.setText(obj.getString("userName"));
			
			// Ended votes show a fixed label. Open ones show the "end" string followed by
			// Common.getDiffTime of the end time.
			if(bEndStat)
			{
				txtStat.setText(R.string.end_vote);
			}
			else
			{
				txtStat.setText(context.getResources().getString(R.string.end)+" "+Common.getDiffTime(obj.getLong("voteEnd"), false));
			}
			
			// An empty candidate text hides that candidate's layout, so a vote with fewer than
			// five candidates shows only the filled ones.
			if(obj.getString("candiText1").equals(""))
			{
				layoutCandi1.setVisibility(View.GONE);
			}
			else
			{
				layoutCandi1.setVisibility(View.VISIBLE);
				txtCandidate1.setText(obj.getString("candiText1"));
			}
			
			if(obj.getString("candiText2").equals(""))
			{
				layoutCandi2.setVisibility(View.GONE);
			}
			else
			{
				layoutCandi2.setVisibility(View.VISIBLE);
				txtCandidate2.setText(obj.getString("candiText2"));
			}
			
			if(obj.getString("candiText3").equals(""))
			{
				layoutCandi3.setVisibility(View.GONE);
			}
			else
			{
				layoutCandi3.setVisibility(View.VISIBLE);
				txtCandidate3.setText(obj.getString("candiText3"));
			}
			
			if(obj.getString("candiText4").equals(""))
			{
				layoutCandi4.setVisibility(View.GONE);
			}
			else
			{
				layoutCandi4.setVisibility(View.VISIBLE);
				txtCandidate4.setText(obj.getString("candiText4"));
			}
			
			if(obj.getString("candiText5").equals(""))
			{
				layoutCandi5.setVisibility(View.GONE);
			}
			else
			{
				layoutCandi5.setVisibility(View.VISIBLE);
				txtCandidate5.setText(obj.getString("candiText5"));
			}
			
			// 숫자 천단위 콤마 붙이기-------------------------------------------
			txtResult1.setText(Common.setComma(obj.getInt("result1")));
			txtResult2.setText(Common.setComma(obj.getInt("result2")));
			txtResult3.setText(Common.setComma(obj.getInt("result3")));
			txtResult4.setText(Common.setComma(obj.getInt("result4")));
			txtResult5.setText(Common.setComma(obj.getInt("result5")));
			
			// Every bind starts with all five marks empty. The branches below then set a check
			// mark or a rank badge.
			imgChk1.setImageResource(R.drawable.chk_empty);
			imgChk2.setImageResource(R.drawable.chk_empty);
			imgChk3.setImageResource(R.drawable.chk_empty);
			imgChk4.setImageResource(R.drawable.chk_empty);
			imgChk5.setImageResource(R.drawable.chk_empty);
			// The counts likewise show again; only an open row not yet voted on hides them.
			txtResult1.setVisibility(View.VISIBLE);
			txtResult2.setVisibility(View.VISIBLE);
			txtResult3.setVisibility(View.VISIBLE);
			txtResult4.setVisibility(View.VISIBLE);
			txtResult5.setVisibility(View.VISIBLE);
			
		// 1.게시물 종료
			if(bEndStat)
			{									
			 	// This local list shadows the arVote field until the end of the ended-vote block,
			 	// so arVote.get here reads DataGroup.Vote items, not JSON rows.
			 	ArrayList<DataGroup.Vote> arVote = new ArrayList<DataGroup.Vote>();
				DataGroup.Vote data1 = new DataGroup.Vote();
				DataGroup.Vote data2 = new DataGroup.Vote();
				DataGroup.Vote data3 = new DataGroup.Vote();
				DataGroup.Vote data4 = new DataGroup.Vote();
				DataGroup.Vote data5 = new DataGroup.Vote();
				
				data1.nRank = 0;
				data1.nCount = obj.getInt("result1");
				data1.strCandidate = obj.getString("candiText1");
				
				arVote.add(data1);
				
				data2.nRank = 0;
				data2.nCount = obj.getInt("result2");
				data2.strCandidate = obj.getString("candiText2");
				
				arVote.add(data2);
				
				data3.nRank = 0;
				data3.nCount = obj.getInt("result3");
				data3.strCandidate = obj.getString("candiText3");
				
				arVote.add(data3);
				
				data4.nRank = 0;
				data4.nCount = obj.getInt("result4");
				data4.strCandidate = obj.getString("candiText4");
				
				arVote.add(data4);
				
				data5.nRank = 0;
				data5.nCount = obj.getInt("result5");
				data5.strCandidate = obj.getString("candiText5");
				
				arVote.add(data5);
				
				// After sorting, the highest count is at index 4 and the lowest non-empty
				// candidates come before it. Empty candidates end up at the front.
				arVote = sortRank(arVote);
				
				// 정렬 후 마지막 항목이 1위이고, 득표수가 같으면 공동순위, 다르면 위치에 따른 순위(2~5)를 설정한다.
				if(!arVote.get(arVote.size()-1).strCandidate.equals(""))
				{
					arVote.get(arVote.size()-1).nRank = 1;
				}
				
				// Tie comparisons always look at the later neighbour, so a run of equal counts all
				// share the rank of the run's last entry.
				if(!arVote.get(arVote.size()-2).strCandidate.equals(""))
				{
					if(arVote.get(arVote.size()-2).nCount == arVote.get(arVote.size()-1).nCount)
					{
						arVote.get(arVote.size()-2).nRank = arVote.get(arVote.size()-1).nRank;
					}
					else 
					{
						arVote.get(arVote.size()-2).nRank = 2;
					}
				}
				
				if(!arVote.get(arVote.size()-3).strCandidate.equals(""))
				{
					if(arVote.get(arVote.size()-3).nCount == arVote.get(arVote.size()-2).nCount)
					{
						arVote.get(arVote.size()-3).nRank = arVote.get(arVote.size()-2).nRank;
					}
					else
					{
						arVote.get(arVote.size()-3).nRank = 3;
					}
				}
				
				if(!arVote.get(arVote.size()-4).strCandidate.equals(""))
				{
					if(arVote.get(arVote.size()-4).nCount == arVote.get(arVote.size()-3).nCount)
					{
						arVote.get(arVote.size()-4).nRank = arVote.get(arVote.size()-3).nRank;
					}
					else
					{
						arVote.get(arVote.size()-4).nRank = 4;
					}
				}
				
				if(!arVote.get(arVote.size()-5).strCandidate.equals(""))
				{
					if(arVote.get(arVote.size()-5).nCount == arVote.get(arVote.size()-4).nCount)
					{
						arVote.get(arVote.size()-5).nRank = arVote.get(arVote.size()-4).nRank;
					}
					else
					{
						arVote.get(arVote.size()-5).nRank = 5;
					}
				}
			// 결과 Text Set
				txtResult1.setText(String.valueOf(arVote.get(4).nCount));
				txtResult2.setText(String.valueOf(arVote.get(3).nCount));
				txtResult3.setText(String.valueOf(arVote.get(2).nCount));
				txtResult4.setText(String.valueOf(arVote.get(1).nCount));
				txtResult5.setText(String.valueOf(arVote.get(0).nCount));
				
			// 제목 Text Set
				txtCandidate1.setText(arVote.get(4).strCandidate);
				txtCandidate2.setText(arVote.get(3).strCandidate);
				txtCandidate3.setText(arVote.get(2).strCandidate);
				txtCandidate4.setText(arVote.get(1).strCandidate);
				txtCandidate5.setText(arVote.get(0).strCandidate);
				
			// 투표 랭크 별 이미지 설정	
				setRankImage(imgChk1, arVote.get(4).nRank);
				setRankImage(imgChk2, arVote.get(3).nRank);
				setRankImage(imgChk3, arVote.get(2).nRank);
				setRankImage(imgChk4, arVote.get(1).nRank);
				setRankImage(imgChk5, arVote.get(0).nRank);
				
			// 종료된 투표는 Regis버튼이 사라진다.
				btnRegis.setVisibility(View.GONE);
			}		
		// 2.게시물 사용중
			else
			{
				// mySelect is the candidate index this user already voted for; 0 means no vote
				// yet, and that decides between the voting and the voted layout.
				int nChkIdx = obj.getInt("mySelect");
			// 아직 투표하지 않았을 때
				if(nChkIdx == 0)
				{
					btnRegis.setVisibility(View.VISIBLE);
					// 후보자1 번째--------------------------------------------
					layoutCandi1.setOnClickListener(new View.OnClickListener() 
					{	
						@Override
						public void onClick(View v) 
						{
							imgChk1.setImageResource(R.drawable.chk_chk);
							imgChk2.setImageResource(R.drawable.chk_empty);
							imgChk3.setImageResource(R.drawable.chk_empty);
							imgChk4.setImageResource(R.drawable.chk_empty);
							imgChk5.setImageResource(R.drawable.chk_empty);
							
							// 후보자 Index값을 넣는다 
							try 
							{
								// The choice is written onto the JSON object at this row's
								// position, not into the view, so it stays with the data when the
								// view is recycled for another row.
								arVote.getJSONObject(position).put("check", arVote.getJSONObject(position).getString("candiIdx1"));
							} 
							catch (JSONException e) 
							{
								e.printStackTrace();
							}
						}
					});
					// 후보자2 번째--------------------------------------------
					layoutCandi2.setOnClickListener(new View.OnClickListener() {	
						@Override
						public void onClick(View v) {
							imgChk1.setImageResource(R.drawable.chk_empty);
							imgChk2.setImageResource(R.drawable.chk_chk);
							imgChk3.setImageResource(R.drawable.chk_empty);
							imgChk4.setImageResource(R.drawable.chk_empty);
							imgChk5.setImageResource(R.drawable.chk_empty);
							
							try {
								arVote.getJSONObject(position).put("check", arVote.getJSONObject(position).getString("candiIdx2"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					// 후보자3 번째--------------------------------------------
					layoutCandi3.setOnClickListener(new View.OnClickListener() {	
						@Override
						public void onClick(View v) {
							imgChk1.setImageResource(R.drawable.chk_empty);
							imgChk2.setImageResource(R.drawable.chk_empty);
							imgChk3.setImageResource(R.drawable.chk_chk);
							imgChk4.setImageResource(R.drawable.chk_empty);
							imgChk5.setImageResource(R.drawable.chk_empty);
							
							try {
								arVote.getJSONObject(position).put("check", arVote.getJSONObject(position).getString("candiIdx3"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					
					// 후보자4 번째--------------------------------------------
					layoutCandi4.setOnClickListener(new View.OnClickListener() {	
						@Override
						public void onClick(View v) {
							imgChk1.setImageResource(R.drawable.chk_empty);
							imgChk2.setImageResource(R.drawable.chk_empty);
							imgChk3.setImageResource(R.drawable.chk_empty);
							imgChk4.setImageResource(R.drawable.chk_chk);
							imgChk5.setImageResource(R.drawable.chk_empty);
							
							try {
								arVote.getJSONObject(position).put("check", arVote.getJSONObject(position).getString("candiIdx4"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					
					// 후보자5 번째--------------------------------------------
					layoutCandi5.setOnClickListener(new View.OnClickListener() {	
						@Override
						public void onClick(View v) {
							imgChk1.setImageResource(R.drawable.chk_empty);
							imgChk2.setImageResource(R.drawable.chk_empty);
							imgChk3.setImageResource(R.drawable.chk_empty);
							imgChk4.setImageResource(R.drawable.chk_empty);
							imgChk5.setImageResource(R.drawable.chk_chk);
							
							try {
								arVote.getJSONObject(position).put("check", arVote.getJSONObject(position).getString("candiIdx5"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

					// 투표등록 클릭시 REST Insert------------------------------------
					btnRegis.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								mbClick = true;
								// The delayed message 1 is queued before the request is built, so
								// mbClick is reset after two seconds even if reading "check" below
								// throws.
								handlers.sendEmptyMessageDelayed(1, 2000);
								
								// This obj shadows the outer one and is read again from the array,
								// so it includes the "check" value written by the candidate
								// listeners.
								JSONObject obj = arVote.getJSONObject(position);
								restDao = new RequestWebDao(handlers, 0, "vote/select");
								
								
								// 투표하는 사람 IDX
								// 그리고 후보자 IDX
								// 투표 ID 순으로 데이터를 보낸다.
								
								Bundle bundle = new Bundle();
								bundle.putString("userIdx", Act_Main.getInstance().getMyIdx());
								// If no candidate was tapped there is no "check" key, so getString
								// throws JSONException, which is caught below, and no insert is
								// sent.
								bundle.putString("candiIdx", obj.getString("check"));
								bundle.putString("candiText", "");
								bundle.putString("voteIdx", obj.getString("voteIdx"));
								
								restDao.insert(bundle);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				
					// Counts stay hidden until the user has voted. The reset earlier in getView
					// makes them visible again for any other mode.
					txtResult1.setVisibility(View.GONE);
					txtResult2.setVisibility(View.GONE);
					txtResult3.setVisibility(View.GONE);
					txtResult4.setVisibility(View.GONE);
					txtResult5.setVisibility(View.GONE);
				}
			// 투표 후
				else
				{
				// 선택한것만 체크해주고 Text는 모두 set해준다.
					if(obj.getInt("candiIdx1") == nChkIdx)
					{
						imgChk1.setImageResource(R.drawable.chk_chk);
					}
					else if(obj.getInt("candiIdx2") == nChkIdx)
					{
						imgChk2.setImageResource(R.drawable.chk_chk);
					}
					else if(obj.getInt("candiIdx3") == nChkIdx)
					{
						imgChk3.setImageResource(R.drawable.chk_chk);
					}
					else if(obj.getInt("candiIdx4") == nChkIdx)
					{
						imgChk4.setImageResource(R.drawable.chk_chk);
					}
					else if(obj.getInt("candiIdx5") == nChkIdx)
					{
						imgChk5.setImageResource(R.drawable.chk_chk);
					}
				
					// Counts here are set from the raw JSON strings and replace the formatted
					// values set earlier.
					txtResult1.setText(obj.getString("result1"));
					txtResult2.setText(obj.getString("result2"));
					txtResult3.setText(obj.getString("result3"));
					txtResult4.setText(obj.getString("result4"));
					txtResult5.setText(obj.getString("result5"));
					
					
				// 투표 하고 나면 바로 버튼 GONE.
					btnRegis.setVisibility(View.GONE);
				}
			}
							
		// 매니저 또는 등록자는 삭제가능.
			if(Act_Main.getInstance().getManagerChk() || obj.getString("regisIdx").equals(Act_Main.getInstance().getMyIdx()))
			{
				layoutContent.setOnLongClickListener(new View.OnLongClickListener() 
				{
					@Override
					public boolean onLongClick(View v) 
					{
						// The title is read from the pressed layout's own content view, so it
						// shows the text of the row being pressed.
						final TextView txtContent = (TextView)v.findViewById(R.id.list_vote_txt_content);
						
						AlertDialog.Builder alert = new AlertDialog.Builder(context);
						alert.setTitle(txtContent.getText().toString());
						alert.setMessage(R.string.mem_del_chk);
						alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								try
								{
									// The row is looked up again by position when Yes is pressed,
									// and the main activity's vote view performs the deletion.
									JSONObject obj = arVote.getJSONObject(position);
									Act_Main.getInstance().mviewVote.deleteVote(obj);
								} catch (JSONException e) 
								{
									e.printStackTrace();
								}
							}
						});
						
						alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								
							}
						});
						
						alert.show();
						
						// Returning false leaves the long press unconsumed, so the framework can
						// still treat the touch as a normal click after the dialog opens.
						return false;
					}
				});
			}
			else
			{
				// A recycled row keeps no delete listener of another vote.
				layoutContent.setOnLongClickListener(null);
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return convertView;
	} 	

	private void setTypeIcon(int type, ImageView imgview)
    {
		if(type == 1)
		{
			imgview.setImageResource(R.drawable.type_1);
		}
		else if(type == 2)
		{
			imgview.setImageResource(R.drawable.type_2);
		}
		else if(type == 3)
		{
			imgview.setImageResource(R.drawable.type_3);
		}
		else if(type == 4)
		{
			imgview.setImageResource(R.drawable.type_4);
		}
		else if(type == 5)
		{
			imgview.setImageResource(R.drawable.type_5);
		}
		else if(type == 6)
		{
			imgview.setImageResource(R.drawable.type_6);
		}
		else if(type == 7)
		{
			imgview.setImageResource(R.drawable.type_7);
		}
		else if(type == 8)
		{
			imgview.setImageResource(R.drawable.type_8);
		}
		else if(type == 9)
		{
			imgview.setImageResource(R.drawable.type_9);
		}
		else if(type == 10)
		{
			imgview.setImageResource(R.drawable.type_10);
		}
    }
	
	private void setTypeColor(int type, TextView txtview)
	{
		if(type == 1)
		{
			txtview.setTextColor(Color.rgb(151, 192, 229));
		}
		else if(type == 2)
		{
			txtview.setTextColor(Color.rgb(222, 143, 0));
		}
		else if(type == 3)
		{
			txtview.setTextColor(Color.rgb(204, 199, 0));
		}
		else if(type == 4)
		{
			txtview.setTextColor(Color.rgb(0, 218, 99));
		}
		else if(type == 5)
		{
			txtview.setTextColor(Color.rgb(255, 133, 133));
		}
		else if(type == 6)
		{
			txtview.setTextColor(Color.rgb(186, 139, 221));
		}
		else if(type == 7)
		{
			txtview.setTextColor(Color.rgb(204, 199, 0));
		}
		else if(type == 8)
		{
			txtview.setTextColor(Color.rgb(255, 133, 133));
		}
		else if(type == 9)
		{
			txtview.setTextColor(Color.rgb(255, 153, 255));
		}
		else if(type == 10)
		{
			txtview.setTextColor(Color.rgb(5, 190, 255));
		}
	}
	
	// 득표수 오름차순 정렬 (빈 후보자는 뒤로 이동하지 않음)
	private ArrayList<DataGroup.Vote> sortRank(ArrayList<DataGroup.Vote> arData)
	{
		// This is a bubble sort: pass i pushes the largest movable entry to index size-1-i, and
		// five entries take four passes.
		for(int i = 0; i<arData.size()-1; i++) 
		{
			 for(int j=0; j<arData.size()-1-i; j++) 
			 {
				 // A swap needs the left entry to be filled, so empty candidates never move right,
				 // while filled ones move past empty ones and past equal counts. For example,
				 // counts 3,5 followed by three empty entries end up as the three empty entries,
				 // then 3, then 5.
				 if(arData.get(j).nCount>=arData.get(j+1).nCount && !arData.get(j).strCandidate.equals(""))
				 {
					 DataGroup.Vote tmp = arData.get(j);
					 
					 arData.set(j, arData.get(j+1));
					 arData.set(j+1, tmp);
				 }
			 }
		}
		
		// The list is sorted in place; the returned reference is the same list that was passed in.
		return arData;
	}
	
	private void setRankImage(ImageView imgview, int nRank)
	{
		// Only ranks 1 to 5 have a badge. Any other value leaves the image as it was.
		if(nRank == 1)
		{
			imgview.setImageResource(R.drawable.btn_rank_1);
		}
		else if(nRank == 2)
		{
			imgview.setImageResource(R.drawable.btn_rank_2);
		}
		else if(nRank == 3)
		{
			imgview.setImageResource(R.drawable.btn_rank_3);
		}
		else if(nRank == 4)
		{
			imgview.setImageResource(R.drawable.btn_rank_4);
		}
		else if(nRank == 5)
		{
			imgview.setImageResource(R.drawable.btn_rank_5);
		}
	}
}
