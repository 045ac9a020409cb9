/*
 * Supplies a list of instruments to an Android list view. One OrListElement is built per
 * instrument from the instrument manager when the adapter is constructed, so instruments added
 * later do not appear. Rows recycle earlier item views where possible.
 */
package com.zaltabex.drum.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaltabex.cdmEngine.drumkit.InstrumentManager;
import com.zaltabex.cdmEngine.model.Instrument;
import com.zaltabex.dmlib.pickFile.OrItemView;
import com.zaltabex.dmlib.pickFile.OrListElement;

import java.util.ArrayList;
import java.util.List;

public class InstrumentsListAdapter extends BaseAdapter
{
	private Context context;
	private List<OrListElement> orListElements = new ArrayList<>();

	/**
	 * Each element carries the instrument's MIDI name, the fixed text "num=" and the instrument
	 * object itself.
	 */
	public InstrumentsListAdapter(Context context)
	{
		this.context = context;

		for (Instrument instrument : InstrumentManager.getInstance().getInstruments())
		{
			OrListElement orListElement = new OrListElement(instrument.getMidiName(),
					"num=", instrument);
			orListElements.add(orListElement);
		}
	}

	public int getCount()
	{
		return orListElements.size();
	}

	public Object getItem(int num)
	{
		return orListElements.get(num);
	}

	/**
	 * The id is just the row position.
	 */
	public long getItemId(int num)
	{
		return num;
	}

	/**
	 * A recycled view is assumed to be an OrItemView and is rebound to the element at this
	 * position rather than rebuilt.
	 */
	public View getView(int pos, View convertView, ViewGroup parent)
	{
		OrItemView btn;
		if (convertView == null)
		{
			btn = new OrItemView(context, orListElements.get(pos));
		}
		else
		{
			btn = (OrItemView) convertView;
			btn.setOrListElement(orListElements.get(pos));
		}
		return btn;
	}

	/**
	 * Returns the adapter's own list, so changes made to it affect what the adapter reports.
	 */
	public List<OrListElement> getOrListElements()
	{
		return orListElements;
	}
}
