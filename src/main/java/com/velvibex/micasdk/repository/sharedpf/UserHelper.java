/*
 * Puts an in-memory copy of the current user and token in front of SharedPfUser and
 * SharedPfConfig, held in atomic references so that every thread sees the latest value. Reads are
 * served from memory when it is filled; otherwise they load from preferences and fill memory.
 * saveUser and clearUser update memory first and then the stored copy. It also keeps an
 * unpersisted login-state flag, and it decides from the per-openId "count-flag" record whether the
 * set-password screen is due.
 */
package com.velvibex.micasdk.repository.sharedpf;

import android.content.Context;

import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.micasdk.repository.bean.User;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 使用场景：
 * a 每次打开APP时，查询用户信息，保存在内存； 以后可以直接读取内存，而不需要再查询sharepreferences；
 * b 保存用户的信息，同时更新内存中的用户信息
 * c 获取用户的信息（可能需要在外部用户登录时间，所以，如果，刚登陆的时候，这里是可以获取用户的）
 * d 当用户退出登录或者用户更换账户登录，那么需要清空内存用户信息；然后再制定save user
 */
public class UserHelper {
    private static class Singleton {
        private static final UserHelper INSTANCE = new UserHelper();
    }
    public static UserHelper getInstance() {
        return Singleton.INSTANCE;
    }
    /**
     * Lives only in memory: it starts false on each process start and is never written to
     * preferences.
     */
    private AtomicBoolean isOnLoginState = new AtomicBoolean(false);
    private AtomicReference<User> userMemory = new AtomicReference<>();
    private AtomicReference<String> tokenMemory = new AtomicReference<>();

    /**
     * user must be non-null, because its token is read before anything is stored.
     */
    public void saveUser(Context context, User user){
        userMemory.set(user);
        tokenMemory.set(user.getToken());
        SharedPfUser.getInstance().saveUser(context, user);
    }

    public User getUser(Context context){
        // A null result from preferences is not cached, so later calls read the file again until a
        // user is saved.
        if(userMemory.get() != null){
            return userMemory.get();
        }

        User user = SharedPfUser.getInstance().getUser(context);
        if (user != null) {
            userMemory.set(user);
        }
        return user;
    }

    public String getToken(Context context){
        // An empty cached token counts as a miss, so after clearUser each call rereads
        // preferences; the value read is cached even when it is "".
        if(StringU.isNotNullOrEmpty(tokenMemory.get())){
            return tokenMemory.get();
        }

        String token = SharedPfUser.getInstance().getToken(context);
        tokenMemory.set(token);
        return token;
    }

    public void clearUser(Context context){
        userMemory.set(null);
        // The token is set to "" rather than null; getToken treats both as empty.
        tokenMemory.set("");
        SharedPfUser.getInstance().clearUser(context);
    }
    public List<User> getUserList(Context context){
        return SharedPfUser.getInstance().getUserList(context);
    }
    public void delItemInUserList(Context context, User item) {
        SharedPfUser.getInstance().delItemInUserList(context, item);
    }
    public void delItemByIndexInUserList(Context context, int index) {
        SharedPfUser.getInstance().delItemByIndexInUserList(context, index);
    }
    /**
     * getUserList sorts by last login time, newest first, so this returns the most recently
     * logged-in account, or null when the list is empty.
     */
    public User getFirstUserInUserList(Context context){
        List<User> userList = getUserList(context);
        if(userList.isEmpty()) return null;
        return userList.get(0);
    }

    public void setIsOnLoginState(boolean bBool){
        isOnLoginState.set(bBool);
    }
    public boolean getIsOnLoginState(){
        return isOnLoginState.get();
    }

    /**
     * With a local user, the remote data is applied through User.refreshLocalUser and the same
     * local object is saved. Without one, the remote object itself is saved and becomes the cached
     * current user.
     */
    public User refreshLocalUserInfo(Context context, User userLocal, User userRemote){
        if(userLocal != null){
            userLocal.refreshLocalUser(userRemote);
        }else {
            userLocal = userRemote;
        }
        saveUser(context, userLocal);
        return userLocal;
    }

    public void saveSkipOrHadSettedPsw(Context context, String openId) {
        SharedPfConfig.getInstance().saveSkipOrHadSettedPsw(context, openId);
    }

    public void saveAddNoPswLoginTimeCount(Context context, String openId) {
        SharedPfConfig.getInstance().saveAddNoPswLoginTimeCount(context, openId);
    }

    /**
     * Checks run in order: no user, or no password needed, gives false; then the stored record
     * decides. A missing or unparsable record counts as 0 logins and not skipped.
     */
    public boolean isNeedShowSetPswUI(Context context, User userNow) {
        if (userNow == null) {
            LogCatU.i("isNeedShowSetPswUI() return false. userNow = null. ");
            return false;
        }

        if (!userNow.isNeedSetPasswd()) {
            LogCatU.i("isNeedShowSetPswUI() return false.  isNeedSetPasswd = false. ");
            return false;
        }

        String usersRecord = SharedPfConfig.getInstance().getUsersSetPswUIRecord(context, userNow.getOpenId());
        int notPswLoginTimes = 0;
        boolean isSkipOrSetedPsw = false;
        if (StringU.isNotNullOrEmpty(usersRecord) && usersRecord.contains("-")) {//非空校验
            try {
                String[] split = usersRecord.split("-");
                notPswLoginTimes = Integer.parseInt(split[0]);
                isSkipOrSetedPsw = split[1].equals("1");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LogCatU.i("isNeedShowSetPswUI() notPswLoginTimes = " + notPswLoginTimes + "; isSkipOrSetedPsw = " + isSkipOrSetedPsw);

        // The screen shows only when the flag is not 1 and the count is exactly 2: "2-0" gives
        // true, while "1-0", "3-0" and "2-1" give false. saveAddNoPswLoginTimeCount keeps counting
        // past 2, so the screen is due at that one count only.
        if (isSkipOrSetedPsw) {
            return false;
        }

        if (notPswLoginTimes == 2) {
            return true;
        }
        return false;
    }
}
