/*
 * Serves as the navigation drawer's content. setDrawerItems inflates one drawer_item row per
 * DrawerItem and wires in its icon, title and click listener. It then appends a Space with weight
 * 1, which takes the leftover room and pushes the app-version label to the end. Row views are kept
 * in drawerItemViews in the same order as the input list, and getDrawerItemImageView indexes into
 * that list. Each setDrawerItems call rebuilds every child from scratch.
 */
package com.wellelio.mittkorkort;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.wellelio.mittkorkort.views.ImageViewWithNotification;

import app.util.DensityUtils;

import java.util.ArrayList;

public class CustomDrawerLayout extends LinearLayout {

	/**
	 * Plain holder read directly by setDrawerItems; the listener becomes the click handler of the
	 * whole inflated row.
	 */
	public static class DrawerItem  {
		private Drawable icon;
		private String title;
		private OnClickListener clickListener;
		
		public DrawerItem(Drawable icon, String title, OnClickListener clickListener) {
			this.icon = icon;
			this.title = title;
			this.clickListener = clickListener;
		}
	}
	
	
	/**
	 * Index i holds the row built from item i of the last list passed to setDrawerItems, which
	 * getDrawerItemImageView relies on.
	 */
	private ArrayList<View> drawerItemViews;
	
	public CustomDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDrawer();
	}

	private void initDrawer() {
		drawerItemViews = new ArrayList<View>();
		// Prevent from clicking on views behind this drawer
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
	}

	public void setDrawerItems(ArrayList<DrawerItem> drawerItemsList) {
		// Both the list and the children are cleared, so a second call replaces the rows instead
		// of appending duplicates.
		drawerItemViews.clear();
		removeAllViews();

		for (int i = 0; i < drawerItemsList.size(); i++) {
			DrawerItem item = drawerItemsList.get(i);

			// Inflated with no parent, so the row's root layout attributes from XML are dropped
			// and addView later supplies default LinearLayout params.
			View itemView = LayoutInflater.from(getContext()).inflate(R.layout.drawer_item, null, false);
			drawerItemViews.add(itemView);

			ImageView imageViewIcon = itemView.findViewById(R.id.imageViewDrawerItem);
			imageViewIcon.setImageDrawable(item.icon);

			TextView textViewTitle = itemView.findViewById(R.id.textViewDrawerItem);
			textViewTitle.setText(item.title);

			itemView.setOnClickListener(item.clickListener);

		}
		
		for (int i = 0; i < drawerItemViews.size(); i++) {
			addView(drawerItemViews.get(i));
		}
		
		Space space = new Space(getContext());
		// Height 0 with weight 1 lets the Space absorb all remaining room after the rows.
		LinearLayout.LayoutParams spaceLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1);
		addView(space, spaceLayoutParams);
		
		String version = DensityUtils.getAppVersion(getContext());
		TextView versionText = new TextView(getContext());
		LinearLayout.LayoutParams versionLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		versionLayoutParams.leftMargin = (int) DensityUtils.dpToPx(getContext(), 16);
		versionLayoutParams.bottomMargin = (int) DensityUtils.dpToPx(getContext(), 16);
		versionText.setText(version);
		versionText.setTextColor(0x88ffffff);
		// Size is in sp, the TextView default unit.
		versionText.setTextSize(12);
		addView(versionText, versionLayoutParams);
		
	}
	
	public ImageViewWithNotification getDrawerItemImageView(int index) {
		// Throws IndexOutOfBoundsException for an index outside the last item list. The cast
		// requires the row's icon view to be an ImageViewWithNotification.
		return (ImageViewWithNotification) drawerItemViews.get(index).findViewById(R.id.imageViewDrawerItem);
	}
	
}
