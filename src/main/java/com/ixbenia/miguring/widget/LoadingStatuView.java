/*
 * A footer view for lists that shows either a spinner with a loading message or a status message.
 * Both constructors inflate the same layout into this view and cache the spinner and the text, so
 * both fields are set before any state change. setViewState stores one of the STATUS_ codes and at
 * once rebuilds the view through switchViewContent. The default code hides the whole footer. The
 * loading code shows the spinner and its message. The failure and end codes hide the spinner and
 * show only text, underlined for the failure cases.
 */
package com.ixbenia.miguring.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixbenia.miguring.R;

/**
 * 列表底部的加载状态视图：加载中，加载结束，加载失败，网络异常等
 */
public class LoadingStatuView extends LinearLayout {

	/**
	 * Last code passed to setViewState. It starts at 0, STATUS_DEFAULT, but the view is not hidden
	 * until setViewState is first called.
	 */
	private int viewState;
	public static final int STATUS_DEFAULT = 0;
	public static final int STATUS_LOADING = 1; // 加载中
	public static final int STATUS_STOP_LOAD = 2; // 停止加载数据
	public static final int STATUS_LOAD_FAIL = 3; // 加载失败
	public static final int STATUS_DATA_END = 4; // 加载结束
	public static final int STATUS_CONNECT_OUT_TIME = 5;
	public static final int STATUS_IO_EXCEPTION = 6;
	public static final int STATUS_GRAY = 7; // 灰色库
	public static final int STATUS_IO_EXCEPTION_SHAKE = 8;

	private ProgressBar progressBar;
	private TextView textView;

    
    public LoadingStatuView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below can reach them.
        inflater.inflate(R.layout.listview_foot_progress_view_layout, this);
        progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
        textView = (TextView) findViewById(R.id.loading_textView);
    }

    public LoadingStatuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.listview_foot_progress_view_layout, this);
        progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
        textView = (TextView) findViewById(R.id.loading_textView);
    }

	public int getViewState() {
		return viewState;
	}

	public void setViewState(int viewState) {
		this.viewState = viewState;
		switchViewContent();
	}

	
	private void switchViewContent() {
		switch (viewState) {
			case STATUS_DEFAULT:
				this.setVisibility(View.GONE);
				break;
			case STATUS_LOADING: // 加载中
				this.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				textView.setVisibility(View.VISIBLE);
				textView.setText(R.string.tip_loading_data);
				// setFlags replaces the whole flag set, so passing ANTI_ALIAS_FLAG also clears an
				// underline left by an earlier failure state.
				textView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
				textView.getPaint().setAntiAlias(true); // 抗锯齿
				break;
			// Only makes the footer visible; the spinner and the text keep whatever the previous
			// state gave them.
			case STATUS_STOP_LOAD: // 停止加载
				this.setVisibility(View.VISIBLE);
				break;
			case STATUS_LOAD_FAIL: // 加载失败
				this.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.VISIBLE);
				textView.setText(R.string.tip_load_data_fail_click);
				// Replacing the flags with UNDERLINE_TEXT_FLAG drops anti-aliasing, which the next
				// line turns back on.
				textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
				textView.getPaint().setAntiAlias(true); // 抗锯齿
				break;
			case STATUS_DATA_END: // 已经是最后一条数据
				this.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.VISIBLE);
				textView.setText(R.string.tip_load_end_of_data);
				textView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
				textView.getPaint().setAntiAlias(true); // 抗锯齿
				break;
			case STATUS_CONNECT_OUT_TIME: // 连接超时
				this.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.VISIBLE);
				textView.setText(R.string.tip_connect_out_of_time);
				textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
				textView.getPaint().setAntiAlias(true); // 抗锯齿
				break;
			case STATUS_IO_EXCEPTION: // IO网络异常
				this.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.VISIBLE);
				textView.setText(R.string.tip_connect_io_exception);
				textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
				textView.getPaint().setAntiAlias(true); // 抗锯齿
				break;
			case STATUS_GRAY: // 灰色库
				// Sets a gray background and hides both children without touching the footer's own
				// visibility, so a footer hidden by STATUS_DEFAULT stays hidden.
				this.setBackgroundResource(R.color.hu_gray_color);
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				break;
			case STATUS_IO_EXCEPTION_SHAKE:// IO网络异常
				this.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.VISIBLE);
				textView.setText(R.string.tip_connect_io_exception_shake);
				textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
				textView.getPaint().setAntiAlias(true); // 抗锯齿
				break;

			// An unknown code is still stored by setViewState but changes nothing on screen.
			default:
				break;
		}
	}

	/**
	 * Exposes the message view so the host can attach click handling or restyle it directly.
	 */
	public TextView getTextView() {
		return textView;
	}
}
