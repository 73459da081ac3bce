/*
 * Pairs a MissionMaster with a list of CardInfo used as its deck; both fields are final, set only
 * by the constructor, and returned as the same references.
 */
package jp.ralvavex.puzzdex.model;

import java.util.ArrayList;

/**
 * ミッションとデッキをまとめたクラス
 */
public class MissionStartInfo {
    private final MissionMaster mission;
    private final ArrayList<CardInfo> deck;

    public MissionStartInfo(MissionMaster mission, ArrayList<CardInfo> deck) {
        this.mission = mission;
        this.deck = deck;
    }

    public MissionMaster getMission() {
        return this.mission;
    }

    public ArrayList<CardInfo> getDeck() {
        return this.deck;
    }
}
