/*
 * Shared steps for the account UI tests, built on JobTest's commands. toPasswordLogin seeds an
 * account and opens the password page, and passwordLogin fills it in and submits it. string and
 * fragment read a resource and the visible page from the top activity.
 */
package com.velvibex.micasdk.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velvibex.baselib.utils.MD5U;
import com.velvibex.standin.AccountApi;
import com.velvibex.standin.JobTest;

/** The account job tests' common steps (one test a class: the SDK keeps its state in statics). */
abstract class AccountJobs extends JobTest {

    /** Init, a verified adult account with that password, and the password login page with the agreement ticked. */
    protected void toPasswordLogin(String account, String password) throws Exception {
        initGame();
        AccountApi.addUser(account, MD5U.encrypt(password), 30, 1);
        // After these steps the page needs only the account and password fields, which
        // passwordLogin types.
        run("login", "tap btn_mts_announce_make_sure", "tap tv_to_account_psw_login", "tap iv_mts_is_agree");
    }

    protected String string(int id) {
        return host.top().getString(id);
    }

    /** The visible page of the top activity. */
    protected String fragment() {
        // Takes the first visible fragment's simple class name, or "" when none is visible; the
        // cast fails if the top activity is not a FragmentActivity.
        return ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments().stream()
                .filter(Fragment::isVisible).map(f -> f.getClass().getSimpleName()).findFirst().orElse("");
    }

    protected void passwordLogin(String account, String password) throws Exception {
        run("type edt_mts_account " + account, "type edt_mts_pw " + password, "tap btn_mts_login");
    }
}
