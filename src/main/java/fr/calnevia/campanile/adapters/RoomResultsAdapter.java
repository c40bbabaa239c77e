package fr.calnevia.campanile.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import fr.calnevia.campanile.model.AvailableRoom;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.view.RoomResultItemCell;

import java.util.ArrayList;

/**
 * Room offers of one hotel, one RoomResultItemCell each (its book button opens BookActivity with
 * the room, the hotel and the search scenario). Each room is shown with the hotel's rate of the
 * same code.
 */
public class RoomResultsAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<AvailableRoom> mRooms;
    private Resort mResort;
    private String mScenarioId;
    private String mPromoUrl;

    public RoomResultsAdapter(Context context, ArrayList<AvailableRoom> rooms, Resort resort, String scenarioId) {
        mContext = context;
        mRooms = rooms;
        mResort = resort;
        mScenarioId = scenarioId;
        // A promo rate has its banner image; cells show it in place of a special-offer description.
        mPromoUrl = resort.isPromo() ? resort.getPromoImgUrl(context) : null;
    }

    @Override
    public int getCount() {
        return mRooms.size();
    }

    @Override
    public Object getItem(int position) {
        return mRooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoomResultItemCell cell = (RoomResultItemCell) convertView;
        if (cell == null) {
            cell = new RoomResultItemCell(mContext, mPromoUrl);
        }
        AvailableRoom room = mRooms.get(position);
        cell.refresh(room, mResort.getRateForCode(room.rateCode), mResort, mScenarioId);
        return cell;
    }
}
