/*
 * Shows a list preference's choices as a popup menu anchored to the preference's own row instead
 * of a dialog. onCreateView keeps the row view as the anchor, and showDialog fills the menu and
 * writes the chosen value.
 */
package com.obdetec.ahlscoretracker;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.support.v7.widget.PopupMenu;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class MenuPreference extends ListPreference 
{

	public MenuPreference(Context context, AttributeSet attrs)
	{
	    super(context, attrs);
	}

	public MenuPreference(Context context)
	{
	    super(context);
	}

	private View _menuView;

	@Override
	protected View onCreateView(ViewGroup parent) 
	{
	     _menuView = super.onCreateView(parent);
	     return _menuView;
	}

	@Override
	protected void showDialog(Bundle state) 
	{
        final PopupMenu popupMenu = new PopupMenu(getContext(), _menuView);
	    Menu menu = popupMenu.getMenu();

	    for (int i = 0; i < getEntries().length; i++) 
	    {
	       // The item id is the entry's index, so tapping the third entry stores
	       // getEntryValues()[2]. Entries and values must line up by position.
	       menu.add(1, i, 0, getEntries()[i]);
	    }

	    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() 
	    {
	       public boolean onMenuItemClick(MenuItem item) 
	       {
	          popupMenu.dismiss();
	          String newValue = getEntryValues()[item.getItemId()].toString();
	          // The value is stored only if the change listener accepts it.
	          if (callChangeListener(newValue)) 
	          {
	             setValue(newValue);
	          }
	          return true;
	       }
	    });

	    popupMenu.show();
	}
}
