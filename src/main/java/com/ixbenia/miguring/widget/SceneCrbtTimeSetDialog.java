/*
 * Shows a lazily built dialog that lists scene time options and reports the tapped row index
 * through ListItemClickListener. The first showDialog inflates the layout, sets the title and the
 * default options from scene_time_dialog_content, and creates the adapter. Each later showDialog
 * only refreshes the adapter before showing. The inner adapter reads listTextArray on every call,
 * so replacing the array and then calling showDialog updates the rows. Selecting an item does not
 * close the dialog; the listener decides whether to call dismissDialog.
 */
package com.ixbenia.miguring.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbenia.miguring.R;

public class SceneCrbtTimeSetDialog implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private Context context = null;
    private Dialog dialog = null;
    private String title;
    private int time;
    private String[] listTextArray;
    private TextView titleTv;
    private ListView listView;
    private SceneTimeDialogListAdapter adapter;   
    private ListItemClickListener listItemClickListener;
    
    public interface ListItemClickListener
    {
        /**
         * Receives the dialog itself, so the handler can dismiss it, and the zero-based row
         * position, which indexes listTextArray.
         */
        void onItemSelectListener(SceneCrbtTimeSetDialog dialog, int position);
    }
    
    public SceneCrbtTimeSetDialog(Context context)
    {
        this.context = context;        
        // Fails fast with IllegalAccessError on a null context, since every later step inflates
        // views and reads resources from it.
        if(context == null)
        {
            throw new IllegalAccessError("ListOprateDialog context = null");
        }        
        
    }
    
    public void showDialog()
    {
    	time = 0;
        // Builds the dialog on the first show only; titleTv, listView and adapter exist from then
        // on.
        if(dialog == null)
        {
            initDialog();
        }      
        // Runs on every show, so changes made to listTextArray since the last show reach the list.
        updateDialog();
        dialog.show();        
    }
    
    public void dismissDialog()
    {
        if(dialog != null)
        {
            dialog.dismiss();
        }
    }
    
    /**
     * 刷新dialog
     */
    private void updateDialog()
    {        
    	// initDialog has already set the adapter, so on the normal path only notifyDataSetChanged
    	// runs here; otherwise the adapter and item listener are wired the same way as in
    	// initDialog.
    	if (adapter == null) 
    	{
    		adapter = new SceneTimeDialogListAdapter();  
    		adapter.setClickListener(this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
		}    	
    	//update
    	adapter.notifyDataSetChanged();
    }
    
    /**
     * 创建dialog
     */
    private void initDialog()
    {
    	View v = LayoutInflater.from(context).inflate(R.layout.scene_time_set_dialog_layout, null);
    	LinearLayout linearLayout = (LinearLayout)v.findViewById(R.id.sceneTimeSetDialogTitleLayout);
    	titleTv = (TextView) linearLayout.findViewById(R.id.lineTitleTextView);
		// getDimension already returns pixels, so the size is applied with COMPLEX_UNIT_PX to
		// avoid scaling it a second time.
		float titleTextsize = context.getResources().getDimension(R.dimen.dialog_title_textsize);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextsize);
		
		title = context.getString(R.string.scene_time_dialog_titlename);
		titleTv.setText(title);		
        
		listView = (ListView)v.findViewById(R.id.listViewDialog);
		
		//使用ListView显示时间选项
		listTextArray = context.getResources().getStringArray(R.array.scene_time_dialog_content);
		      
		adapter = new SceneTimeDialogListAdapter();
		adapter.setClickListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
        
        dialog = new Dialog(context, R.style.dialogNoBackgroundTheme);
        Window dialogWindow = dialog.getWindow();            
    	// Only the height is forced to wrap its content; the width stays as the theme and window
    	// defaults give it.
    	WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    	lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    	dialogWindow.setAttributes(lp);  
        dialog.setCanceledOnTouchOutside(true);
        
        dialog.setContentView(v);   
    }
    
    /**
     * Needs titleTv, which exists only after the first showDialog; a title set before that would
     * also be replaced by the default when the dialog is built.
     */
    public void setTitle(String title)
    {
        this.title = title;
        titleTv.setText(title);
    }
    
    public void setTitle(int titleID)
    {
        setTitle(context.getString(titleID));
    }
    
    /**
     * Requires the dialog to have been built by showDialog first.
     */
    public void setCanceledOnTouchOutside(boolean cancel)
    {
        dialog.setCanceledOnTouchOutside(cancel);
    }
    
    /**
     * Takes effect at the next showDialog, which notifies the adapter; before the first show it is
     * replaced by the default array.
     */
    public void setListTextArray(int resourceId)
    {
        listTextArray = context.getResources().getStringArray(resourceId);
    }
    
    public void setListTextArray(String[] listTextArray)
    {
        this.listTextArray = listTextArray;
    }
        
    @Override
    public void onClick(View v)
    {
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if(listItemClickListener != null)
        {
            // Passes the adapter position unchanged; because getItemId returns the position, id
            // carries the same value.
            listItemClickListener.onItemSelectListener(this, position);
        }
        
    }
    
    public void setListItemClickListener(ListItemClickListener listItemClickListener)
    {
        this.listItemClickListener = listItemClickListener;
    }
    
    /**
     * dialog的 list item
     */
    class SceneTimeDialogItemHolder
    {
    	TextView tvItem;
    	LinearLayout layoutTimeEdit;
    	EditText etTime;
    	Button btnSubmit;
    }
    
    /**
     * Backs the list directly with the outer listTextArray, so its count and items follow whatever
     * array is current.
     */
    class SceneTimeDialogListAdapter extends BaseAdapter
    {
    	private View.OnClickListener clickListener;
    	
    	@Override
        public int getCount()
        {
            return listTextArray == null ? 0 : listTextArray.length;
        }

        @Override
        public String getItem(int position)
        {
            String data = "";
            // Out-of-range positions yield an empty string instead of throwing.
            if(position < 0 || position >= getCount())
            {
                return data;
            }
            
            data = listTextArray[position];
            return data;
        }

        @Override
        public long getItemId(int position)
        {
            return position;        
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Reuses a recycled row when one is offered and reads its holder from the tag; new
            // rows are inflated and tagged with a holder of their views.
            View view = convertView;
            SceneTimeDialogItemHolder holder = null;
            if(view == null)
            {
            	view = LayoutInflater.from(context).inflate(R.layout.scene_time_dialog_list_item_layout, null);            	
                holder = new SceneTimeDialogItemHolder();
                holder.tvItem = (TextView) view.findViewById(R.id.sceneTimeDialogItemTv);
                holder.layoutTimeEdit = (LinearLayout) view.findViewById(R.id.layoutTimeEdit);
                holder.etTime = (EditText) view.findViewById(R.id.editTextTime);
                holder.btnSubmit = (Button) view.findViewById(R.id.buttonSubmit);
                view.setTag(holder);
            }
            else
            {
                holder = (SceneTimeDialogItemHolder) view.getTag();
            }
            
            if(holder != null)
            {
            	// Every row is set to text-only mode with the time-entry controls hidden, because
            	// a recycled row keeps whatever visibility it was left in.
            	holder.layoutTimeEdit.setVisibility(View.GONE);
            	holder.tvItem.setVisibility(View.VISIBLE);
            	
            	String item = getItem(position);
            	holder.tvItem.setText(item);
            }            
            return view;
        }
        
        public void setClickListener(View.OnClickListener clickListener)
        {
            this.clickListener = clickListener;
        }
    }
}
