/*
 * Builds a square card thumbnail from three children: an image button, a rank label and a "new"
 * badge that starts hidden. The constructors all end in the primary one. setCard,
 * setCardWithTexturePart and assignDynamicData later swap the image and rank text in place. The
 * cardInfo field is the state they share: the touch handler, the long-press handler and SetNewIcon
 * read it and do nothing while it is null. Long presses are not events. OnLongPressShowDetail
 * installs a handler, and Update then polls the user operations on every frame.
 */
package jp.ralvavex.puzzdex.page.cardscene;

import java.io.FileNotFoundException;
import java.io.IOException;

import jp.ralvavex.puzzdex.GameConst;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.CardInfoGen;
import jp.brilavia.android.Log;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.Font;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.UserOperations;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.DynamicStatus;
import jp.brilavia.opengl.model.TextureInfo;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.DynamicDataHandler;
import jp.brilavia.opengl.object.ImageButton;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.SpriteNormal;
import jp.brilavia.opengl.object.Static2DObject;
import jp.brilavia.opengl.object.Text;

import net.vvakame.util.jsonpullparser.JsonFormatException;

public class ThumbnailCard extends Object2DGroup implements DynamicDataHandler {
    /**
     * One static layout is shared by every instance, so each badge is built from the same
     * description.
     */
    private static LayoutManager.Layout layoutNew = new LayoutManager.Layout("", 100, "", "common",
                                                 "_common/new.png", 15f, -20f, 100f, 100f, "static",
                                                 null, null, null);

    /**
     * Only the CardInfo constructor, setCard and assignDynamicData set this. It stays null for
     * thumbnails built from a texture part or a layout, and setCardWithTexturePart clears it
     * again.
     */
    private CardInfo cardInfo;
    /**
     * Width and height are always equal. The same vector is passed as the sprite size in setCard,
     * so replaced images keep the original size.
     */
    private final MutableVector2 size = new MutableVector2();
    private final ImageButton button;
    private final Text textRank;
    private final Static2DObject iconNew;

    public ThumbnailCard(TexturePart image, Vector2 pos, float size, int rank, GuiAction onTouch) {
        super(true);

        this.size.Set(size, size);

        this.button = new ImageButton(image, Vector2.Zero, this.size, false, onTouch);
        this.Add(this.button);

        // The label is placed and sized as fractions of the side length. For size 100 it sits at
        // (20, 88) with text size 18.
        this.textRank = new Text(this.getRankText(rank), new MutableVector2(size * 0.2f, size * 0.88f), size * 0.18f,
                                 GameConst.TextColorBlack, true);

        Font font = this.textRank.getFont();
        font.setColor(GameConst.TextColorWhite);
        // 黒 (0xFF000000) の影
        font.setShadow(1.5f, 0, 0, -16777216);
        this.textRank.updateText();

        this.iconNew = new Static2DObject(ThumbnailCard.layoutNew);
        // The badge stays hidden until SetNewIcon finds a card flagged as new.
        this.iconNew.SetActive(false);
        this.Add(this.iconNew);

        // Only a rank of exactly 0 hides the label. A negative rank still shows, as "--".
        this.textRank.SetActive(rank != 0);
        this.textRank.SetText(this.getRankText(rank));
        this.Add(this.textRank);

        this.SetPos(pos);
    }

    public ThumbnailCard(CardInfo cardInfo, String textureName, Vector2 pos, float size, GuiAction onTouch)
            throws FileNotFoundException {
        // Looks up the card's thumbnail in the named texture set and declares
        // FileNotFoundException if it is absent. cardInfo can only be stored after this() returns.
        this(TextureManager.getInstance().getTexturePart(textureName, cardInfo.getThumbnailTextureName()), pos, size,
             cardInfo.getRank(), onTouch);
        this.cardInfo = cardInfo;
    }

    public ThumbnailCard(LayoutManager.Layout layout, int rank, GuiAction onTouch) throws FileNotFoundException {
        // Only the layout width is used, for both sides of the square.
        this(layout.getTexturePart(), layout.getPos(), layout.getSize().getX(), rank, onTouch);
    }
    /**
     * Stays null until OnLongPressShowDetail finds the detail dialog. While it is null, Update
     * skips long-press polling entirely.
     */
    private GuiAction longPress;

    public void SetNewIcon() {
        // With no card attached the badge keeps whatever visibility it already had.
        if (this.cardInfo != null)
            this.iconNew.SetActive(this.cardInfo.isNew());
    }

    @Override
    public void SetPriority(int priority) {
        super.SetPriority(priority);
        this.button.SetPriority(priority);
        // The rank label and badge get one above the button's priority, while the button keeps the
        // group's value.
        this.textRank.SetPriority(priority + 1);
        this.iconNew.SetPriority(priority + 1);
    }

    public void OnTouchShowDetail() {
        // Replaces whatever touch action the button had. The dialog is looked up again on each
        // touch, and the touch is reported as handled even when no card is attached.
        this.button.SetOnTouch(new GuiAction() {
            @Override
            public Boolean Exec(Object2D sender, Vector2 v) {
                if (ThumbnailCard.this.cardInfo != null) {
                    CardDetail cardDetail = (CardDetail)App.GetState().getStoredObject("p3-3-1_Carddetails");
                    cardDetail.Show(ThumbnailCard.this.cardInfo);
                }
                return true;
            }
        });
    }

