/*
 * Checks the vending screen's three outcomes in order: no product chosen, a chosen product the
 * store does not report as paid, and the same product after Store.setPaidForTest marks its id as
 * paid.
 */
package pkg.zerahan.meet_zrh;

import static org.junit.Assert.assertEquals;

import com.android.vending.billing.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The vending screen asks the store for the chosen product; the store answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class Act_VendingTest {

	@Test
	public void buyingTheChosenProductIsAnsweredUnpaidUnlessTheStoreWasPaid() {
		Act_Vending act = Robolectric.buildActivity(Act_Vending.class).setup().get();
		act.findViewById(R.id.vending_btn_vending).performClick();
		assertEquals("상품을 선택하세요.", ShadowToast.getTextOfLatestToast());

		// The second button is index 1, so its product id ends in .item_2.
		act.findViewById(R.id.vending_btn_buy_2).performClick();
		act.findViewById(R.id.vending_btn_vending).performClick();
		assertEquals("구매가 완료되지 않았습니다.", ShadowToast.getTextOfLatestToast());

		Store.setPaidForTest(act.getPackageName() + ".item_2");
		act.findViewById(R.id.vending_btn_vending).performClick();
		// The title in this toast is the second button's label from the layout.
		assertEquals("상품 2 구매 완료", ShadowToast.getTextOfLatestToast());
	}
}
