/*
 * Minimal RecyclerView holder that finds one ImageView by id and keeps it in a final field for the
 * adapter to set.
 */
package mic.app.gastosdiarios.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import mic.app.gastosdiarios.R;

public class HolderIcon extends RecyclerView.ViewHolder {
    public final ImageView imageView;

    public HolderIcon(View itemView) {
        super(itemView);

        imageView = (ImageView) itemView.findViewById(R.id.imageView);
    }

}
