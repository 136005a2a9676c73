package com.torreto.gallerylocker.callback;

public interface EventCallback<T, P, B, A> {
    public void onItemClick(T t, P p, B b, A a);

    public void onItemLongClick(T t, P p, B b, A a);

    /**
     * Unlike onItemClick and onItemLongClick, this takes the A argument before the B argument.
     */
    public void onMoreClick(T t, P p, A a, B b);
}
