/*
 * Turns a TextView into a countdown display. setTime starts an inner CountDownTimer that ticks
 * every 100 ms. Each tick rewrites the text as minutes:seconds:hundredths and reports whole
 * seconds left to an optional TextTimeCallBack, whose End runs when time is up. exitTimer cancels
 * the running timer and depends on setTime having run first.
 */
package com.alvatix.taotumall.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/**以TextView为依托自定义
 * 计时器 当textview作为计时器使用
 * 注意设置setTextTimeCallBack  只是起到一个监听计时器时间变化的作用
 * 使用setTime(long time)开启计时器
 * exitTimer()  在OnDestroy中使用该方法
 * */
public class MyCountTextView extends TextView {

	/**
	 * Last duration given to setTime, in milliseconds.
	 */
	private long default_time;
	/**
	 * Null until setTime runs; isTimer and exitTimer both rely on that.
	 */
	private MyCountDownTimer countTimer;
	/**
	 * Optional listener; the timer checks it for null on every tick and at the end.
	 */
	private TextTimeCallBack callback;

	public interface TextTimeCallBack{
		void End();
		void numChanged(int minisWeek);
	}
	
	public MyCountTextView(Context context) {
		super(context);
	}

	public MyCountTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void exitTimer(){	//释放资源  activity-->onDestroy使用
		// Throws if setTime was never called, because countTimer is still null.
		countTimer.cancel();
	}
	
	public void setTime(long time){//单位为毫秒
		default_time=time;
		// Each call builds a new timer and overwrites countTimer, so exitTimer cancels only the
		// latest one.
		countTimer=new MyCountDownTimer(default_time, 100);
		countTimer.start();
	}
	
	public boolean isTimer(){
		return countTimer !=null;
	}
	
	public void setTextTimeCallBack(TextTimeCallBack b){
		callback=b;
	}
	
	class MyCountDownTimer extends CountDownTimer  
    {  
        /** 
         * @param millisInFuture  总时长(毫秒)
         * @param countDownInterval 间隔  100ms(0.1s)
         */  
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }  
      
		@Override
		public void onFinish() { 
			countTimer.cancel();
			if (callback != null) {
				callback.End();
			}
		}
		@Override
		public void onTick(long millisUntilFinished) {  
        	int ss=1000;  
            int mi=ss * 60;
        	// Example: 65432 ms left gives minute 1, second 5, milliSecond 432.
        	long minute = millisUntilFinished / mi;  
            long second = (millisUntilFinished - minute * mi) / ss;  
            long milliSecond = (millisUntilFinished - minute * mi - second * ss); 
            /*设置时:分:秒的格式*/
            String strMinute = null;  
            if(minute < 10 ){  
                strMinute = "0"+minute;  
            }else {  
                strMinute = minute+"";  
            }  
            String strSecond = null;  
            if(second < 10 ){  
                strSecond = "0"+second;  
            }else {  
                strSecond = second+"";  
            }  
            String strMilliSecond = null;  
            if(milliSecond < 10 ){  
                strMilliSecond = "0"+milliSecond;  
            }else {  
                strMilliSecond = milliSecond+"";  
            }
            // Three-digit values drop their last digit, so 432 shows as 43 and the text reads
            // 01:05:43; values below 10 are padded, so 7 becomes 07.
            if(milliSecond>100){  
                strMilliSecond = strMilliSecond.substring(0,strMilliSecond.length()-1);  
            }else {  
                strMilliSecond = strMilliSecond+"";  
            }  
            setText(strMinute+":"+strSecond+":"+strMilliSecond);
            
            if (callback != null) {
				// The cast applies before the division, so 65432 ms passes 65 whole seconds.
				callback.numChanged((int)millisUntilFinished/1000);
			}
		}  
    }

}
