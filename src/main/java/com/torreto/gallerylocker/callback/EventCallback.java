package com.torreto.gallerylocker.callback;

public interface EventCallback<T, P, B, A> {
    public void onFirst(T t, P p, B b, A a);

    public void onAction(T t, P p, B b, A a);

    /**
     * Unlike onFirst and onAction, this takes the A argument before the B argument.
     */
    public void onComplete(T t, P p, A a, B b);
}
