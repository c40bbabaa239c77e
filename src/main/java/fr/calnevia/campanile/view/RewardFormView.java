/*
 * A collapsible form that takes a card login or a promo code for one card type, read from an XML
 * attribute, and passes login and logout to the hosting SelectRewardsActivity. The constructor
 * only resolves the card type. init must run next: it inflates the shared shell and the layout for
 * that type, wires the buttons, and sets the starting state from the current SearchCriteria
 * reservation. setAuthenticated swaps the entry fields for a summary, and setLogout returns to
 * entry through setEnabledForm and initState. The flags mAuthenticate, mLoading and mExpaded, plus
 * the expandable panel's callbacks, decide which arrow icon shows and whether the fields are
 * reset.
 */
package fr.calnevia.campanile.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.SelectRewardsActivity;
import fr.calnevia.campanile.analytics.AnalyticsManager;
import fr.calnevia.campanile.listeners.OnFormExpandListener;
import fr.calnevia.campanile.model.ReservationData;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.utils.ALog;
import fr.calnevia.campanile.utils.Metrics;

/**
 * Use the {@link RewardFormView#init(Context, OnFormExpandListener)} method to instantiate this View before using it
 */
public class RewardFormView extends RelativeLayout {

    /**
     * After init this holds what inflate returns with attachToRoot true, which is this view
     * itself, so lookups through it search this view's own children.
     */
    public RewardFormView mRootLayout;

    private ImageView mImageArrow;

    /**
     * mPass is assigned only for PassForYou and HelhoPro and stays null for CorporateId and Promo,
     * which initState guards against.
     */
    public EditText mLogin, mPass;
    public Button mConnect, mLogout;
    public RelativeLayout mContentView;
    public RelativeLayout mHandleView;
    public LinearLayout mLoginView;
    public LinearLayout mAuthentView;

    private Context mContext;
    /**
     * Set once in the constructor and read by every branch that picks layouts, validation rules,
     * summary labels and analytics actions.
     */
    private ReservationData.CardType mCardType;
    /**
     * Only ever set to false in this class; setEnabledForm reads it before resetting the form.
     */
    private Boolean mLoading = false;
    /**
     * Updated only by the FormOnExpandListener callbacks, so it follows the panel's real state;
     * collapseForm reads it to avoid opening a closed panel.
     */
    private Boolean mExpaded = false;
    /**
     * True from setAuthenticated until setLogout; while true, setEnabledForm changes neither the
     * arrow nor the fields.
     */
    private Boolean mAuthenticate = false;

    private OnFormExpandListener mOnFormExpandListener;

