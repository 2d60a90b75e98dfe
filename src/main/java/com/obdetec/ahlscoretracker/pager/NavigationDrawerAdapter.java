package com.obdetec.ahlscoretracker.pager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetec.ahlscoretracker.NavigationItem;
import com.obdetec.ahlscoretracker.R;

import java.util.Collections;
import java.util.List;

/**
 * Adapter for the navigation drawer
 *
 */
public class NavigationDrawerAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * The constructor replaces this with the caller's list, kept by reference.
	 */
	List<NavigationItem> 		items 		= Collections.emptyList();

	private LayoutInflater inflater;
	Context context;
	
	public NavigationDrawerAdapter(Context context, List<NavigationItem> items) {
		this.context 		= context;
		this.inflater 		= LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
	
	/**
	 * @param position - an integer which is the index of the item in the items list.
	 * @return an integer which represents whether this item is 1 - a divider (an ImageView) 
	 * or 0 - a navigation item (a drawer item).
	 */
	@Override
	public int getItemViewType(int position) {
		// buildNavigationItems marks only the separator entry, so separators get type 1.
		return (items.get(position).isSeparator()) ? 1 : 0;
	}


	/**
	 * Create a new ViewHolder for this adapter.  The view will be either for a section divider
	 * or a navigation item depending on the given data.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		
		RecyclerView.ViewHolder holder = null;

		switch(viewType) {
		case 1:
			View separator = inflater.inflate(R.layout.separator, viewGroup, false);
			holder = new SeparatorViewHolder(separator);
			break;
		default:
			View itemView = inflater.inflate(R.layout.navigationdraweritem, viewGroup, false);
			holder = new ItemViewHolder(itemView);
		}
		
		return holder;
	}


	/**
	 * Bind the data from the navigation item at position i to the holder
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
		NavigationItem item = items.get(i);
		
		// Must use the same test as the view-type method so the cast matches the holder built for
		// this position.
		switch (item.isSeparator() ? 1 : 0) {
		case 1:
			((SeparatorViewHolder) holder).iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.line_divider));
			break;
		default:
			ItemViewHolder viewHolder = (ItemViewHolder) holder;
			viewHolder.labelText.setText(item.getTitle());
			// getId() holds the drawable resource id copied from the icons array.
			viewHolder.iconView.setImageResource(item.getId());
			break;
		}
	}
	
	/**
	 * ViewHolder used to hold a navigation item in this adapter.
	 */
	class ItemViewHolder extends RecyclerView.ViewHolder {

		TextView labelText;
		ImageView iconView;

		public ItemViewHolder(View itemView) {
			super(itemView);
			this.labelText 		= (TextView) itemView.findViewById(R.id.listText);
			this.iconView 	= (ImageView) itemView.findViewById(R.id.listIcon);
		}
	}

	/**
	 * ViewHolder used to hold a separator item in this adapter.
	 */
	class SeparatorViewHolder extends RecyclerView.ViewHolder {

	    ImageView iconView;
	    
	    public SeparatorViewHolder(View view) {
	    	super(view);
	    	this.iconView = (ImageView) view.findViewById(R.id.simpleseparator);
	    }
	}
}
