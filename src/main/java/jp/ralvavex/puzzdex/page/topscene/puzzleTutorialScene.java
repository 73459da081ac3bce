/*
 * Runs the puzzle tutorial as a three-slide slide show and, when it finishes, hands control to the
 * owning PuzzleTutorial to enter the quest. CreateObject registers the three stored groups as
 * slides, InitializeObject sets the finish action, and Update shows the picture and message pair
 * for the current slide.
 */
package jp.ralvavex.puzzdex.page.topscene;

import jp.ralvavex.puzzdex.page.PuzzleTutorial;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.SlideShow;

public class puzzleTutorialScene extends SlideShow{
	
	private PuzzleTutorial puzzleTutorial;

	/**
	 * コンストラクタ
	 */
	public puzzleTutorialScene(PuzzleTutorial pt) {
		super("puzzleTutorialScene", pt, null);
		this.puzzleTutorial = pt;
	}

	/**
	 * オブジェクトを生成して、LayoutManagerから管理用オブジェクトに取り付けます。
	 */
	@Override
	public void CreateObject() {
		super.CreateObject();
		// Slide order follows argument order, so group1 is slide index 0 as tested in Update.
		this.setSlide(getStoredObject("puzzleTutorialGroup1"),
					   getStoredObject("puzzleTutorialGroup2"),
					   getStoredObject("puzzleTutorialGroup3"));
		
	}

	@Override
	/**
	 * 生成したオブジェクトを初期化します。
	 * CreateObjectで初期化済みでない項目を設定します。
	 */
	public void InitializeObject() {
		super.InitializeObject();
		super.setOnFinish(new Action.A0() {
			@Override
			public void Exec() {			// 終了時
				puzzleTutorial.EnterToQuest();
			}
		});
		
	}
	
	@Override
	public void Update() {
		super.Update();
		// Visibility changes only when the frame counter equals 5; for example, on slide index 1
		// at frame 5, how_to2 and its message show and the other two pairs hide. Any other slide
		// index or frame leaves visibility unchanged.
		switch(this.curSlide){
		case 0 : // スライド1
			switch(this.frame){
			case 5 :
				getStoredObject("how_to1").SetActive(true);
				getStoredObject("how_to_message1").SetActive(true);
				getStoredObject("how_to2").SetActive(false);
				getStoredObject("how_to_message2").SetActive(false);
				getStoredObject("how_to3").SetActive(false);
				getStoredObject("how_to_message3").SetActive(false);
				break;
			}
			break;
		case 1 : // スライド2
			switch(this.frame){
				case 5 :
					getStoredObject("how_to1").SetActive(false);
					getStoredObject("how_to_message1").SetActive(false);
					getStoredObject("how_to2").SetActive(true);
					getStoredObject("how_to_message2").SetActive(true);
					getStoredObject("how_to3").SetActive(false);
					getStoredObject("how_to_message3").SetActive(false);
					break;
				}
			break;
		case 2 : // スライド3
			switch(this.frame){
			case 5 :
				getStoredObject("how_to1").SetActive(false);
				getStoredObject("how_to_message1").SetActive(false);
				getStoredObject("how_to2").SetActive(false);
				getStoredObject("how_to_message2").SetActive(false);
				getStoredObject("how_to3").SetActive(true);
				getStoredObject("how_to_message3").SetActive(true);
				break;
			}
			break;
		}
	}
	
}
