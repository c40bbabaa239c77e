// Stand-in for the RxValidator library's RxValidator (com.github.phajduk:rxvalidator, not served),
// on rx 1.x: runs an EditText's checks in the order they were added, on subscription or each time
// the field loses focus, and emits the first failing check's message, or a proper result.
package com.github.phajduk.rxvalidator;

import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class RxValidator {
    private final EditText mItem;
    private final List<Validator<EditText>> mValidators = new ArrayList<>();
    private boolean mOnFocus;

    private RxValidator(EditText item) {
        mItem = item;
    }

    public static RxValidator createFor(EditText item) {
        return new RxValidator(item);
    }

    public RxValidator with(Validator<EditText> validator) {
        mValidators.add(validator);
        return this;
    }

    public RxValidator nonEmpty(String message) {
        return with(new Rule(message) {
            boolean accepts(String text) {
                return text.trim().length() > 0;
            }
        });
    }

    public RxValidator minLength(final int length, String message) {
        return with(new Rule(message) {
            boolean accepts(String text) {
                return text.length() >= length;
            }
        });
    }

    public RxValidator length(final int length, String message) {
        return with(new Rule(message) {
            boolean accepts(String text) {
                return text.length() == length;
            }
        });
    }

    public RxValidator digitOnly(String message) {
        return with(new Rule(message) {
            boolean accepts(String text) {
                return TextUtils.isDigitsOnly(text);
            }
        });
    }

    public RxValidator email(String message) {
        return with(new Rule(message) {
            boolean accepts(String text) {
                return Patterns.EMAIL_ADDRESS.matcher(text).matches();
            }
        });
    }

    public RxValidator sameAs(final EditText other, String message) {
        return with(new Rule(message) {
            boolean accepts(String text) {
                return text.equals(other.getText().toString());
            }
        });
    }

    public RxValidator onFocusChanged() {
        mOnFocus = true;
        return this;
    }

    public RxValidator onSubscribe() {
        mOnFocus = false;
        return this;
    }

    public Observable<RxValidationResult<EditText>> toObservable() {
        Observable<EditText> runs = !mOnFocus ? Observable.just(mItem)
                : Observable.create(new Observable.OnSubscribe<EditText>() {
            @Override
            public void call(final Subscriber<? super EditText> subscriber) {
                mItem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus)
                            subscriber.onNext(mItem);
                    }
                });
            }
        });
        return runs.concatMap(new Func1<EditText, Observable<RxValidationResult<EditText>>>() {
            @Override
            public Observable<RxValidationResult<EditText>> call(final EditText item) {
                final String text = item.getText().toString();
                return Observable.from(mValidators).concatMap(new Func1<Validator<EditText>, Observable<RxValidationResult<EditText>>>() {
                    @Override
                    public Observable<RxValidationResult<EditText>> call(Validator<EditText> validator) {
                        return validator.validate(text, item);
                    }
                }).firstOrDefault(RxValidationResult.createSuccess(item), new Func1<RxValidationResult<EditText>, Boolean>() {
                    @Override
                    public Boolean call(RxValidationResult<EditText> result) {
                        return !result.isProper();
                    }
                });
            }
        });
    }

    private abstract static class Rule implements Validator<EditText> {
        private final String mMessage;

        Rule(String message) {
            mMessage = message;
        }

        abstract boolean accepts(String text);

        @Override
        public Observable<RxValidationResult<EditText>> validate(String text, EditText item) {
            return Observable.just(accepts(text) ? RxValidationResult.createSuccess(item)
                    : RxValidationResult.createImproper(item, mMessage));
        }
    }
}
