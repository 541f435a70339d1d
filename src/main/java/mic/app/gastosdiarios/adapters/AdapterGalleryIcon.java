/*
 * Shows a flat list of icons in a RecyclerView, one image per ModelIcon. HolderIcon holds the
 * image view, so onBindViewHolder only sets the item's drawable on it.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.holders.HolderIcon;
import mic.app.gastosdiarios.models.ModelIcon;

public class AdapterGalleryIcon extends RecyclerView.Adapter<HolderIcon> {

	private final Context context;
	private final List<ModelIcon> items;

	public AdapterGalleryIcon(Context context, List<ModelIcon> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(HolderIcon holder, int position) {
		final ModelIcon item = items.get(position);
		// Binding only swaps the drawable, so reused holders need no other reset.
		holder.imageView.setImageResource(item.getResource());
	}

	@Override
	public HolderIcon onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with the parent but with attach set to false gives the row the parent's layout
		// params. RecyclerView attaches the row itself.
		View view = inflater.inflate(R.layout.row_image, parent, false);
		return new HolderIcon(view);
	}
}
