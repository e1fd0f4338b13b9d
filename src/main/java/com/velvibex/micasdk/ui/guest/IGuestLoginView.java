/*
 * View callbacks for guest login. Success always carries a non-null user, while
 * guestLoginCallbackGame accepts null, which GuestLoginP passes on every failure.
 */
package com.velvibex.micasdk.ui.guest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velvibex.micasdk.base.IBaseView;
import com.velvibex.micasdk.repository.bean.User;

public interface IGuestLoginView extends IBaseView {
    void onGuestLoginSuccess(@NonNull User user);

    void guestLoginCallbackGame(@Nullable User user);
}
