/*
 * Holds one card's master data as plain mutable fields with getters and setters. CardMasterGen
 * fills these fields from JSON and reads them back out, mapping each field to one JSON key. Scalar
 * ids for the character, skill and fever skill sit beside nested objects for the same kinds of
 * record, and nothing in this class keeps the two in step.
 */
package jp.ralvavex.puzzdex.model;

import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Vector2;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * No constructor is declared, so CardMasterGen.get uses the implicit no-argument one and then sets
 * only the keys found in the input.
 */
@JsonModel(decamelize = false)
public class CardMaster {

	/**
	 * Static, so every card shares this one instance; it is built from the fixed pair 18 and 15,
	 * and no method of this class reads it.
	 */
	public static final Vector2 THUMB_SPLIT = new ReadOnlyVector2(18f, 15f);

	/**
	 * When a key is absent from the parsed JSON, its int field stays at 0, so a 0 here cannot be
	 * told apart from an explicit 0 in the input.
	 */
	private int cardMasterId;
	/**
	 * String fields stay null when their key is absent from the input, and encoding still writes a
	 * key for them.
	 */
	private String cardName;
	private int characterMasterId;
	private int element;
	private int rarity;
	private int cost;
	private int maxRank;
	private String description;
	private int skillMasterId;
	private String skillName;
	private int skillTurn;
	private int feverSkillMasterId;
	private String feverSkillName;
	/**
	 * Read from the evolve_to key as a long and narrowed to int, like every other int field here.
	 */
	private int evolveTo;
	private String specialSkillCutin;
	private String feverSkillCutin;
	/**
	 * These five nested objects stay null unless the input has a hash or null under the matching
	 * PascalCase key. When one is null, encoding writes JSON null for it, and parsing that output
	 * sets it back to null.
	 */
	private SpecialSkillMaster specialSkill;
	private FeverSkillMaster feverSkill;
	private CharacterMaster characterMaster;
	private EffectMaster specialSkillEffect;
	private EffectMaster feverSkillEffect;
	/**
	 * Sits between element and rarity in both the parse and encode order of CardMasterGen,
	 * although it is declared near the end here.
	 */
	private int side;
	private int materialExpBase;
	private int materialExpRate;
	private int recycleMedalGainBase;

	public int getCardMasterId() {
		return cardMasterId;
	}

	/**
	 * Setters do no range checks, so any int, including a negative or a truncated value from the
	 * parser, is stored as given.
	 */
	public void setCardMasterId(int cardMasterId) {
		this.cardMasterId = cardMasterId;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public int getCharacterMasterId() {
		return characterMasterId;
	}

	public void setCharacterMasterId(int characterMasterId) {
		this.characterMasterId = characterMasterId;
	}

	public int getElement() {
		return element;
	}

	public void setElement(int element) {
		this.element = element;
	}

	public int getRarity() {
		return rarity;
	}

	public void setRarity(int rarity) {
		this.rarity = rarity;
	}

	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public int getMaxRank() {
		return maxRank;
	}

	public void setMaxRank(int maxRank) {
		this.maxRank = maxRank;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getSkillMasterId() {
		return skillMasterId;
	}

	public void setSkillMasterId(int skillMasterId) {
		this.skillMasterId = skillMasterId;
	}

	public String getSkillName() {
		return skillName;
	}

	public void setSkillName(String skillName) {
		this.skillName = skillName;
	}

	public int getSkillTurn() {
		return skillTurn;
	}

	public void setSkillTurn(int skillTurn) {
		this.skillTurn = skillTurn;
	}

	public int getFeverSkillMasterId() {
		return feverSkillMasterId;
	}

	public void setFeverSkillMasterId(int feverSkillMasterId) {
		this.feverSkillMasterId = feverSkillMasterId;
	}

	public String getFeverSkillName() {
		return feverSkillName;
	}

	public void setFeverSkillName(String feverSkillName) {
		this.feverSkillName = feverSkillName;
	}

	public int getEvolveTo() {
		return evolveTo;
	}

	public void setEvolveTo(int evolveTo) {
		this.evolveTo = evolveTo;
	}

	public String getSpecialSkillCutin() {
		return specialSkillCutin;
	}

	public void setSpecialSkillCutin(String specialSkillCutin) {
		this.specialSkillCutin = specialSkillCutin;
	}

	public String getFeverSkillCutin() {
		return feverSkillCutin;
	}

	public void setFeverSkillCutin(String feverSkillCutin) {
		this.feverSkillCutin = feverSkillCutin;
	}

	public SpecialSkillMaster getSpecialSkill() {
		return specialSkill;
	}

	public void setSpecialSkill(SpecialSkillMaster specialSkill) {
		this.specialSkill = specialSkill;
	}

	public FeverSkillMaster getFeverSkill() {
		return feverSkill;
	}

	public void setFeverSkill(FeverSkillMaster feverSkill) {
		this.feverSkill = feverSkill;
	}

	public CharacterMaster getCharacterMaster() {
		return characterMaster;
	}

	public void setCharacterMaster(CharacterMaster characterMaster) {
		this.characterMaster = characterMaster;
	}

	public EffectMaster getSpecialSkillEffect() {
		return specialSkillEffect;
	}

	public void setSpecialSkillEffect(EffectMaster specialSkillEffect) {
		this.specialSkillEffect = specialSkillEffect;
	}

	public EffectMaster getFeverSkillEffect() {
		return feverSkillEffect;
	}

	public void setFeverSkillEffect(EffectMaster feverSkillEffect) {
		this.feverSkillEffect = feverSkillEffect;
	}

	public int getSide() {
		return side;
	}

	public void setSide(int side) {
		this.side = side;
	}

	public int getMaterialExpBase() {
		return materialExpBase;
	}

	public void setMaterialExpBase(int materialExpBase) {
		this.materialExpBase = materialExpBase;
	}

	public int getMaterialExpRate() {
		return materialExpRate;
	}

	public void setMaterialExpRate(int materialExpRate) {
		this.materialExpRate = materialExpRate;
	}

	public int getRecycleMedalGainBase() {
		return recycleMedalGainBase;
	}

	public void setRecycleMedalGainBase(int recycleMedalGainBase) {
		this.recycleMedalGainBase = recycleMedalGainBase;
	}

}
