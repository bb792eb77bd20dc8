/*
 * Serves every list screen from one adapter over ListRow items, choosing layout and fill by the
 * item's class. Three view types keep recycled views within one kind of row; titles use row_title,
 * all others row_item. Action rows carry their own click listener bound to the number given at
 * construction, while other rows fill hidden rawExtra and rawNumber texts for the screen's item
 * listener.
 */
package com.garletra.reverselookup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garletra.reverselookup.R;
import com.garletra.reverselookup.model.CallItem;
import com.garletra.reverselookup.model.ContactItem;
import com.garletra.reverselookup.model.DetailedItem;
import com.garletra.reverselookup.model.IconTextItem;
import com.garletra.reverselookup.model.InfoItem;
import com.garletra.reverselookup.model.ListRow;
import com.garletra.reverselookup.model.TitleItem;
import com.garletra.reverselookup.util.PhoneUtils;

import java.util.ArrayList;

/**
 * The adapter of every list screen. Headers and help entries are not tappable; an action row
 * opens its own target for the number the adapter was handed; the other rows are left to the
 * screen's item listener, with R.id.row1, R.id.rawExtra and R.id.rawNumber to read.
 */
public class CallLogAdapter extends ArrayAdapter<ListRow> {
    /**
     * View type codes; getViewTypeCount must return their count, and every code must be below it,
     * or ListView's recycler fails.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ROW = 1;
    private static final int TYPE_ACTION = 2;

    private final String phoneNumber;

    public CallLogAdapter(Context context, ArrayList<ListRow> rows, String phoneNumber) {
        super(context, 0, rows);
        this.phoneNumber = phoneNumber;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        ListRow row = getItem(position);
        // Titles map to TYPE_TITLE, IconTextItem to TYPE_ACTION, and every other class, InfoItem
        // and CallItem included, to TYPE_ROW.
        return row instanceof TitleItem ? TYPE_TITLE : row instanceof IconTextItem ? TYPE_ACTION : TYPE_ROW;
    }

    @Override
    public boolean isEnabled(int position) {
        ListRow row = getItem(position);
        return !(row instanceof TitleItem || row instanceof InfoItem);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ListRow row = getItem(position);
        int type = getItemViewType(position);
        // Because view types split titles from the rest, a recycled view always has the layout
        // this row needs.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(
                    type == TYPE_TITLE ? R.layout.row_title : R.layout.row_item, parent, false);
        }
        TextView row1 = (TextView) view.findViewById(R.id.row1);
        if (type == TYPE_TITLE) {
            row1.setText(((TitleItem) row).getTitle());
            return view;
        }
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        // Defaults for every bind, since a recycled row_item keeps its old icon and texts; an
        // action row's click listener never reaches a TYPE_ROW view, as the two types share no
        // recycled views.
        String second = null;
        String extra = "";
        String number = "";
        icon.setVisibility(View.GONE);
        // Branches are tried in this order; a row matching more than one class takes the first.
        if (row instanceof DetailedItem) {
            DetailedItem item = (DetailedItem) row;
            row1.setText(item.getName());
            second = join(item.getDisplayText(), item.getDisplayNote());
            extra = item.getDisplayText();
        } else if (row instanceof ContactItem) {
            ContactItem item = (ContactItem) row;
            row1.setText(item.getName());
            second = join(item.getLocation(), item.getNote());
            extra = item.getLocation() == null ? "" : item.getLocation();
        } else if (row instanceof InfoItem) {
            row1.setText(((InfoItem) row).getTitle());
            second = ((InfoItem) row).getText();
        } else if (row instanceof CallItem) {
            CallItem item = (CallItem) row;
            number = item.getNumber();
            // A call whose name isNull reports as empty shows its formatted number; rawNumber
            // still gets the number as stored.
            row1.setText(PhoneUtils.isNull(item.getName())
                    ? PhoneUtils.formatPhoneNumber(number) : item.getName());
            second = item.getDetails();
            icon.setImageResource(item.getImage());
            icon.setVisibility(View.VISIBLE);
        } else if (row instanceof IconTextItem) {
            final IconTextItem item = (IconTextItem) row;
            row1.setText(item.getText());
            icon.setImageDrawable(item.getIcon());
            icon.setVisibility(View.VISIBLE);
            // A listener on the row itself takes the click from the list's item listener, so
            // action rows act alone; it is set anew on each bind because the captured item
            // changes.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Id 0 opens the extended lookup; any other id is passed on as the search
                    // engine's id.
                    if (item.getId() == 0) {
                        PhoneUtils.openExtendedLookup(getContext(), phoneNumber);
                    } else {
                        PhoneUtils.openSearchEngine(getContext(), item.getId(), phoneNumber);
                    }
                }
            });
        }
        TextView row2 = (TextView) view.findViewById(R.id.row2);
        row2.setText(second);
        row2.setVisibility(PhoneUtils.isNull(second) ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.rawExtra)).setText(extra);
        ((TextView) view.findViewById(R.id.rawNumber)).setText(number);
        return view;
    }

    /**
     * Example: join of Dallas and Home gives the two on separate lines; when either part is empty
     * by isNull the other is returned alone, even if it is empty too.
     */
    private static String join(String first, String second) {
        if (PhoneUtils.isNull(first)) {
            return second;
        }
        return PhoneUtils.isNull(second) ? first : first + "\n" + second;
    }
}
