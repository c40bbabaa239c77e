/*
 * Validates account form fields (last name, first name, phone, email, current, new and confirm
 * passwords) with RxValidator. Each outcome is shown as an icon on the field plus an error label.
 * Each createValidator method wraps a field in an RxHelper. The RxHelper registers the label's id
 * as invalid in the shared check array and, unless told otherwise, revalidates on focus change.
 * checkNow runs every configured validator at once, or marks the password ones valid when
 * passwords are skipped, and then reports whether every registered entry is valid. destroy
 * releases the context, tears down the name, phone, email, new-password and confirm-password
 * helpers, and drops the check array.
 */
package fr.calnevia.campanile.activities.account;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.phajduk.rxvalidator.RxValidationResult;
import com.github.phajduk.rxvalidator.RxValidator;
import com.github.phajduk.rxvalidator.Validator;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.utils.LouvreSharedPreferences;
import fr.calnevia.campanile.utils.Parameters;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class AccountHelper {

    /**
     * Shared by the current, new and confirm password rules. The new and confirm fields show the
     * same message for empty and for too-short input.
     */
    public static final int MIN_NUMBER_OF_CHARACHTERS_IN_PASSWORD = 6;

    /**
     * Held weakly so the helper does not keep the Context alive. The validators call getString on
     * getContext(), so validation has to happen while that context still exists and before destroy
     * clears it.
     */
    private final WeakReference<Context> weakContext;

    private RxHelper    emailRx,
                        lastNameRx,
                        firstNameRx,
                        phoneRx,
                        passwordCurrentRx,
                        passwordNewRx,
                        passwordConfirmRx;

    /**
     * Keyed by error-label view id; true means that field's last result was proper. Entries start
     * as false when each helper is built, so a field never validated counts as invalid. Fields
     * sharing a label id would share one entry.
     */
    private SparseBooleanArray check = new SparseBooleanArray();

    private Context getContext() {
        return weakContext.get();
    }

    public AccountHelper(Context context) {
        this.weakContext = new WeakReference<>(context);
    }

    /**
     * True only when every entry is true; an empty array also gives true. Once destroy has nulled
     * the array, the result is false.
     */
    private boolean checkFlag() {
        if (this.check != null) {
            for (int a = 0; a < this.check.size(); a++) {
                if (!this.check.get(this.check.keyAt(a)))
                    return false;
            }
            return true;
        }
        return false;
    }

    public void destroy() {
        weakContext.clear();
        if (this.firstNameRx != null) {
            this.firstNameRx.destroy();
            this.firstNameRx = null;
        }
        if (this.lastNameRx != null) {
            this.lastNameRx.destroy();
            this.lastNameRx = null;
        }
        if (this.phoneRx != null) {
            this.phoneRx.destroy();
            this.phoneRx = null;
        }
        if (this.emailRx != null) {
            this.emailRx.destroy();
            this.emailRx = null;
        }
        if (this.passwordNewRx != null) {
            this.passwordNewRx.destroy();
            this.passwordNewRx = null;
        }
        if (this.passwordConfirmRx != null) {
            this.passwordConfirmRx.destroy();
            this.passwordConfirmRx = null;
        }
        this.check = null;
    }

    /**
     * The field must be non-empty, reporting stringId, and must then pass alphaValidator. For
     * example, "Jean-Luc" passes, while "R2" fails with data_invalid.
     */
    private RxHelper createValidatorText(EditText EditText, TextView label, final @StringRes int stringId) {
        return new RxHelper(EditText, label, new RxHelperInitializer() {
            @Override
            public void init(@NonNull RxValidator RxValidator) {
                RxValidator.nonEmpty(getContext().getString(stringId)).with(alphaValidator);
            }
        });
    }

    /**
     * Both the non-empty and the minimum-length rule report password_length_six_min, so "abc" and
     * "" show the same message. When withSame is given, the text must also match that field.
     */
    private RxHelper createValidatorPassword(EditText EditText, TextView label,
                                             final @Nullable EditText withSame,
                                             final boolean subscribeOnFocus) {
        return new RxHelper(EditText, label, new RxHelperInitializer() {
            @Override
            public void init(@NonNull RxValidator RxValidator) {
                RxValidator.nonEmpty(getContext().getString(R.string.password_length_six_min))
                        .minLength(MIN_NUMBER_OF_CHARACHTERS_IN_PASSWORD, getContext().getString(R.string.password_length_six_min));
                if (null != withSame) {
                    RxValidator.sameAs(withSame, getContext().getResources().getString(R.string.password_dont_match));
                }
            }
        }, subscribeOnFocus);
    }

    public void createValidatorLastName(final EditText editText, TextView label) {
        lastNameRx = createValidatorText(editText, label, R.string.please_fill_lastname);
    }

    public void createValidatorFirstName(final EditText editText, TextView label) {
        firstNameRx = createValidatorText(editText, label, R.string.please_fill_firstname);
    }

    public void createValidatorPhone(final EditText editText, TextView label) {
        phoneRx = new RxHelper(editText, label, new RxHelperInitializer() {
            @Override
            public void init(@NonNull RxValidator RxValidator) {
                // Three rules apply: non-empty, length(9) with phone_size_invalid, and digitOnly
                // with data_invalid. So "12345678a" has nine characters but still fails as
                // non-digit.
                RxValidator.nonEmpty(getContext().getString(R.string.please_fill_phone_number))
                        .length(9, getContext().getString(R.string.phone_size_invalid))
                        .digitOnly(getContext().getString(R.string.data_invalid));
            }
        });
    }

    public void createValidatorEmail(final EditText editText, TextView label) {
        emailRx = new RxHelper(editText, label, new RxHelperInitializer() {
            @Override
            public void init(@NonNull RxValidator RxValidator) {
                RxValidator.nonEmpty(getContext().getString(R.string.email_doesnt_match))
                        .email(getContext().getString(R.string.email_doesnt_match));
            }
        });
    }

    /**
     * The name, phone and email validators always run when they exist; the checkPasswords flag
     * affects only the three password helpers. The return value comes from checkFlag over all
     * registered labels.
     */
    public boolean checkNow(boolean checkPasswords) {
        if (null != this.firstNameRx) {
            this.firstNameRx.validateNow();
        }
        if (null != this.lastNameRx) {
            this.lastNameRx.validateNow();
        }
        if (null != this.phoneRx) {
            this.phoneRx.validateNow();
        }
        if (null != this.emailRx) {
            this.emailRx.validateNow();
        }

        // With checkPasswords false, each password field has its icon cleared, its label hidden
        // and its entry set to true. The result then depends only on the other fields.
        if (null != this.passwordCurrentRx) {
            if (checkPasswords) {
                this.passwordCurrentRx.validateNow();
            } else {
                this.passwordCurrentRx.forceValide();
            }
        }

        if (null != this.passwordNewRx) {
            if (checkPasswords) {
                this.passwordNewRx.validateNow();
            } else {
                this.passwordNewRx.forceValide();
            }
        }

        if (null != this.passwordConfirmRx) {
            if (checkPasswords) {
                this.passwordConfirmRx.validateNow();
            } else {
                this.passwordConfirmRx.forceValide();
            }
        }

        return checkFlag();
    }


    public void createValidatorCurrentPassword(final EditText editText, TextView label) {
        this.passwordCurrentRx = new RxHelper(editText, label, new RxHelperInitializer() {
            @Override
            public void init(@NonNull RxValidator RxValidator) {
                // No non-empty rule is set, and autoSubscrib is false, so this field is checked
                // only through checkNow. currentPasswordValidator accepts empty text or text equal
                // to the stored ACCOUNT_PASSWORD preference.
                RxValidator.minLength(MIN_NUMBER_OF_CHARACHTERS_IN_PASSWORD, getContext().getString(R.string.password_length_six_min)).with(currentPasswordValidator);
            }
        },false);
    }


    public void createValidatorNewPassword(final EditText editText, TextView label, boolean subscribeOnFocus) {
        passwordNewRx = createValidatorPassword(editText, label, null, subscribeOnFocus);
    }

    public void createValidatorConfirmPassword(final EditText editText, TextView label, final EditText withSame, boolean subscribeOnFocus) {
        passwordConfirmRx = createValidatorPassword(editText, label, withSame, subscribeOnFocus);
    }

    /**
     * Receives every validation result for one field and mirrors it into the field icon, the error
     * label and the shared check array.
     */
    private class CustomRxValidationResult implements Action1<RxValidationResult<EditText>> {

        private EditText item;
        private final TextView errorLabel;

        CustomRxValidationResult(TextView label) {
            this.errorLabel = label;
            // Registering false here means the field counts as invalid until a result arrives.
            check.put(this.errorLabel.getId(), false);
        }

        @Override
        public void call(RxValidationResult<EditText> item) {
            // The field is kept so forceValide can clear its icon later. A check or an error icon
            // goes on the right-hand side; the label is hidden when the result is proper and shows
            // the message otherwise.
            this.item = item.getItem();
            item.getItem().setCompoundDrawablesWithIntrinsicBounds(0,
                    0,
                    (item.isProper()? R.drawable.ic_check: R.drawable.ic_error_icon),0);
            this.errorLabel.setVisibility(item.isProper()? View.GONE: View.VISIBLE);
            this.errorLabel.setText(item.getMessage());
            check.put(this.errorLabel.getId(), item.isProper());
        }

        /**
         * Clears the icon only if a result has been received before. It always hides the label and
         * marks the entry valid.
         */
        void forceValide() {
            if (this.item != null) {
                this.item.setCompoundDrawablesWithIntrinsicBounds(0,
                        0,
                        0,0);
            }
            this.errorLabel.setVisibility(View.GONE);
            check.put(this.errorLabel.getId(), true);
        }
    }

    private class RxHelper {
        private RxValidator validator;
        private CustomRxValidationResult result;
        private Subscription subscription;

        RxHelper(EditText read, @NonNull TextView label, @NonNull RxHelperInitializer initializer) {
            this(read, label, initializer, true);
        }

        /**
         * The label is hidden and its check entry created first. The initializer then adds rules
         * to a validator bound to the field. When autoSubscrib is true, focus-change results are
         * delivered on the main thread to the same result handler that checkNow uses.
         */
        RxHelper(EditText read, @NonNull TextView label, @NonNull RxHelperInitializer initializer, boolean autoSubscrib) {
            label.setVisibility(View.GONE);
            this.result = new CustomRxValidationResult(label);
            this.validator = RxValidator.createFor(read);
            initializer.init(this.validator);
            if (autoSubscrib) {
                this.subscription = validator.onFocusChanged().toObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this.result);
            }
        }

        /**
         * Only the focus-change subscription is kept and cancelled; subscriptions made by
         * validateNow are not stored.
         */
        void destroy() {
            if (this.subscription != null) {
                this.subscription.unsubscribe();
            }
            if (this.validator != null) {this.validator = null;}
            if (this.result != null) {this.result = null;}
        }

        void validateNow() {
            // Runs the configured rules once and feeds the outcome to the same handler as focus
            // changes.
            this.validator.onSubscribe().toObservable().subscribe(this.result);
        }

        void forceValide() {
            this.result.forceValide();
        }
    }

    /**
     * The first argument is treated as the field text and checked with isAlpha. Any other
     * character fails with data_invalid.
     */
    private Validator<EditText> alphaValidator = new Validator<EditText>() {
        @Override
        public Observable<RxValidationResult<EditText>> validate(String message, EditText item) {
            return Observable.just(isAlpha(message)
                    ? RxValidationResult.createSuccess(item)
                    : RxValidationResult.createImproper(item, getContext().getResources().getString(R.string.data_invalid)));
        }
    };
    private Validator<EditText> currentPasswordValidator = new Validator<EditText>() {
        @Override
        public Observable<RxValidationResult<EditText>> validate(String message, EditText item) {
            String actualPassword = LouvreSharedPreferences.getStringPreference(getContext(), Parameters.ACCOUNT_PASSWORD, null);
            // Null text fails, and empty text passes. Any other text must equal the stored
            // password; with none stored, the default is null, so all non-empty text fails.
            return Observable.just(message != null && (message.isEmpty() || message.equals(actualPassword))
                    ? RxValidationResult.createSuccess(item)
                    : RxValidationResult.createImproper(item, getContext().getResources().getString(R.string.password_invalid)));
        }
    };

    /**
     * Character.isLetter accepts accented letters such as é. Empty input returns true, so
     * emptiness has to be caught by the nonEmpty rule.
     */
    private boolean isAlpha(String name) {
        char[] chars = name.toCharArray();
        for (char c : chars) {
            if (!Character.isLetter(c) && c != ' ' && c != '-' && c != '\'') {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds rules to the validator an RxHelper has just created, inside its constructor and before
     * any subscription.
     */
    private interface RxHelperInitializer {
        void init(@NonNull RxValidator RxValidator);
    }

}
