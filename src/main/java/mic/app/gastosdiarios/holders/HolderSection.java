/*
 * RecyclerView holder for a header row: it finds the header TextView once, so binding only has to
 * set its text.
 */
package mic.app.gastosdiarios.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import mic.app.gastosdiarios.R;

public class HolderSection extends RecyclerView.ViewHolder {
    public TextView textHeader;


    public HolderSection(View itemView) {
        super(itemView);

        textHeader = (TextView) itemView.findViewById(R.id.textHeader);
    }

}
