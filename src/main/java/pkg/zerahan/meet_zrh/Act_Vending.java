/*
 * Lets the user choose one of four buy buttons and then asks the store to buy the matching
 * product. onCreate builds one VendingInfo per button id in BUY_IDS. Each gets a product id made
 * from the app's package name and the button's position, and a title taken from the button's
 * label. A tap on a buy button stores its index in mSelected, which the vending button's listener
 * reads later. The boolean that Store.buy returns picks the toast shown.
 */
package pkg.zerahan.meet_zrh;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.vending.billing.Store;

import pkg.zerahan.meet_zrh.data.DataGroup;

/**
 * 구매 화면: four products, each described by a VendingInfo; the vending button asks the store to buy the
 * chosen one.
 */
public class Act_Vending extends Activity {
	/**
	 * Order matters: position i in this array gives mItems[i] and the product suffix i + 1.
	 */
	private static final int[] BUY_IDS = { R.id.vending_btn_buy_1, R.id.vending_btn_buy_2, R.id.vending_btn_buy_3,
			R.id.vending_btn_buy_4 };

	private final DataGroup.VendingInfo[] mItems = new DataGroup.VendingInfo[BUY_IDS.length];
	/**
	 * Stays -1 until a buy button is tapped; the vending listener treats any negative value as
	 * nothing chosen.
	 */
	private int mSelected = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_vending);

		for (int i = 0; i < BUY_IDS.length; i++) {
			final int index = i;
			Button btn = (Button) findViewById(BUY_IDS[i]);
			mItems[i] = new DataGroup.VendingInfo();
			// For the second button, i = 1, the id is the package name followed by .item_2, the id
			// Act_VendingTest marks as paid.
			mItems[i].ProductId = getPackageName() + ".item_" + (i + 1);
			mItems[i].Type = "inapp";
			mItems[i].Title = btn.getText().toString();
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mSelected = index;
					// Marks only the tapped button as selected and clears the other three, so
					// exactly one button shows the selected state.
					for (int id : BUY_IDS)
						findViewById(id).setSelected(id == v.getId());
				}
			});
		}

		findViewById(R.id.vending_btn_vending).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mSelected < 0) {
					Toast.makeText(Act_Vending.this, "상품을 선택하세요.", Toast.LENGTH_SHORT).show();
				} else if (Store.buy(mItems[mSelected].ProductId)) {
					Toast.makeText(Act_Vending.this, mItems[mSelected].Title + " 구매 완료", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(Act_Vending.this, "구매가 완료되지 않았습니다.", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
