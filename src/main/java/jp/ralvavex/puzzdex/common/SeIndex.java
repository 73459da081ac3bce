/*
 * Maps numeric sound-effect ids to Android raw resource ids. A static initializer fills the table
 * once, when the class loads. Callers look up an id in map to get the resource to play, and
 * HashMap.get returns null for any id the table lacks.
 */
package jp.ralvavex.puzzdex.common;

import java.util.HashMap;

import jp.ralvavex.puzzdex.R;

public class SeIndex {
    /**
     * Holds 65 entries: ids 1 to 13 and 16 to 67.
     */
    public static HashMap<Integer, Integer> map = new HashMap<>();
    static {
        // Each key equals the number in its resource name's prefix, so id 6 gives se06_panel_move.
        map.put(1, R.raw.se01_button_forward);
        map.put(2, R.raw.se02_button_backwav);
        map.put(3, R.raw.se03_mypageselect_stop);
        map.put(4, R.raw.se04_sakuhin_kettei);
        map.put(5, R.raw.se05_window_open);
        map.put(6, R.raw.se06_panel_move);
        map.put(7, R.raw.se07_panel_0);
        map.put(8, R.raw.se08_panel_1);
        map.put(9, R.raw.se09_panel_2);
        map.put(10, R.raw.se10_panel_3);
        map.put(11, R.raw.se11_panel_4);
        map.put(12, R.raw.se12_panel_5);
        // Ids 14 and 15 are skipped, so a lookup for them returns null.
        map.put(13, R.raw.se13_skill_countdown);
        map.put(16, R.raw.se16_attack01_dageki);
        map.put(17, R.raw.se17_attack02_zangeki);
        map.put(18, R.raw.se18_attack03_elec);
        map.put(19, R.raw.se19_attack04_fire);
        map.put(20, R.raw.se20_attack05_water);
        map.put(21, R.raw.se21_attack06_dageki_dai);
        map.put(22, R.raw.se22_attack07_gun);
        map.put(23, R.raw.se23_attack08_sasu);
        map.put(24, R.raw.se24_attack_dagekicomic);
        map.put(25, R.raw.se25_attack_wind);
        map.put(26, R.raw.se26_attack11_explosion);
        // Values are boxed Integers, so unboxing the result for a missing id into an int throws
        // NullPointerException.
        map.put(27, R.raw.se27_kaifukupanel);
        map.put(28, R.raw.se28_enemy_attack);
        map.put(29, R.raw.se29_enemygekiha_b);
        map.put(30, R.raw.se30_panel_rakka);
        map.put(31, R.raw.se31_character_drop);
        map.put(32, R.raw.se32_drop_money);
        map.put(33, R.raw.se33_skill_standby);
        map.put(34, R.raw.se34_skill_hatsudou);
        map.put(35, R.raw.se35_skill_gensougoroshi);
        map.put(36, R.raw.se36_skill_dageki);
        map.put(37, R.raw.se37_skill_dagekibig);
        map.put(38, R.raw.se38_skill_gun);
        map.put(39, R.raw.se39_skill_elec);
        map.put(40, R.raw.se40_skill_kaen);
        map.put(41, R.raw.se41_skill_explosion);
        map.put(42, R.raw.se42_skill_zangeki);
        map.put(43, R.raw.se43_skill_wind);
        map.put(44, R.raw.se44_skill_freeze);
        map.put(45, R.raw.se45_skill_kaifuku);
        map.put(46, R.raw.se46_skill_powerup);
        map.put(47, R.raw.se47_skill_bougai);
        map.put(48, R.raw.se48_skill_drophenka);
        map.put(49, R.raw.se49_skill_genshikuzushi);
        map.put(50, R.raw.se50_skill_fever);
        map.put(51, R.raw.se51_result_itemget);
        map.put(52, R.raw.se52_result_charaget);
        map.put(53, R.raw.se53_result_expup);
        map.put(54, R.raw.se54_result_rankup);
        map.put(55, R.raw.se55_gousei);
        map.put(56, R.raw.se56_chararankup);
        map.put(57, R.raw.se57_charaskillup);
        map.put(58, R.raw.se58_card_sell);
        map.put(59, R.raw.se59_gacha_kidou);
        map.put(60, R.raw.se60_gacha_koron);
        map.put(61, R.raw.se61_rare_ff_small);
        map.put(62, R.raw.se62_rare_ff_middle);
        map.put(63, R.raw.se63_rare_ff_big);
        map.put(64, R.raw.se64_charaselect);
        map.put(65, R.raw.se65_stagestart);
        map.put(66, R.raw.se66_win);
        // Any id above 67 or below 1 is also absent.
        map.put(67, R.raw.se67_lose);
    }
}
