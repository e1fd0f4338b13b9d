package com.velvibex.micasdk.ui.auto;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velvibex.micasdk.base.IBaseView;
import com.velvibex.micasdk.repository.bean.User;

/**
 * Callbacks that AutoLoginP uses to tell its fragment the auto-login outcome: success, a fallback
 * to manual login, or a closed service.
 */
public interface IAutoLoginView extends IBaseView {
    void onLoginSuccess(@NonNull User user);

    void callBackToGame(@Nullable User user);

    void onGameServiceClosed();
}
