/*
 * Holds one mission's master record as plain fields with getters and setters. MissionMasterGen
 * reads and writes it as JSON under the keys it names. A field whose key is absent from the input
 * keeps its default: 0 for numbers and null for strings and foe.
 */
package jp.ralvavex.puzzdex.model;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel(decamelize = false)
public class MissionMaster {
	/**
	 * The int fields are filled from a JSON long cast to int, so a value outside the int range
	 * keeps only its low 32 bits.
	 */
	private int missionMasterId;
	private int characterMasterId;
	private String missionName;
	private int reqNum;
	private int st;
	private int goldPoint;
	private int moneyPoint;
	private int gachaTicker;
	private int deformId;
	private String characterName;
	private String naviFilename;
	/**
	 * A nested record, read and written by FoeMasterGen; it is null when the JSON holds null for
	 * "Foe" or omits the key.
	 */
	private FoeMaster foe;
	private String bgFilename;
	private String cutinFilename;
	
	
	public int getMissionMasterId(){
		return this.missionMasterId;
	}
	
	public void setMissionMasterId(int id){
		this.missionMasterId = id;
	}
	

	public int getCharacterMasterId(){
		return this.characterMasterId;
	}
	
	public void setCharacterMasterId(int id){
		this.characterMasterId = id;
	}


	public String getMissionName(){
		return this.missionName;
	}
	
	public void setMissionName(String name){
		this.missionName = name;
	}


	public int getReqNum(){
		return this.reqNum;
	}
	
	public void setReqNum(int num){
		this.reqNum = num;
	}
	

	public int getSt(){
		return this.st;
	}
	
	public void setSt(int st){
		this.st = st;
	}
	

	public int getGoldPoint(){
		return this.goldPoint;
	}
	
	public void setGoldPoint(int goldPoint){
		this.goldPoint = goldPoint;
	}
	

	public int getMoneyPoint(){
		return this.moneyPoint;
	}
	
	public void setMoneyPoint(int moneypoint){
		this.moneyPoint = moneypoint;
	}
	

	public int getGachaTicker(){
		return this.gachaTicker;
	}
	
	public void setGachaTicker(int ticker){
		this.gachaTicker = ticker;
	}


	public int getDeformId(){
		return this.deformId;
	}

	public void setDeformId(int id){
		this.deformId = id;
	}
	
	public String getCharacterName(){
		return this.characterName;
	}

	public void setCharacterName(String name){
		this.characterName = name;
	}

	public String getNaviFilename(){
		return this.naviFilename;
	}
	
	public void setNaviFilename(String filename){
		this.naviFilename = filename;
	}
	

	public FoeMaster getFoe(){
		return this.foe;
	}
	
	public void setFoe(FoeMaster foe){
		this.foe = foe;
	}
	

	public String getBgFilename(){
		return this.bgFilename;
	}
	
	public void setBgFilename(String filename){
		this.bgFilename = filename;
	}
	

	public String getCutinFilename(){
		return this.cutinFilename;
	}
	
	public void setCutinFilename(String filename){
		this.cutinFilename = filename;
	}
}
