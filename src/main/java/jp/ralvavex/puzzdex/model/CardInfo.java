/*
 * Holds one card's display, skill and progression data as a jsonpullparser model. decamelize is
 * off, so property names are not converted out of camel case. Most members are plain accessors.
 * The overrides read and write fields declared in CharaInfo: cardMasterId, cardName, hp, attack
 * and defense. The only logic is the static mapping from a goodness score to one of the eleven
 * labels in strGoodness, and the ownership check derived from userHasCount.
 */
package jp.ralvavex.puzzdex.model;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel(decamelize=false)
public class CardInfo extends CharaInfo {
	/**
	 * Ordered from the highest goodness band to the lowest. getGoodnessString picks labels by
	 * position, so reordering or resizing this array changes which label each score gets.
	 */
	public static String[] strGoodness = {
			"聖人級", "統括理事会級", "警備員級", "風紀委員級", "優等生級",
			"一般生徒級", "不良級", "スキルアウト級", "猟犬部隊級", "暗部組織級", "魔神級" };
	private long cardId;
	private int friendness;
	private int goodness;
	private CardMaster cardMaster;
	private String characterName;
	private int rarity;
	private String mainTextureName;
	private String thumbnailTextureName;
	private int specialSkillMasterId;
	private int feverSkillMasterId;
	private String specialSkillName;
	private String specialSkillDetail;
	private String feverSkillName;
	private String feverSkillDetail;
	private int exp;
	private int maxRank;

	/**
	 * Count of this card that the user holds; isUserHas derives ownership from it.
	 */
	private int userHasCount;

	public CardMaster getCardMaster() {
		return cardMaster;
	}

	public void setCardMaster(CardMaster cardMaster) {
		this.cardMaster = cardMaster;
	}

	public void setMainTextureName(String name) {
		this.mainTextureName = name;
	}

	public void setThumbnailTextureName(String name) {
		this.thumbnailTextureName = name;
	}

	public String getMainTextureName() {
		return this.mainTextureName;
	}

	public String getThumbnailTextureName() {
		return this.thumbnailTextureName;
	}

	public void setMaxRank(int maxRank) {
		this.maxRank = maxRank;
	}

	public int getMaxRank() {
		return this.maxRank;
	}

	public int getUserHasCount() {
		return userHasCount;
	}

	public void setUserHasCount(int userHasCount) {
		this.userHasCount = userHasCount;
	}

	/**
	 * True only for a positive count; zero or a negative count means the card is not held.
	 */
	public boolean isUserHas() {
		return userHasCount > 0;
	}

	/**
	 * Reads the cardMasterId field inherited from CharaInfo; CardInfo declares no field of its own
	 * for it.
	 */
	@Override
	public int getCardMasterId() {
		return cardMasterId;
	}

	@Override
	public void setCardMasterId(int cardMasterId) {
		this.cardMasterId = cardMasterId;
	}

	private String description;
	private int rank;
	private int maxExp;
	private int price;
	private int specialSkillTurn;

	private int cost;

	private boolean isNew;
	private int nextExp;
	/**
	 * Reached only through getTotalExp and setTotalExp; it is a separate field from exp, and the
	 * two are not linked here.
	 */
	private int TotalExp;

	@Override
	public String getCardName() {
		return cardName;
	}

	@Override
	public void setCardName(String name) {
		this.cardName = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setExp(int exp) {
		this.exp = exp;
	}

	public void setMaxExp(int maxExp) {
		this.maxExp = maxExp;
	}

	/**
	 * hp, attack and defense live in CharaInfo; these overrides read and write those inherited
	 * fields directly.
	 */
	@Override
	public void setHp(int hp) {
		this.hp = hp;
	}

	@Override
	public void setAttack(int attack) {
		this.attack = attack;
	}

	public int getRank() {
		return this.rank;
	}

	public int getExp() {
		return this.exp;
	}

	public int getMaxExp() {
		return this.maxExp;
	}

	@Override
	public int getHp() {
		return this.hp;
	}

	@Override
	public int getAttack() {
		return this.attack;
	}

	public void setRarity(int rarity) {
		this.rarity = rarity;
	}

	public void setCharacterName(String name) {
		this.characterName = name;
	}

	public int getRarity() {
		return this.rarity;
	}

	public String getCharacterName() {
		return this.characterName;
	}

	public long getCardId() {
		return cardId;
	}

	public int getSpecialSkillMasterId() {
		return specialSkillMasterId;
	}

	public String getSpecialSkillName() {
		return specialSkillName;
	}

	public String getSpecialSkillDetail() {
		return specialSkillDetail;
	}

	public int getFeverSkillMasterId() {
		return feverSkillMasterId;
	}

	public String getFeverSkillName() {
		return feverSkillName;
	}

	public String getFeverSkillDetail() {
		return feverSkillDetail;
	}

	public void setCardId(long cardId) {
		this.cardId = cardId;
	}

	public void setSpecialSkillMasterId(int id) {
		this.specialSkillMasterId = id;
	}

	public void setSpecialSkillName(String name) {
		this.specialSkillName = name;
	}

	public void setSpecialSkillDetail(String cont) {
		this.specialSkillDetail = cont;
	}

	public void setFeverSkillMasterId(int id) {
		this.feverSkillMasterId = id;
	}

	public void setFeverSkillName(String name) {
		this.feverSkillName = name;
	}

	public void setFeverSkillDetail(String cont) {
		this.feverSkillDetail = cont;
	}

	public int getPrice() {
		return price;
	}
	public void setPrice(int i) {
		this.price = i;
	}

	public int getSpecialSkillTurn() {
		return specialSkillTurn;
	}

	public void setSpecialSkillTurn(int specialSkillTurn) {
		this.specialSkillTurn = specialSkillTurn;
	}
	@Override
	public int getDefense() {
		return defense;
	}

	@Override
	public void setDefense(int defense) {
		this.defense = defense;
	}

	public int getGoodness() {
		return goodness;
	}

	public void setGoodness(int goodness) {
		this.goodness = goodness;
	}
	/**
	 * Upper bands include their bound (>=) and lower bands exclude it (>), which leaves a neutral
	 * band of -9 to 9. For example, 90 gives index 0, 10 gives index 4, 9 gives index 5, -10 gives
	 * index 6, -89 gives index 9, and -90 or lower gives index 10. Every int maps to one of the
	 * eleven entries.
	 */
	public static String getGoodnessString(int goodness){
		return goodness >= 90  ? strGoodness[0] :
			   goodness >= 70  ? strGoodness[1] :
			   goodness >= 50  ? strGoodness[2] :
			   goodness >= 30  ? strGoodness[3] :
			   goodness >= 10  ? strGoodness[4] :
			   goodness > -10  ? strGoodness[5] :
			   goodness > -30  ? strGoodness[6] :
			   goodness > -50  ? strGoodness[7] :
			   goodness > -70  ? strGoodness[8] :
			   goodness > -90  ? strGoodness[9] :
				strGoodness[10];
	}

	public int getFriendness() {
		return friendness;
	}

	public void setFriendness(int friendness) {
		this.friendness = friendness;
	}

	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public int getNextExp() {
		return nextExp;
	}

	public void setNextExp(int nextExp) {
		this.nextExp = nextExp;
	}

	public int getTotalExp() {
		return TotalExp;
	}

	public void setTotalExp(int totalExp) {
		TotalExp = totalExp;
	}

}
