/*
 * Holds one user news entry, an id and a count, for JSON mapping, and uses a count to drive an
 * on-screen badge.
 */
package jp.ralvavex.puzzdex.model;

import jp.brilavia.opengl.object.IText;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Text;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * decamelize maps field names to snake_case JSON keys, so userNewsId is read and written as
 * user_news_id.
 */
@JsonModel(decamelize=true)
public class UserNews{
	String userNewsId;
	int count;	
	
	public String getUserNewsId(){ return userNewsId; }
	public void setUserNewsId(String v){ userNewsId = v; }
	public int getCount(){ return count; }
	public void setCount(int v){ count = v; }
	
	/*
	 * Shows the badge number and its background only when count is positive;
	 * counts above 99 are shown as "99+".
	 */
	public static void setNews(String numberName, String bgName, int count)
	{
		Object2D.SetActive(numberName,count>0);
		Object2D.SetActive(bgName,count>0);
		// If no text is registered under numberName, only visibility changes. A count of zero or
		// less hides the badge and leaves its text as it was.
		IText text = Text.getText(numberName);
		if(text != null )
		{
			if( count > 99 ){
				text.getFont().setSize(19.0f);
				text.SetText("99+");
			}else if( count > 0 ){
				text.getFont().setSize(24.0f);
				text.SetText(""+count);
			}
		}
	}

}
