/*
 * Wraps AdapterGalleryIcon to show the icons of several sections in one grid, with a full-width
 * title row before each section. setSections numbers every section and merges all of their icons
 * into one flat list for the inner adapter. Adapter positions then count both headers and icons,
 * and getPositionInSection turns a grid position back into an index in that flat list. Headers are
 * handled here, and every other call is passed to the inner adapter with the view type moved up by
 * one. For example, sections of 3 and 2 icons give a header at 0, icons at 1 to 3, a header at 4
 * and icons at 5 to 6.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.holders.HolderSection;
import mic.app.gastosdiarios.models.ModelIcon;
import mic.app.gastosdiarios.models.Section;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterGallerySectioned extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final Context context;
	private static final int HEADER_SECTION = 0;
	private RecyclerView.Adapter baseAdapter;
	private SparseArray<Section> sections = new SparseArray<>();
	private List<ModelIcon> listItems = new ArrayList<>();

	/**
	 * The recycler view must already have a GridLayoutManager, since it is cast to one here. The
	 * span lookup makes each header fill a whole row and each icon take one cell.
	 */
	public AdapterGallerySectioned(Context context, List<Section> sections, final RecyclerView recyclerView) {
		this.context = context;
		setSections(sections);
		final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return (AdapterGallerySectioned.this
						.isSectionHeaderPosition(position))
						? layoutManager.getSpanCount()
						: 1;
			}
		});
	}

	/**
	 * Headers return -1. For an icon, each header at or before the position moves the index back
	 * by one. With headers at 0 and 4, position 5 passes both, so 5 - 2 gives flat index 3.
	 */
	private int getPositionInSection(int position) {
		int offset = 0; // offset due to section headers
		if (isSectionHeaderPosition(position)) {
			offset = -1;
		} else {
			for (int i = 0; i < sections.size(); i++) {
				if (sections.valueAt(i).sectionedPosition > position) {
					break;
				}
				--offset;
			}
			offset = position + offset;
		}
		return offset;
	}

	private boolean isSectionHeaderPosition(int position) {
		return sections.get(position) != null;
	}

	/**
	 * sectionedPosition is the number of icons before the section plus the number of headers
	 * before it (i). It is used as the SparseArray key, so a header is found by a direct key
	 * lookup. listItems is appended to, not cleared, and is then handed to a new inner adapter.
	 */
	private void setSections(List<Section> sections) {
		this.sections.clear();
		int offset = 0; // offset for position due to sections headers
		for (int i = 0; i < sections.size(); i++) {
			sections.get(i).firstPosition = offset;
			sections.get(i).lastPosition = sections.get(i).list.size();
			sections.get(i).sectionedPosition = sections.get(i).firstPosition + i;
			this.sections.append(sections.get(i).sectionedPosition, sections.get(i));
			offset += sections.get(i).list.size();
			listItems.addAll(sections.get(i).list);
		}
		baseAdapter = new AdapterGalleryIcon(context,listItems);
		notifyDataSetChanged();
	}

	/**
	 * Header positions map to -1 and get a placeholder ModelIcon named "header", so callers always
	 * receive a non-null object.
	 */
	public ModelIcon getItem(int position) {
		ModelIcon modelIcon = null;
		int sectPosition = getPositionInSection(position);
		if (sectPosition >= 0 && sectPosition <= listItems.size()) {
			modelIcon = listItems.get(sectPosition);
		} else {
			modelIcon = new ModelIcon("header",R.drawable.cat_zzz);
		}
		return modelIcon;
	}

	@Override
	public int getItemCount() {
		// The total is the number of icons plus one header per section.
		return (baseAdapter.getItemCount() + sections.size());
	}

	@Override
	public long getItemId(int position) {
		// Headers use ids counted down from Integer.MAX_VALUE by their section index. Icons use
		// whatever id the inner adapter gives for their flat index.
		return isSectionHeaderPosition(position)
				? Integer.MAX_VALUE - sections.indexOfKey(position)
				: baseAdapter.getItemId(getPositionInSection(position));
	}

	@Override
	public int getItemViewType(int position) {
		// View type 0 is kept for headers, so the inner types are moved up by one here and moved
		// back down in onCreateViewHolder.
		return isSectionHeaderPosition(position)
				? HEADER_SECTION
				: baseAdapter.getItemViewType(getPositionInSection(position)) + 1;
	}

	public List<ModelIcon> getListItems() {
		return listItems;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		if (isSectionHeaderPosition(position)) {
			HolderSection sectionViewHolder = (HolderSection) holder;
			// Header colours and background come from the current theme on every bind.
			Theme theme = new Theme(context,sectionViewHolder.itemView);
			sectionViewHolder.textHeader.setText(sections.get(position).title);
			sectionViewHolder.textHeader.setTextColor(theme.getHeaderTextColor());
			sectionViewHolder.textHeader.setBackgroundResource(theme.getHeaderBackgroundResource());
		} else {
			baseAdapter.onBindViewHolder(holder, getPositionInSection(position));
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		RecyclerView.ViewHolder recyclerViewHolder;
		if (viewType == HEADER_SECTION) {
			View layout = LayoutInflater.from(context).inflate(R.layout.header_section, parent, false);
			recyclerViewHolder = new HolderSection(layout);
		} else {
			recyclerViewHolder = baseAdapter.onCreateViewHolder(parent, viewType - 1);
		}
		return recyclerViewHolder;
	}
}
