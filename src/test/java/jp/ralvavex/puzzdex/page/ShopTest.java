package jp.ralvavex.puzzdex.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.vending.billing.BillingService;

import java.util.Map;

import jp.brilavia.opengl.App;
import jp.ralvavex.puzzdex.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Host;

/**
 * The shop: the age dialog and the monthly cap, medal packs bought through the billing
 * stand-in (unpaid, or paid where the test says so), card box expansion with medals, the legal pages.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest extends MenuSteps.OnKnownDevice {
	@After
	public void tearDown() {
		BillingService.testOnlyPaid = false;
	}

	@Test
	public void ageCapUnpaidPurchaseAndLegalPage() throws Exception {
		OpenShop();
		int gold = Gold();
		assertTrue(App.GetState().getStoredObject("p8-6_age_confirm").IsActive());
		assertFalse(MenuSteps.Enabled("geko1_buy"));

		// under 16: the cap is 5000 less this month's payments, and the under-20 notice follows
		host.TapObject("btn_u16");
		host.Run(1500);
		int limit = ((Shop) App.GetState()).getLimit();
		assertTrue(limit <= 5000 && limit > 5000 - 4800);
		assertTrue(App.GetState().getStoredObject("p8-6-1_under20").IsActive());
		assertTrue(MenuSteps.Enabled("geko1_buy"));
		host.TapObject("p8-6-1_under20_close");
		host.Run(1500);

		// a legal page of the stand-in is shown in the web view over its dialog
		host.TapObject("btn_kessai");
		host.Run(1500);
		WebView webView = WebView();
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals(Host.StartServer().getBaseUrl() + "Contents/kessai.html", shadowOf(webView).getLastLoadedUrl());
		host.TapObject("p8-4_kessai_close");
		host.Run(1500);
		assertEquals(View.GONE, webView.getVisibility());

		// the store answers unpaid: back to My page, no medals added
		host.TapObject("geko6_buy");
		assertTrue(host.WaitFor("menu/mypage", 20000));
		host.Run(1500);
		assertEquals(gold, Gold());
	}

	@Test
	public void paidPurchaseIsOrderedAndConsumed() throws Exception {
		OpenShop();
		host.TapObject("btn_o20");
		host.Run(1500);
		assertEquals(Integer.MAX_VALUE, ((Shop) App.GetState()).getLimit());
		int gold = Gold();

		BillingService.testOnlyPaid = true;
		host.TapObject("geko6_buy");
		assertTrue(host.WaitFor("menu/mypage", 20000));
		host.Run(1500);
		// /Payment/OrderA added the pack's medals and the client consumed the purchase
		assertEquals(gold + 6, Gold());
		assertTrue(BillingService.getPurchases().isEmpty());
	}

	@Test
	public void expandCardBoxWithMedalsAndRefusedWhenShort() throws Exception {
		OpenShop();
		host.TapObject("btn_o20");
		host.Run(1500);
		int gold = Gold();
		int cardLimit = CardLimit();

		host.TapObject("btn_coin_extend");
		host.Run(1500);
		host.TapObject("btn_expand_ok");
		host.Run(2000);
		assertEquals(gold - 1, Gold());
		assertEquals(cardLimit + 5, CardLimit());
		assertEquals(String.format(App.GetActivity().getString(jp.ralvavex.puzzdex.R.string.p821_expand_done_confirm_text),
				cardLimit, cardLimit + 5), host.ShownText("confirm_text"));
		// closing the done dialog comes back to the shop
		host.TapObject("p8-2-1_expand_done_close");
		host.Run(3000);
		assertEquals("shop/p8_coin", host.Path());

		// short of medals: refused, the box stays as it was
		world.setGold(1, 0);
		try {
			host.TapObject("btn_coin_extend");
			host.Run(1500);
			host.TapObject("btn_expand_ok");
			host.Run(3000);
			assertEquals("ゲコ太メダルが足りません。", host.ShownText("common_dialog_body"));
			assertFalse(App.GetState().getStoredObject("p8-2-1_expand_done").IsActive());
			assertEquals(cardLimit + 5, CardLimit());
		} finally {
			world.setGold(1, gold - 1);
		}
	}

	@Test
	public void purchaseLeftInStoreIsPostedAgainAndRefusedWhenNotIssued() throws Exception {
		// a paid purchase the store still holds, whose payload no /Payment/Check of the game gave
		BillingService.testOnlyPaid = true;
		Intent bought = BillingService.buy(host.activity.getPackageName(), "medal1", "not-issued");
		BillingService.testOnlyPaid = false;
		String token = new JSONObject(bought.getStringExtra(BillingService.INAPP_PURCHASE_DATA)).getString("purchaseToken");
		try {
			int gold = Gold();
			OpenShop();
			// the shop's inventory query posts it to /Payment/OrderA, which refuses it
			Dialog alert = host.ShownDialog();
			assertEquals("エラーが発生しました", String.valueOf(((TextView) alert.findViewById(android.R.id.message)).getText()));
			assertEquals(gold, Gold());
		} finally {
			BillingService.consumePurchase(token);
		}
	}

	/** From the start to the shop's medal page. */
	private void OpenShop() throws Exception {
		MenuSteps.ToMyPage(host);
		host.TapObject("btn_shop");
		assertTrue(host.WaitFor("shop/p8_coin", 20000));
		host.Run(2000);
	}

	private WebView WebView() throws Exception {
		java.lang.reflect.Field field = MainActivity.class.getDeclaredField("webView");
		field.setAccessible(true);
		return (WebView) field.get(host.activity);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> Status() {
		return (Map<String, Object>) world.getUser(1).get("UserStatus");
	}

	private int Gold() {
		return ((Number) Status().get("GoldPoint")).intValue();
	}

	private int CardLimit() {
		return ((Number) Status().get("CardLimit")).intValue();
	}
}
