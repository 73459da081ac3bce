/*
 * Holds one effect's settings, loaded through a JSON model mapping: ids, an image file name,
 * flags, position, scale and three integer lists stored as comma-separated strings. The IntArray
 * getters parse those strings on every call, while the plain getters return the raw text. Position
 * and scale can be set per axis or from a vector, and are read back as new read-only vectors.
 */
package jp.ralvavex.puzzdex.model;

import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Vector2;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * With decamelize, the JSON keys are taken from the camel-case field names in underscore form.
 */
@JsonModel(decamelize=true)
public class EffectMaster {
	private int effectMasterId;
	private int soundId;
	private String imageFilename;
	private boolean isAdditional;
	/**
	 * Comma-separated integers such as "1,2,3", kept as text and parsed only by the IntArray
	 * getters.
	 */
	private String displaySequence;
	private String intervalsTexAnim;
	private int numDisplayEffect;
	private String intervalsDispEffect;
	private boolean blur;
	private float posX, posY, scaleX, scaleY;

	public int getEffectMasterId() {
		return effectMasterId;
	}

	public void setEffectMasterId(int effectMasterId) {
		this.effectMasterId = effectMasterId;
	}

	public int getSoundId() {
		return soundId;
	}

	public void setSoundId(int soundId) {
		this.soundId = soundId;
	}

	public String getImageFilename() {
		return imageFilename;
	}

	public void setImageFilename(String imageFilename) {
		this.imageFilename = imageFilename;
	}

	public boolean isAdditional() {
		return isAdditional;
	}

	public void setAdditional(boolean isAdditional) {
		this.isAdditional = isAdditional;
	}

	/**
	 * Parses displaySequence on every call: "3,1,2" gives {3,1,2}. Each piece must be a bare
	 * integer; an empty string or a piece with a space, as in "1, 2", makes Integer.valueOf throw
	 * NumberFormatException, and a null field throws NullPointerException.
	 */
	public int[] getDisplaySequenceIntArray() {
		String[] strNums = displaySequence.split(",");
		int[] nums = new int[strNums.length];
		int n = 0;
		for (String str : strNums) {
			nums[n] = Integer.valueOf(str);
			n++;
		}
		return nums;
	}

	public void setDisplaySequence(String displaySequence) {
		this.displaySequence = displaySequence;
	}

	/**
	 * Uses the same parsing as getDisplaySequenceIntArray, with the same preconditions on
	 * intervalsTexAnim: "100,50" gives {100,50}.
	 */
	public int[] getIntervalsTexAnimIntArray() {
		String[] strNums = intervalsTexAnim.split(",");
		int[] nums = new int[strNums.length];
		int n = 0;
		for (String str : strNums) {
			nums[n] = Integer.valueOf(str);
			n++;
		}
		return nums;
	}

	public void setIntervalsTexAnim(String intervalsTexAnim) {
		this.intervalsTexAnim = intervalsTexAnim;
	}

	public int getNumDisplayEffect() {
		return numDisplayEffect;
	}

	public void setNumDisplayEffect(int numDisplayEffect) {
		this.numDisplayEffect = numDisplayEffect;
	}

	public int[] getIntervalsDispEffectIntArray() {
		int[] nums;
		// The text "0" goes straight to the single-element {0}. Any other text goes through the
		// comma split, so "100,200" gives {100,200}.
		if (!intervalsDispEffect.equals("0")) {
			String[] strNums = intervalsDispEffect.split(",");
			nums = new int[strNums.length];
			int n = 0;
			for (String str : strNums) {
				nums[n] = Integer.valueOf(str);
				n++;
			}
		} else {
			nums = new int[] {0};
		}
		return nums;
	}

	public void setIntervalsDispEffect(String intervalsDispEffect) {
		this.intervalsDispEffect = intervalsDispEffect;
	}

	public boolean isBlur() {
		return blur;
	}

	public void setBlur(boolean blur) {
		this.blur = blur;
	}
	
	/**
	 * Builds a new ReadOnlyVector2 from posX and posY on each call.
	 */
	public Vector2 getPos() {
		return new ReadOnlyVector2(posX, posY);
	}
	
	public Vector2 getScale() {
		return new ReadOnlyVector2(scaleX, scaleY);
	}
	
	/**
	 * Copies the two components, so the object keeps no reference to vec2.
	 */
	public void setPos(Vector2 vec2) {
		posX = vec2.getX();
		posY = vec2.getY();
	}
	
	/**
	 * Stores only the x and y values read from vec2; getScale later builds a fresh vector from
	 * them.
	 */
	public void setScale(Vector2 vec2) {
		scaleX = vec2.getX();
		scaleY = vec2.getY();
	}
	
	public void setPosX(float posX) {
		this.posX = posX;
	}
	
	public void setPosY(float posY) {
		this.posY = posY;
	}
	
	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}
	
	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}
	
	public float getPosX() {
		return posX;
	}
	
	public float getPosY() {
		return posY;
	}
	
	public float getScaleX() {
		return scaleX;
	}
	
	public float getScaleY() {
		return scaleY;
	}
	
	public String getDisplaySequence() {
		return displaySequence;
	}
	
	public String getIntervalsTexAnim() {
		return intervalsTexAnim;
	}
	
	public String getIntervalsDispEffect() {
		return intervalsDispEffect;
	}
}
