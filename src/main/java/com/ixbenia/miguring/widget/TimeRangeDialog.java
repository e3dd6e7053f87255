/*
 * Shows a dialog with two 24-hour time pickers for choosing a start and end time, prefilled from
 * HH:mm:ss strings. setTimeRange and setAddMode are called before show(), which reloads the
 * pickers and title from the stored fields on every call. On submit, onClick compares the picker
 * values with those same stored strings and passes a valid new range to a hosting
 * CRBTListSetTimeActivity through saveTime.
 */
package com.ixbenia.miguring.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.CRBTListSetTimeActivity;
import com.ixbenia.miguring.util.RingtoneUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TimeRangeDialog implements View.OnClickListener{

	private Activity activity;
	private TextView titleView;
	private TimePicker startPicker;
	private TimePicker endPicker;
	private Button submitButton;
	private Button cancelButton;
	private Dialog dialog;
	private String startTime;
	private String endTime;
	private boolean addMode;

	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	public TimeRangeDialog(Activity activity,String startTime,String endTime){
		this.activity = activity;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public final void show() {
		// The view and dialog are built only on the first call; later calls reuse them, so a
		// picker keeps its last value unless a new time parses below.
		if(dialog == null){
			View view = LayoutInflater.from(activity).inflate(R.layout.time_range_dialog_layout, null);
			titleView = (TextView) view.findViewById(R.id.time_dialog_titleTv);
			startPicker = (TimePicker) view.findViewById(R.id.timePicker_start);
			startPicker.setIs24HourView(true);
			endPicker = (TimePicker) view.findViewById(R.id.timePicker_end);
			endPicker.setIs24HourView(true);

			submitButton = (Button) view.findViewById(R.id.btnSetTimeDialogSubmit);
			cancelButton = (Button) view.findViewById(R.id.btnSetTimeDialogCancel);
			submitButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);

			// When the activity is embedded in a parent activity, the dialog is attached to the
			// parent instead.
			dialog = new Dialog(activity.getParent() == null ? activity : activity.getParent(), R.style.dialogNoBackgroundTheme);

			Window win = dialog.getWindow(); 
			WindowManager.LayoutParams localLayoutParams = win.getAttributes(); 
			localLayoutParams.height = 700;
			win.setAttributes(localLayoutParams); 

			dialog.setCanceledOnTouchOutside(false);//点击对话框外时不能让对话框消失
			dialog.setContentView(view);
		}

		/*设置时间初始值：如果外部传入则以传入值为准
		 */
		Date startTimeDate = null;
		// A blank or unparseable string leaves the start picker unchanged; the parse error is only
		// logged.
		if(startTime != null && !startTime.trim().equals("")){
			try {
				startTimeDate = timeFormat.parse(startTime);
			} catch (ParseException e) {
				startTimeDate =  null;
				e.printStackTrace();
			}
		}

		Date endTimeData = null;
		if(endTime != null && !endTime.trim().equals("")){
			try {
				endTimeData = timeFormat.parse(endTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		if(startTimeDate != null){
			startPicker.setCurrentHour(startTimeDate.getHours());
			startPicker.setCurrentMinute(startTimeDate.getMinutes());
		}

		if(endTimeData != null){
			endPicker.setCurrentHour(endTimeData.getHours());
			endPicker.setCurrentMinute(endTimeData.getMinutes());
		}
		if(addMode){
			titleView.setText(activity.getString(R.string.time_dialog_title_addtime));
		}else{
			titleView.setText(activity.getString(R.string.time_dialog_title_settime));
		}

		dialog.show();
	}

	/**
	 * 根据参数设置时段
	 * @param startTime 格式2011-12-12 12:12:12
	 * @param endTime   格式2011-12-12 12:12:12
	 */
	public final void setTimeRange(String startTime,String endTime){
		// A full date-time such as 2011-12-12 12:12:12 is cut to its last eight characters,
		// 12:12:12, the HH:mm:ss form show() parses; any other string is stored as given.
		String regex = "[0-9]{4}-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}";
		Pattern pattern = Pattern.compile(regex);
		Matcher m1 = pattern.matcher(startTime);
		Matcher m2 = pattern.matcher(endTime);

		this.startTime = startTime;
		this.endTime = endTime;
		if(m1.matches()){
			this.startTime = startTime.substring(startTime.length()-8);
		}
		if(m2.matches()){
			this.endTime = endTime.substring(endTime.length()-8);
		}
	}

	/**
	 * 区分是设置时段模式还是添加时段模式
	 * @param addMode 为true设置成添加时段模式；默认是设置时段模式
	 */
	public final void setAddMode(boolean addMode){
		this.addMode = addMode;
	}

	@Override
	public final void onClick(View v) {
		if(v == submitButton){
			// Clearing focus makes a value still being typed into a picker's field take effect
			// before it is read.
			startPicker.clearFocus();
			endPicker.clearFocus();
			// Seconds are fixed so the start covers the whole first minute, ending in :00, and the
			// end covers the whole last minute, ending in :59.
			String newStartTime = RingtoneUtil.formatTwoDigits(startPicker.getCurrentHour())+":"+
			                      RingtoneUtil.formatTwoDigits(startPicker.getCurrentMinute())+":"+"00";
			String newEndTime = RingtoneUtil.formatTwoDigits(endPicker.getCurrentHour())+":"+
			                      RingtoneUtil.formatTwoDigits(endPicker.getCurrentMinute())+":"+"59";
			//如果新时间与老时间相同则不继续处理（如果是添加时段模式，则需要继续处理）
			boolean newStartLaterSameOld = newStartTime.equals(startTime);
			boolean newEndEarlySameOld = newEndTime.equals(endTime);
			// The check compares strings, so an unchanged range is detected only when the stored
			// times use this same form; then the dialog closes without saving.
			if(newStartLaterSameOld && newEndEarlySameOld && !addMode){
				if(dialog != null){
					dialog.dismiss();
				}
			}else{
				//新的起始时间不能比新的结束时间大或等
				if(startPicker.getCurrentHour()>endPicker.getCurrentHour()||
						(startPicker.getCurrentHour()==endPicker.getCurrentHour() && 
								startPicker.getCurrentMinute()>=endPicker.getCurrentMinute())){
				}else{
					// Reached only when the start is strictly before the end, so 10:30 to 10:30 is
					// rejected; a rejected range saves nothing and leaves the dialog open.
					if(activity instanceof CRBTListSetTimeActivity){
						((CRBTListSetTimeActivity)activity).saveTime(newStartTime, newEndTime,addMode);
					}
					if(dialog != null){
						dialog.dismiss();
					}
				}
			}

		}else if(v == cancelButton){
			if(dialog != null){
				dialog.dismiss();
			}
		}
	}
}
