// Stand-in for the RxValidator library's Validator (com.github.phajduk:rxvalidator, not served):
// one check of a field's text.
package com.github.phajduk.rxvalidator;

import rx.Observable;

public interface Validator<T> {
    Observable<RxValidationResult<T>> validate(String text, T item);
}
