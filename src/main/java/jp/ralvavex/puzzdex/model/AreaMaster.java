/*
 * Holds one area's master data: its ids, name, placement rectangle, icon, quests, description and
 * file name. AreaMasterGen fills it from JSON and writes it back out. The getters getLayout and
 * getTitleImage derive display values from these fields and build fresh results on each call.
 */
package jp.ralvavex.puzzdex.model;

import java.util.List;

import jp.brilavia.opengl.LayoutManager;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * AreaMasterGen maps fields to snake_case keys, except quests, which uses "Quests", and
 * naviFileName, which uses "navi_filename"; a renamed field needs matching keys there.
 */
@JsonModel(decamelize = true)
@SuppressWarnings("javadoc")
public class AreaMaster {
    private int areaMasterId;

    private int stageMasterId;

    private String areaName;

    /**
     * AreaMasterGen reads x, y, width and height as long and casts them to int, so JSON numbers
     * outside the int range wrap around.
     */
    private int x;

    private int y;

    private int width;

    private int height;

    private String icon;

    private List<QuestMaster> quests;

    private String description;

    private String naviFileName;

    public AreaMaster() {
        super();
    }

    public int getAreaMasterId() {
        return areaMasterId;
    }

    public void setAreaMasterId(int areaMasterId) {
        this.areaMasterId = areaMasterId;
    }

    public int getStageMasterId() {
        return stageMasterId;
    }

    public void setStageMasterId(int stageMasterId) {
        this.stageMasterId = stageMasterId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<QuestMaster> getQuests() {
        return quests;
    }

    public void setQuests(List<QuestMaster> quests) {
        this.quests = quests;
    }

    /**
     * Builds a new Layout from the id, position and icon; for areaMasterId 7 and stageMasterId 2
     * this gives "area_7", "areas-stage2" and action "sp:selectArea?7".
     */
    public LayoutManager.Layout getLayout() {
        return new LayoutManager.Layout("p2-1_stage", 4, "area_" + areaMasterId, "areas-stage" + stageMasterId, icon, x, y, width, height,
                "button", "sp:selectArea?" + areaMasterId, null, null);
    }

    /**
     * For areaMasterId 7 this returns "area_title/area7.png".
     */
    public String getTitleImage() {
        return String.format("area_title/area%d.png", areaMasterId);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNaviFileName() {
        return naviFileName;
    }

    public void setNaviFileName(String naviFileName) {
        this.naviFileName = naviFileName;
    }

    /**
     * AreaMasterGen neither parses nor encodes lastArea, so only setLastArea changes it.
     */
    private boolean lastArea;

    public boolean isLastArea() {
        return lastArea;
    }

    public void setLastArea(boolean lastArea) {
        this.lastArea = lastArea;
    }

}
