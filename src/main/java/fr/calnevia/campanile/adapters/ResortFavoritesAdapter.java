package fr.calnevia.campanile.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.utils.PersistedResorts;
import fr.calnevia.campanile.view.ResortFavoriteItemCell;

import java.util.ArrayList;

/**
 * Favourite hotels, one ResortFavoriteItemCell each; in edit mode the cells show their remove
 * button. It shows the caller's list itself.
 */
public class ResortFavoritesAdapter extends ListItemsAdapter<Resort> {

    private ResortFavoriteItemCell.ResortFavoriteItemListener mListener;
    private boolean mIsEditMode;

    public ResortFavoritesAdapter(Context context, ArrayList<Resort> resorts, ResortFavoriteItemCell.ResortFavoriteItemListener listener) {
        super(context, resorts);
        mListener = listener;
    }

    public void setIsEditMode(boolean isEditMode) {
        mIsEditMode = isEditMode;
    }

    /**
     * Drops the row once its removal animation is over. The hotel has already left the persisted
     * favourites; when the caller has also taken it out of the shared list, the row at this
     * position is another favourite, which stays.
     */
    public void remove(int position) {
        if (position < mItems.size()
                && !PersistedResorts.getCurrent(mContext).resortIsPresentInFavorites(mItems.get(position).code)) {
            mItems.remove(position);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResortFavoriteItemCell cell = (ResortFavoriteItemCell) convertView;
        if (cell == null) {
            cell = new ResortFavoriteItemCell(mContext);
        }
        cell.refresh(mItems.get(position), mIsEditMode);
        cell.setListener(mListener, position);
        return cell;
    }
}