    public RewardFormView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Reads index 0 of the FormCell styleable and defaults to 0, so a missing attribute gives
        // PassForYou; 1, 2 and 3 map to HelhoPro, CorporateId and Promo.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormCell, 0, defStyle);
        int cardType = a.getInt(0, 0);
        switch (cardType) {
            case 0:
                mCardType = ReservationData.CardType.PassForYou;
                break;
            case 1:
                mCardType = ReservationData.CardType.HelhoPro;
                break;
            case 2:
                mCardType = ReservationData.CardType.CorporateId;
                break;
            case 3:
                mCardType = ReservationData.CardType.Promo;
                break;
        }
        // A TypedArray must be recycled after use so the framework can reuse it.
        a.recycle();
    }

    public void setOnFormExpandListener(OnFormExpandListener mOnFormExpandListener) {
        this.mOnFormExpandListener = mOnFormExpandListener;
    }

    /**
     * Both short constructors chain to the three-argument one, so every creation path resolves the
     * card type there.
     */
    public RewardFormView(Context context) {
        this(context, null);
    }

    public RewardFormView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Returns true when the fields this card type needs hold text; otherwise shows an error dialog
     * aimed at the first empty field and returns false. Two-field types check mLogin and then
     * mPass, and one-field types check only mLogin. For example, PassForYou with a filled login
     * and an empty card number shows the dialog focused on mPass. Only the exact empty string
     * fails, so whitespace-only input passes.
     */
    private boolean checkDataCorrect() {
        if (mCardType == ReservationData.CardType.PassForYou) {
            if ("".equals(mLogin.getText().toString())) {
                showDialog(mContext.getString(R.string.missing_few_information), mContext.getString(R.string.forgot_last_name_and_card_number), mLogin);
            } else if ("".equals(mPass.getText().toString())) {
                showDialog(mContext.getString(R.string.missing_few_information), mContext.getString(R.string.forgot_last_name_and_card_number), mPass);
            } else
                return true;
        } else if (mCardType == ReservationData.CardType.HelhoPro) {
            if ("".equals(mLogin.getText().toString())) {
                showDialog(mContext.getString(R.string.missing_few_information), mContext.getString(R.string.forgot_last_name_and_card_number), mLogin);
            } else if ("".equals(mPass.getText().toString())) {
                showDialog(mContext.getString(R.string.missing_few_information), mContext.getString(R.string.forgot_last_name_and_card_number), mPass);
            } else
                return true;
        } else if (mCardType == ReservationData.CardType.CorporateId) {
            if ("".equals(mLogin.getText().toString())) {
                showDialog(mContext.getString(R.string.missing_one_information), mContext.getString(R.string.forgot_your_id), mLogin);
            } else
                return true;
        } else if (mCardType == ReservationData.CardType.Promo) {
            if ("".equals(mLogin.getText().toString())) {
                showDialog(mContext.getString(R.string.missing_one_information), mContext.getString(R.string.forgot_your_id), mLogin);
            } else
                return true;
        }
        // Reached after any dialog is shown, and also when mCardType matches none of the four
        // branches.
        return false;
    }

    /**
     * Builds a title-less error dialog from its layout. The OK button closes it and moves focus to
     * the offending field so the user can type straight away.
     */
    private void showDialog(String title, String subtitle, final View focusView) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_booking_form_error);
        TextView dialogTitleTv = (TextView) dialog.findViewById(R.id.dbfe_title_tv);
        dialogTitleTv.setText(title);
        TextView dialogSubTitleTv = (TextView) dialog.findViewById(R.id.dbfe_subtitle_tv);

        dialogSubTitleTv.setText(subtitle);

        Button dialogCloseBtn = (Button) dialog.findViewById(R.id.dbfe_ok_btn);
        dialogCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                focusView.requestFocus();
            }
        });
        dialog.show();
    }

    /**
     * Moves the form to its signed-in state: hides the entry fields, shows the summary, sets the
     * panel's expanded height and fills the summary label that belongs to the card type. init
     * calls togglePanel after this when restoring a stored reservation.
     */
    public void setAuthenticated(final ReservationData data) {
        ExpandablePanel expPanel = (ExpandablePanel) mRootLayout.findViewById(R.id.if_expandable_panel);
        mLoading = false;
        mAuthenticate = true;
        mHandleView.setVisibility(VISIBLE);
        mContentView.setVisibility(VISIBLE);
        mLoginView.setVisibility(GONE);
        // Content children changed visibility just above, so the content area is re-measured and
        // redrawn.
        mContentView.requestLayout();
        mContentView.invalidate();
        mAuthentView.setVisibility(VISIBLE);
        // 110 dp is converted to pixels by Metrics.dpToPx, so the open height stays the same
        // physical size across screen densities.
        expPanel.setExpandedHeight(Metrics.dpToPx(110));
        if (mCardType == ReservationData.CardType.PassForYou) {
            TextView nameAuthent = (TextView) mAuthentView.findViewById(R.id.tv_passforyou_login_name);
            // Shows the last name, a space, then the first name.
            nameAuthent.setText(String.format("%s %s", data.lastName, data.firstName));
        } else if (mCardType == ReservationData.CardType.HelhoPro) {
            TextView nameAuthent = (TextView) mAuthentView.findViewById(R.id.tv_helhopro_login_name);
            nameAuthent.setText(String.format("%s %s", data.lastName, data.firstName));
        } else if (mCardType == ReservationData.CardType.CorporateId) {
            TextView nameAuthent = (TextView) mAuthentView.findViewById(R.id.tv_corporate_login_name);
            nameAuthent.setText(String.format("%s", data.companyName));
        } else if (mCardType == ReservationData.CardType.Promo) {
            TextView nameAuthent = (TextView) mAuthentView.findViewById(R.id.tv_promocode);
            // Shows the localized promo-code label, a colon and space, then the stored code.
            nameAuthent.setText(String.format("%s: %s", getResources().getString(R.string.your_promo_code), data.promoCode));
        }
        setEnabled(true);
    }

    /**
     * Promo forms call addPromoCode and the other types call doLogin with their card type;
     * mContext must be a SelectRewardsActivity or the cast throws ClassCastException.
     */
    public void setLogin() {
        if (mCardType == ReservationData.CardType.Promo) {
            ((SelectRewardsActivity) mContext).addPromoCode();
        } else {
            ((SelectRewardsActivity) mContext).doLogin(mCardType);
        }
    }

    public void setLogout() {
        // Cleared first so the next call is not blocked by the mAuthenticate guard; it then resets
        // the arrow and fields through initState unless mLoading is set.
        mAuthenticate = false;
        setEnabledForm(false);
        ((SelectRewardsActivity) mContext).doLogout(mCardType);
        // Simulates a tap on the handle view, so whatever click handling the handle has runs just
        // as after a user tap.
        mHandleView.performClick();
    }

    /**
     * Shows or hides this whole view, because mRootLayout is this; GONE also removes it from
     * layout so it takes no space.
     */
    public void setEnabledView(Boolean enabled) {
        ALog.i(getClass(), "SETING ENABLED TO: " + enabled);
        if (enabled) {
            mRootLayout.setVisibility(VISIBLE);
        } else {
            mRootLayout.setVisibility(GONE);
        }
    }

    /**
     * Does nothing while signed in. The arrow points up only when enabled is true and the activity
     * is not loading. Otherwise, when this view's mLoading is false, the arrow points down and the
     * fields are reset. For example, enabled true while the activity's mLoading is true falls into
     * the reset branch.
     */
    public void setEnabledForm(Boolean enabled) {
        if (!mAuthenticate) {
            if (enabled && !((SelectRewardsActivity) mContext).mLoading) {
                mImageArrow.setBackgroundResource(R.drawable.ic_arrow_up);
            } else if (!mLoading) {
                mImageArrow.setBackgroundResource(R.drawable.ic_arrow_down);
                initState();
            }
        }
    }

    /**
     * mContext is set before inflation and before SearchCriteria.getCurrent, both of which use it.
     * The state restore at the end needs the card-type views assigned above it.
     */
    public void init(Context context, OnFormExpandListener onFormExpandListener) {
        setOnFormExpandListener(onFormExpandListener);
        this.setBackgroundResource(R.drawable.bg_yourinfos);
        mContext = context;
        // Attaches item_form to this view; with attachToRoot true the returned view is this, so
        // the cast succeeds.
        mRootLayout = (RewardFormView) LayoutInflater.from(context).inflate(R.layout.item_form, this, true);
        ExpandablePanel expPanel = (ExpandablePanel) mRootLayout.findViewById(R.id.if_expandable_panel);

        expPanel.setOnExpandListener(new FormOnExpandListener());

        mContentView = (RelativeLayout) mRootLayout.findViewById(R.id.if_form_rl);
        mHandleView = (RelativeLayout) mRootLayout.findViewById(R.id.if_handle_rl);
        mImageArrow = (ImageView) mHandleView.findViewById(R.id.if_arrow_img);
        SearchCriteria current = SearchCriteria.getCurrent(mContext);

        // Stays null if the card type matches no branch, which is why the addView below is
        // guarded.
        View layoutloginPass = null;

        if (mCardType == ReservationData.CardType.PassForYou) {
            layoutloginPass = LayoutInflater.from(context).inflate(R.layout.item_form_passforyou, this, false);
            mLogin = (EditText) layoutloginPass.findViewById(R.id.edit_passforyou_login);
            mPass = (EditText) layoutloginPass.findViewById(R.id.edit_passforyou_cardnumber);
            mConnect = (Button) layoutloginPass.findViewById(R.id.button_passforyou_connect);
            mLogout = (Button) layoutloginPass.findViewById(R.id.button_passforyou_login_logout);
            mLoginView = (LinearLayout) layoutloginPass.findViewById(R.id.ll_passforyou_login);
            mAuthentView = (LinearLayout) layoutloginPass.findViewById(R.id.ll_passforyou_authenticate);
            ImageView iconView = (ImageView) mHandleView.findViewById(R.id.if_icon_img);
            iconView.setBackgroundResource(R.drawable.ic_pass_for_you);
        } else if (mCardType == ReservationData.CardType.HelhoPro) {
            layoutloginPass = LayoutInflater.from(context).inflate(R.layout.item_form_helhopro, this, false);
            mLogin = (EditText) layoutloginPass.findViewById(R.id.edit_helhopro_login);
            mPass = (EditText) layoutloginPass.findViewById(R.id.edit_helhopro_cardnumber);
            mConnect = (Button) layoutloginPass.findViewById(R.id.button_helhopro_connect);
            mLogout = (Button) layoutloginPass.findViewById(R.id.button_helhopro_login_logout);
            mLoginView = (LinearLayout) layoutloginPass.findViewById(R.id.ll_helhopro_login);
            mAuthentView = (LinearLayout) layoutloginPass.findViewById(R.id.ll_helhopro_authenticate);
            ImageView iconView = (ImageView) mHandleView.findViewById(R.id.if_icon_img);
            iconView.setBackgroundResource(R.drawable.ic_helho_pro);
        } else if (mCardType == ReservationData.CardType.CorporateId) {
            layoutloginPass = LayoutInflater.from(context).inflate(R.layout.item_form_contractid, this, false);
            mLogin = (EditText) layoutloginPass.findViewById(R.id.edit_corporate_cardnumber);
            mConnect = (Button) layoutloginPass.findViewById(R.id.button_corporate_connect);
            mLogout = (Button) layoutloginPass.findViewById(R.id.button_corporate_login_logout);
            mLoginView = (LinearLayout) layoutloginPass.findViewById(R.id.ll_corporate_login);
            mAuthentView = (LinearLayout) layoutloginPass.findViewById(R.id.ll_corporate_authent);
            ImageView iconView = (ImageView) mHandleView.findViewById(R.id.if_icon_img);
            iconView.setBackgroundResource(R.drawable.ic_corporate_id);
        } else if (mCardType == ReservationData.CardType.Promo) {
            layoutloginPass = LayoutInflater.from(context).inflate(R.layout.item_form_promo, this, false);
            mLogin = (EditText) layoutloginPass.findViewById(R.id.edit_promocode);
            mConnect = (Button) layoutloginPass.findViewById(R.id.button_promo_add);
            mLogout = (Button) layoutloginPass.findViewById(R.id.button_promo_login_logout);
            mLoginView = (LinearLayout) layoutloginPass.findViewById(R.id.ll_promo_add);
            mAuthentView = (LinearLayout) layoutloginPass.findViewById(R.id.ll_promo_added);
            ImageView iconView = (ImageView) mHandleView.findViewById(R.id.if_icon_img);
            iconView.setBackgroundResource(R.drawable.ic_promo_code);
        }

        // Sends an analytics action for each card type except Promo, which sends none, then asks
        // the activity to log in only when checkDataCorrect passes.
        mConnect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mCardType) {
                    case CorporateId:
                        AnalyticsManager.sendAction("Search.Loyalty", "CorporateWelcomsport.Ok");
                        break;
                    case PassForYou:
                        AnalyticsManager.sendAction("Search.Loyalty", "PassForYou.Ok");
                        break;
                    case HelhoPro:
                        AnalyticsManager.sendAction("Search.Loyalty", "PassForYouEntreprise.Ok");
                        break;
                    default:
                        break;
                }
                if (checkDataCorrect())
                    setLogin();
            }
        });

        mLogout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setLogout();
            }
        });
        if (layoutloginPass != null)
            mContentView.addView(layoutloginPass);
        TextView rewardTitle = (TextView) mHandleView.findViewById(R.id.if_form_name_tv);
        rewardTitle.setText(mCardType.getTitle());
        // A stored reservation for this card type, or any stored promo code when this is the promo
        // form, restores the signed-in state and toggles the panel. A stored reservation for a
        // different card type hides a non-promo form. Anything else shows blank entry fields. For
        // example, a stored CorporateId reservation without a promo code signs in the CorporateId
        // form, hides PassForYou and HelhoPro, and leaves Promo blank.
        if (current.reservationData != null && (current.reservationData.cardType == mCardType || (current.reservationData.promoCode != null && mCardType == ReservationData.CardType.Promo))) {
            setAuthenticated(current.reservationData);
            expPanel.togglePanel();
        } else if (current.reservationData != null && current.reservationData.cardType != null && mCardType != ReservationData.CardType.Promo) {
            setEnabledView(false);
        } else {
            initState();
        }
    }

    /**
     * Returns to entry mode: the connect button is enabled, login fields are shown, the summary is
     * hidden and the text is cleared. The null checks cover card types that never assign mPass.
     */
    private void initState() {
        mConnect.setEnabled(true);
        mHandleView.setVisibility(VISIBLE);
        mLoginView.setVisibility(VISIBLE);
        mAuthentView.setVisibility(GONE);
        if (mLogin != null)
            mLogin.setText("");
        if (mPass != null)
            mPass.setText("");
    }

    /**
     * Toggles only when mExpaded is true, so calling this on a closed form does not open it.
     */
    public void collapseForm() {
        if (mExpaded) {
            ExpandablePanel expPanel = (ExpandablePanel) mRootLayout.findViewById(R.id.if_expandable_panel);
            expPanel.togglePanel();
        }
    }

    /**
     * Copies the panel's open or closed state into mExpaded and the arrow icon. onExpand also
     * reports the card type to mOnFormExpandListener, which init sets and which must be non-null
     * before the panel first opens.
     */
    private class FormOnExpandListener implements ExpandablePanel.OnExpandListener {

        @Override
        public void onCollapse(View v1, View v2) {
            mExpaded = false;
            mImageArrow.setBackgroundResource(R.drawable.ic_arrow_down);
            // Redraws the arrow right away with its new background.
            mImageArrow.invalidate();
        }

        @Override
        public void onExpand(View v1, View v2) {
            mExpaded = true;
            mImageArrow.setBackgroundResource(R.drawable.ic_arrow_up);
            mImageArrow.invalidate();
            mOnFormExpandListener.onFormExpandListener(mCardType);
        }
    }
}
