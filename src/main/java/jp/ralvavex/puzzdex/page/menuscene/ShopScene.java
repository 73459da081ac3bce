/*
 * Shows the "p8_coin" shop scene, whose buy buttons come from Shop.createBuyButtons. An
 * age-confirmation dialog opens as soon as the objects are created. The isPurchase trigger is
 * shared with those buttons, and while it is on, Draw and Update also run the object manager's
 * loading indicator. Every Update compares each entry of MainActivity.PAYMENT_PRICES with the
 * shop's limit.
 */
package jp.ralvavex.puzzdex.page.menuscene;

import jp.ralvavex.puzzdex.MainActivity;
import jp.ralvavex.puzzdex.page.Shop;
import jp.brilavia.core.Action;
import jp.brilavia.core.Trigger;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.IButton;

public class ShopScene extends Scene {

    private volatile Shop shop;
    /**
     * Handed to the buy buttons; while it is on, the loading overlay is drawn and updated each
     * frame.
     */
    private final Trigger isPurchase = new Trigger();

    public ShopScene(Shop shop)
    {
        super("p8_coin", shop);
        this.shop = shop;
    }

    protected void CreateObject()
    {
        super.CreateObject();

        // The close action returns to the "mypage" screen of the "menu" state.
        buttons = Shop.createBuyButtons(isPurchase, new Action.A0() {
            public void Exec() {
                App.SetState("menu", "mypage", null);
            }
        });

        GuiDialog.ShowDialog("p8-6_age_confirm", null);
    }

    public void InitializeObject() {
        super.InitializeObject();
    }

    public void Draw(final GLRenderer gl){
        super.Draw(gl);

        if(isPurchase.on()) {
            App.GetState().GetObjManager().DrawLoading(gl);
        }
    }

    private IButton[] buttons;

    public void Update() {
        super.Update();

        if(isPurchase.on()) {
            App.GetState().GetObjManager().UpdateLoading();
        }

        final int limit = shop.getLimit();
        final MainActivity mainActivity = (MainActivity)App.GetActivity();
        final int[] ARRAY_PRICE = MainActivity.PAYMENT_PRICES;
        // buttons must be index-aligned with PAYMENT_PRICES and at least as long. A button is
        // enabled once its price is at or below the limit. For example, with a limit of 5000, a
        // price of 3000 enables its button, while a price of 10000 leaves that button's state
        // untouched.
        for(int cnt = 0; cnt < ARRAY_PRICE.length; ++cnt) {
            int price = ARRAY_PRICE[cnt];
            if(price <= limit) {
                buttons[cnt].setEnabled(true);
            }
        }
    }

}