    public void OnLongPressShowDetail() {
        // The dialog is looked up once and captured by the handler. If it is not stored, longPress
        // keeps its previous value.
        final CardDetail cardDetail = (CardDetail) App.GetState().getStoredObject("p3-3-1_Carddetails");
        if (cardDetail != null) {
            // Clears the shown flag so the first long press is able to open the dialog.
            cardDetail.setShow(false);
            this.longPress = new GuiAction() {
                @Override
                public Boolean Exec(Object2D sender, Vector2 v) {
                    // The isShow check stops the dialog from being reopened on every frame while
                    // the press is held, because Update fires this handler repeatedly.
                    if (ThumbnailCard.this.cardInfo != null && !cardDetail.isShow()) {
                        cardDetail.Show(ThumbnailCard.this.cardInfo);
                    }
                    return true;
                }
            };
        }
    }

    /**
     * For example, 5 gives "5", while 0 or -3 gives "--".
     */
    private String getRankText(int rank) {
        String text;
        if (rank <= 0)
            text = "--";
        else
            text = Integer.toString(rank);
        return text;
    }

    public static ThumbnailCard createPlaceHolder(LayoutManager.Layout layout) {
        // Produces a generic card image with rank 0 (label hidden) and no touch action. A missing
        // texture becomes an unchecked exception.
        try {
            TexturePart image = TextureManager.getInstance().getTexturePart("splash_set",
                                                                            "card");
            ThumbnailCard thumb = new ThumbnailCard(image, layout.getPos(), layout.getSize().getX(), 0, null);
            thumb.SetPriority(layout.getPri());
            return thumb;
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static ThumbnailCard create(LayoutManager.Layout layout, CardInfo card, String textureSetName)
            throws FileNotFoundException {
        TexturePart image = TextureManager.getInstance().getTexturePart(textureSetName,
                                                                        card.getThumbnailTextureName());
        ThumbnailCard thumb = new ThumbnailCard(image, layout.getPos(), layout.getSize().getX(), 0, null);
        thumb.SetPriority(layout.getPri());
        return thumb;
    }

    /**
     * 指定された名前で登録されたThumbnailCardを取り出して、新しいカードデータをセットします。
     */
    public static ThumbnailCard setCard(String name, CardInfo card, String textureSetName)
            throws FileNotFoundException {

        ThumbnailCard thumb = null;
        // Returns null and logs when nothing is stored under the name or the stored object is not
        // a ThumbnailCard.
        Object2D obj = App.GetState().getStoredObject(name);
        if (obj != null && obj instanceof ThumbnailCard) {
            thumb = (ThumbnailCard) obj;
            thumb.setCard(card, textureSetName);
        } else {
            Log.d("storedObject", "Object not found:" + name);
        }
        return thumb;
    }

    public void setCardWithTexturePart(TexturePart part) {
        // Clearing cardInfo makes the detail handlers ignore this thumbnail. The new sprite reuses
        // the button's current position and size.
        this.cardInfo = null;
        this.button.SetSprite(new SpriteNormal(part, false, this.button.GetPos(), this.button.GetSize()));

        this.textRank.SetActive(false);
    }

    public void setCard(CardInfo card, String textureSetName) throws FileNotFoundException {
        TexturePart image;
        // cardInfo is replaced before the texture lookup. If the lookup throws, the new card is
        // already stored but the old image remains.
        this.cardInfo = card;

        if (card != null) {
            image = TextureManager.getInstance().getTexturePart(textureSetName,
                                                                card.getThumbnailTextureName());

            this.button.SetSprite(new SpriteNormal(image, false, Vector2.Zero, this.size));

            // Unlike the constructor, the label is shown for any rank here, so a card with rank 0
            // displays "--".
            this.textRank.SetText(this.getRankText(card.getRank()));
            this.textRank.SetActive(true);
        } else {
            image = TextureManager.getInstance().getTexturePart("splash_set",
                                                                "card");

            // A null card falls back to the generic card image with the label hidden.
            this.button.SetSprite(new SpriteNormal(image, false, Vector2.Zero, this.size));

            this.textRank.SetActive(false);
        }
    }

    @Override
    public void assignDynamicData(DynamicStatus status, ObjectFactory fact, TextureInfo texture) {
        String json = status.getData();
        // Null data leaves the thumbnail unchanged. Parse and IO failures go to App.Exception and
        // also leave it unchanged.
        if (json != null) {
            try {
                CardInfo card = CardInfoGen.get(json);
                // The texture set name comes from the image name of the supplied TextureInfo.
                this.setCard(card, texture.getImageName());
            } catch (IOException e) {
                App.Exception(e);
            } catch (JsonFormatException e) {
                App.Exception(e);
            }
        }
    }

    public void SetOnTouch(final GuiAction action) {
        // A null action makes every touch return false with no effect. Otherwise the action runs
        // first, and the handled result comes from the group's own Touch, not from the action.
        this.button.SetOnTouch(new GuiAction() {
            @Override
            public Boolean Exec(Object2D sender, Vector2 touchPos) {
                Boolean consumed = false;
                if (action!= null) {
                    action.Exec(sender, touchPos);
                    consumed = ThumbnailCard.this.Touch(touchPos);
                }
                return consumed;
            }
        });
    }

	@Override
	public void Update() {
		super.Update();
		if (this.longPress != null) {
			UserOperations op = App.GetActivity().getUserOperations();
			// The handler fires on every frame that a long press is reported with its last
			// position inside the button.
			if (op.isLongPress() && this.button.IsContain(op.getLastPos())) {
				this.longPress.Exec(this, op.getLastPos());
			}
		}
	}

    public void setEnable(boolean bool) {
        // Enabling also makes the rank label visible again, even for a thumbnail whose label was
        // hidden because its rank is 0.
        this.button.setEnabled(bool);
        this.textRank.SetActive(bool);
    }
}
