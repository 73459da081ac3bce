package jp.ralvavex.puzzdex.model;

import java.io.FileNotFoundException;
import java.util.Locale;

import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.model.TextureInfo;
import jp.brilavia.opengl.model.TexturePart;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * Card stats plus texture lookups. Each lookup derives a part name in an atlas from cardMasterId.
 */
@JsonModel
public class CharaInfo {

	protected int cardMasterId;
	protected int hp;
	protected int attack;
	protected int defense;
	/**
	 * element and characterMasterId are private while the other fields are protected, so
	 * subclasses reach these two only through the accessors.
	 */
	private int element;
	protected String cardName;
	private int characterMasterId;
	
	/**
	 * filename must name a texture already loaded in TextureManager. The assert runs only with
	 * assertions enabled. Without them, a missing texture fails with a NullPointerException at
	 * getTexturePart.
	 */
	public TexturePart getCharaTexturePart(String filename)
			throws FileNotFoundException {
		TextureManager tm = TextureManager.getInstance();
		TextureInfo tex = tm.getTexture(filename);

		String uri = getCharaFilename();
		assert tex != null : filename + " not loaded.";

		return tex.getTexturePart(uri);
	}
	
	public TexturePart getChara2TexturePart(String filename)
			throws FileNotFoundException {
		TextureManager tm = TextureManager.getInstance();
		TextureInfo tex = tm.getTexture(filename);

		String uri = getChara2Filename();
		assert tex != null : filename + " not loaded.";

		return tex.getTexturePart(uri);
	}
	
	public TexturePart getFoeTexturePart(String filename)
			throws FileNotFoundException {
		TextureManager tm = TextureManager.getInstance();
		TextureInfo tex = tm.getTexture(filename);

		String uri = getFoeFilename();
		assert tex != null : filename + " not loaded.";

		return tex.getTexturePart(uri);
	}
	
	/**
	 * @return txファイルから解決するための、キャラクターのリソースファイル名。
	 * この名前のTexturePartを認識するはず。
	 */
	public String getCharaFilename() {
		// For example, cardMasterId 123 gives "chara/123.png". String.format uses Locale.US,
		// so %d always yields ASCII digits.
		return String.format(Locale.US, "chara/%d.png", getCardMasterId());
	}
	
	/**
	 * @return txファイルから解決するための、キャラクターのリソースファイル名。
	 * この名前のTexturePartを認識するはず。
	 */
	public String getChara2Filename() {
		return String.format(Locale.US, "chara2/%d.png", getCardMasterId());
	}
	
	/**
	 * @return txファイルから解決するための、キャラクターのリソースファイル名。
	 * この名前のTexturePartを認識するはず。
	 */
	public String getFoeFilename() {
		return String.format(Locale.US, "foe/%d.png", getCardMasterId());
	}
	
	/**
	 * @return txファイルから解決するための、キャラクターのリソースファイル名。
	 * この名前のTexturePartを認識するはず。
	 */
	public String getLeaderFilename() {
		// For example, 123 gives "leader/123.png". No method here fetches this part; callers
		// resolve it themselves.
		return String.format(Locale.US, "leader/%d.png", getCardMasterId());
	}

	/**
	 * @return the cardMasterId
	 */
	public int getCardMasterId() {
		return cardMasterId;
	}

	/**
	 * @param cardMasterId
	 *            the cardMasterId to set
	 */
	public void setCardMasterId(int cardMasterId) {
		this.cardMasterId = cardMasterId;
	}

	/**
	 * @return the cardName
	 */
	public String getCardName() {
		return cardName;
	}

	/**
	 * @param cardName
	 *            the cardName to set
	 */
	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	/**
	 * @return the element
	 */
	public int getElement() {
		return element;
	}

	/**
	 * @return the hp
	 */
	public int getHp() {
		return hp;
	}

	/**
	 * @param element
	 *            the element to set
	 */
	public void setElement(int element) {
		this.element = element;
	}

	/**
	 * @param hp
	 *            the hp to set
	 */
	public void setHp(int hp) {
		this.hp = hp;
	}

	/**
	 * @return the attack
	 */
	public int getAttack() {
		return attack;
	}

	/**
	 * @param attack
	 *            the attack to set
	 */
	public void setAttack(int attack) {
		this.attack = attack;
	}

	/**
	 * @return the defense
	 */
	public int getDefense() {
		return defense;
	}

	/**
	 * @param defense
	 *            the defense to set
	 */
	public void setDefense(int defense) {
		this.defense = defense;
	}

	/**
	 * @return the characterMasterId
	 */
	public int getCharacterMasterId() {
		return characterMasterId;
	}

	/**
	 * @param characterMasterId
	 *            the characterMasterId to set
	 */
	public void setCharacterMasterId(int characterMasterId) {
		this.characterMasterId = characterMasterId;
	}

}
