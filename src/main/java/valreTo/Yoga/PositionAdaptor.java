/*
 * List adapter for the twelve steps of one serie: each row shows the step's picture and caption
 * and a spinner bound to that step's hold time. A spinner choice is written straight to the
 * database through the adapter's own DataHelper, so there is no separate save. The owner must call
 * doClose to release that connection.
 */
package valreTo.Yoga;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

public class PositionAdaptor extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater=null;
	/**
	 * The serie whose hold rows are read and written; it stays fixed for the adapter's lifetime.
	 */
	private Long serieId;
	private String[] zgCaptions;
	private DataHelper dh;

	public PositionAdaptor(Context context, Long serieId){
		this.context=context;
		this.serieId = serieId;
		zgCaptions = context.getResources().getStringArray(R.array.captions);
		// This helper keeps its own connection open until doClose, which the editor calls at destroy.
		dh=new DataHelper(context, false);

		inflater = (LayoutInflater) context.
				 getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		// Fixed at twelve because every serie is created with steps 0 to 11.
		return 12;
	}

	@Override
	public Object getItem(int position) {
		// No item objects or ids are exposed; rows are built directly from the step position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so the listener set below always belongs to this
		// step.
		View rowView=inflater.inflate(R.layout.item_position, null);
        // A final copy of position lets the anonymous listener capture it.
        final int stepNr = position;

		//instances
		TextView title = rowView.findViewById(R.id.tv_itempos_name);
		Spinner sp = rowView.findViewById(R.id.sp_itempos_sec);
		ImageView iv = rowView.findViewById(R.id.iv_itempos_icon);

		//values
		int secs = dh.getHoudingSecs(serieId, position);

		// spinner position equals the number of seconds
		sp.setSelection(secs);

		// The chosen spinner index is stored as the step's seconds.
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> spinnerParent,
					View view, int selected, long id) {
				//do data update
				dh.SetHoudingTiming(serieId, stepNr, selected);
			}
			@Override
			public void onNothingSelected(AdapterView<?> spinnerParent) {

			}
		});

		// Steps 0 to 7 use pictures 1 to 8, and steps 8 to 11 reuse 4, 3, 2 and 1, so the sequence
		// mirrors back to its start.
		switch (position) {
		case 0:
			iv.setImageResource(R.drawable.zon1_small);
			break;
		case 1:
			iv.setImageResource(R.drawable.zon2_small);
			break;
		case 2:
			iv.setImageResource(R.drawable.zon3_small);
			break;
		case 3:
			iv.setImageResource(R.drawable.zon4_small);
			break;
		case 4:
			iv.setImageResource(R.drawable.zon5_small);
			break;
		case 5:
			iv.setImageResource(R.drawable.zon6_small);
			break;
		case 6:
			iv.setImageResource(R.drawable.zon7_small);
			break;
		case 7:
			iv.setImageResource(R.drawable.zon8_small);
			break;
		case 8:
			iv.setImageResource(R.drawable.zon4_small);
			break;
		case 9:
			iv.setImageResource(R.drawable.zon3_small);
			break;
		case 10:
			iv.setImageResource(R.drawable.zon2_small);
			break;
		case 11:
			iv.setImageResource(R.drawable.zon1_small);
			break;
		default:
			iv.setImageResource(R.drawable.zon1_small);
			break;
		}


		// The captions array needs at least twelve entries, one per step.
		title.setText(zgCaptions[position]);


		return rowView;
	}

	/**
	 * After this call the adapter must not build or update rows.
	 */
	public void doClose() {
		dh.doClose();
	}

}
