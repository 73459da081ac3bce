/*
 * Holds one recent gacha record as a mutable bean: card and character names, rarity, thumbnail
 * texture name, user name, id and creation text. The annotation marks it as a model for the JSON
 * pull parser, with decamelize off so keys are not converted to underscore form.
 */
package jp.ralvavex.puzzdex.model;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * 最新ガチャ実行
 */
@JsonModel(decamelize = false)
public class RecentGachaInfo {

    private String cardName;
    private String characterName;
    private int rarity;
    private String thumbnailTextureName;
    private String userName;
    /**
     * id is a long, unlike rarity, so it holds values beyond the int range.
     */
    private long id;
    /**
     * created is kept as received text and is not turned into a date here.
     */
    private String created;

    public String getCardName() {
        return cardName;
    }

    public String getCharacterName() {
        return characterName;
    }

    public int getRarity() {
        return rarity;
    }

    public String getThumbnailTextureName() {
        return thumbnailTextureName;
    }

    public String getUserName() {
        return userName;
    }

    public long getId() {
        return id;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setCharacterName(String characterName) {
        this.characterName = characterName;
    }

    public void setRarity(int rarity) {
        this.rarity = rarity;
    }

    public void setThumbnailTextureName(String thumbnailTextureName) {
        this.thumbnailTextureName = thumbnailTextureName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCreated(String created){
        this.created = created;
    }

    public String getCreated(){
        return created;
    }
}
