package com.torreto.gallerylocker.callback;

/**
 * onResult and onCancel take two arguments; onResultWithExtra also passes the third type.
 */
public interface ResultCallback<T, P, A> {
    public void onResult(T t, P p);

    public void onResultWithExtra(T t, P p, A a);

    public void onCancel(T t, P p);
}
