/*
 * Wraps an already inflated block item view and looks up its logo, name, description, red marker
 * and play button on first request, caching each for later calls.
 */
package com.ixbenia.miguring.layoutholder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.util.MiguRingUtils;

public class BlockItemHolder {
	
	private View mView;
	private ImageView blockLogoIV,blockRedIV;
	private TextView blockNameTV,blockDescTV;
	private ImageButton blockPlayIB;
	
	/**
	 * The view must not be null: a null one is only logged, and the first getter call then fails
	 * with a NullPointerException.
	 */
	public BlockItemHolder(View view){
		if(view == null)
			MiguRingUtils.print("Miguring Error : BlockItem View is null!");
		mView = view;
	}
	
	public ImageView getBlockLogoIV() {
		if(blockLogoIV == null)
			blockLogoIV = (ImageView) mView.findViewById(R.id.blockLogoIV);
		return blockLogoIV;
	}
	public TextView getBlockNameTV() {
		if(blockNameTV == null)
			blockNameTV = (TextView) mView.findViewById(R.id.blockNameTV);
		return blockNameTV;
	}
	public TextView getBlockDescTV() {
		if(blockDescTV == null)
			blockDescTV = (TextView) mView.findViewById(R.id.blockDescTV);
		return blockDescTV;
	}
	public ImageView getBlockRedIV() {
		if(blockRedIV == null)
			blockRedIV = (ImageView) mView.findViewById(R.id.blockRedIV);
		return blockRedIV;
	}
	public ImageButton getBlockPlayIB() {
		if(blockPlayIB == null)
			blockPlayIB = (ImageButton) mView.findViewById(R.id.blockPlayIB);
		return blockPlayIB;
	}
	/**
	 * Returns the wrapped view as given, without inflating anything.
	 */
	public View getView() {
		return mView;
	}
}
