/*
 * Turns a list of series items into list rows, each showing the name with its label, a sound icon,
 * the repeat count and the runtime text. Counts and rows are read straight from the list given to
 * the constructor, and the context supplies both the inflater and the name label.
 */
package valreTo.Yoga;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class SerieAdaptor extends BaseAdapter {
    List<DataHelper.SerieItem> serieList = null;
    private LayoutInflater inflater = null;
    Context context;

    public SerieAdaptor(Context context, List<DataHelper.SerieItem> serieList) {
        this.serieList = serieList;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so a list view can show no rows before any data is given.
        return serieList==null ? 0 : serieList.size();
    }

    @Override
    public DataHelper.SerieItem getItem(int position) {
        return serieList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers cannot tell rows apart by id and must use the
        // position instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and the recycled convertView is not reused.
        View rowView = inflater.inflate(R.layout.item_serie, null);
        TextView nameTV = rowView.findViewById(R.id.tv_serielist_name);
        TextView durationTV = rowView.findViewById(R.id.tv_serielist_duration);
        TextView repeatTV = rowView.findViewById(R.id.tv_serielist_repeat);
        ImageView soundIV = rowView.findViewById(R.id.iv_serielist);

        DataHelper.SerieItem si = getItem(position);

        nameTV.setText(context.getString(R.string.SERIE_NAAM) + ": " + si.name);
        // Sound codes 0, 1 and 2 pick the three icons; any other value leaves the image from the
        // row layout.
        switch (si.sound) {
            case 0: //Mute
                soundIV.setImageResource(R.drawable.ic_notifications_off_black_24dp);
                break;
            case 1: //Ping
                soundIV.setImageResource(R.drawable.ic_notifications_none_black_24dp);
                break;
            case 2: //Mantra
                soundIV.setImageResource(R.drawable.ic_record_voice_over_black_24px);
                break;
        }
        // The stored repeat value is one less than the shown count, so a stored 2 shows "3".
        repeatTV.setText(String.valueOf(si.seriesCount + 1));
        durationTV.setText(si.runtime);
        return rowView;
    }
}
