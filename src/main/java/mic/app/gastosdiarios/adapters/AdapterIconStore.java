/*
 * Lists icon packs that can be bought, each as a card with a title, a preview image, a purchased
 * mark and a buy button. The list is given in the constructor, but context and activity stay null
 * until setElements is called. onBindViewHolder passes them to Theme and to the buy call, so
 * setElements must be called before the first bind. Pressing buy hands the pack and the activity
 * to ActivityIconStore.buyIconPack.
 */
package mic.app.gastosdiarios.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityIconStore;
import mic.app.gastosdiarios.models.ModelIconStore;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterIconStore extends RecyclerView.Adapter<AdapterIconStore.ViewHolder> {

	private Context context;
	private Activity activity;
	private List<ModelIconStore> list = new ArrayList<>();

	public AdapterIconStore(List<ModelIconStore> list) {
		this.list = list;
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		final ModelIconStore m = list.get(position);

		// Set theme
		Theme theme = new Theme(context,holder.itemView);
		holder.textTitle.setTextColor(theme.getCardviewTitleColor());
		
		// A bought pack shows the check mark and a disabled button. INVISIBLE rather than GONE
		// keeps the card layout the same size in both states.
		if (m.isPurchased()) {
			// Already purchased
			holder.imageCheck.setVisibility(View.VISIBLE);
			holder.buttonBuy.setEnabled(false);
		} else {                        
			// Not purchased yet
			holder.imageCheck.setVisibility(View.INVISIBLE);
			holder.buttonBuy.setEnabled(true);
		}
		
		// Set data
		holder.textTitle.setText(m.getTitle());
		holder.imagePack.setImageResource(m.getImage());
		
		// The listener is set again on every bind so a reused holder buys the pack now bound to
		// it, not the one from before.
		holder.buttonBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityIconStore.buyIconPack(m,activity);
			}
		});
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_icon_store, parent, false);

		return new ViewHolder(v);
	}

	public void setElements(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	/**
	 * Looks up the card's views once per inflated row so binds avoid repeated findViewById calls.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		public TextView textTitle;
        public TextView textSubTitle;
		public ImageView imageCheck;
		public ImageView imagePack;
		public Button buttonBuy;

		public ViewHolder(View itemView) {
			super(itemView);
			textTitle = (TextView) itemView.findViewById(R.id.textTitle);
            textSubTitle = (TextView) itemView.findViewById(R.id.textSubTitle);
			imageCheck = (ImageView) itemView.findViewById(R.id.imageCheck);
			imagePack = (ImageView) itemView.findViewById(R.id.imagePack);
			buttonBuy = (Button) itemView.findViewById(R.id.buttonBuy);
		}
	}
}
