/*
 * Converts Unix seconds to a Date and formats elapsed time as a Japanese relative string in
 * minutes, hours or days.
 */
package jp.brilavia.core;

import java.util.Date;

public class TimeUtil {

	public static Date fromUnixtime(int unixtime){
		// Casting before multiplying keeps seconds times 1000 from overflowing int.
		return new Date((long)unixtime*1000);
	}

	public static String getTimeBeforeStr(int unixtime){
		return getTimeBeforeStr(fromUnixtime(unixtime));
	}

	public static String getTimeBeforeStr(Date target){
		Date now = new Date();
		long diff = (now.getTime() - target.getTime())/1000;
		String result;
		// Future times show as one minute. Division truncates, so 45 seconds gives 0分前 and 7200
		// gives 2時間前.
		if(diff < 0){
			result = "1分前";
		}else if(diff < 60*60){
			result = diff/60+"分前";
		}else if(diff < 60*60*24){
			result = diff/3600+"時間前";
		}else{
			result = diff/(3600*24)+"日前";
		}
		return result;
	}

}
