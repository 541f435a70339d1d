/*
 * Shows backup files as rows with an icon for where they are stored, a type label and a date. The
 * storage location is given once for the whole adapter by the origin code: 0 is the device, 1 is
 * Drive and 2 is Dropbox. Items come from the ArrayAdapter list, and getView fills a new or reused
 * row for each one.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterFileBackup extends ArrayAdapter<ModelFileBackup> {
	
	private static final int BACKUP_ON_DRIVE = 1;
    private static final int BACKUP_ON_DROPBOX = 2;
    private static final int BACKUP_ON_DEVICE = 0;
    private static final int LAYOUT_RESOURCE = R.layout.row_file;
	private final Context context;
	/**
	 * Any code other than 0, 1 or 2 matches no case, and the row keeps whatever image it already
	 * had.
	 */
	private int origin;

	public AdapterFileBackup(Context context, List<ModelFileBackup> items, int origin) {
		super(context, LAYOUT_RESOURCE, items);
		this.context = context;
		this.origin = origin;
	}

	@Override
	@NonNull
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {

		// Inflate the layout
        if (convertView == null) {
			final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = (View) layoutInflater.inflate(LAYOUT_RESOURCE, null);
		}
        
        // Set theme
        Theme theme = new Theme(context,convertView);
        theme.setRowRelativeLayout(R.id.layoutRow);
		
		// Initialize variables
		ImageView imageBackup = (ImageView) convertView.findViewById(R.id.imageBackup);
		TextView textBackup = (TextView) convertView.findViewById(R.id.textBackup);
        TextView textDate = (TextView) convertView.findViewById(R.id.textDate);
		
		// Icon origin
		switch (origin) {
			case BACKUP_ON_DROPBOX:
				imageBackup.setImageResource(R.drawable.database_dropbox);
				break;
			case BACKUP_ON_DRIVE:
				imageBackup.setImageResource(R.drawable.database_drive);
				break;
			case BACKUP_ON_DEVICE:
				imageBackup.setImageResource(R.drawable.database_device);
				break;
		}

		// Both colours are set on every bind because reused rows have been through a theme pass
		// before.
		textBackup.setTextColor(theme.getRowTextColor());
		textDate.setTextColor(theme.getRowTextColor());
		
		// Set data
		ModelFileBackup item = getItem(position);
		if (item != null) {
			String fileTime = item.getFileTime();
			// The date is shown alone when there is no time. Otherwise the time goes on a second
			// line, e.g. "12/03" and "10:15" become "12/03\n10:15". getFileTime must not return
			// null, since isEmpty is called on it.
			if (fileTime.isEmpty()) {
				textDate.setText(item.getFileDate());
			} else {
				textDate.setText(item.getFileDate()+"\n"+fileTime);
			}
			textBackup.setText(item.getType());
		}
		
		return convertView;		
	}
}
