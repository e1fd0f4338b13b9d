/*
 * Persists the signed-in user and a list of previously used accounts as Gson JSON in a private
 * SharedPreferences file. saveUser writes the current user, its token and the updated list in one
 * edit. Every list operation starts from getUserList, which parses the stored JSON, keeps one
 * entry per openId among those with a non-empty account, and sorts by last login time, newest
 * first. Deletions write that processed list back, so callers see list positions in the sorted,
 * deduplicated order. Methods are synchronized on the singleton, so each read-modify-write of the
 * list runs as a unit within the process.
 */
package com.velvibex.micasdk.repository.sharedpf;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.micasdk.repository.bean.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SharedPfUser {
    /**
     * One shared Gson instance, used for all user and list serialization.
     */
    public static final Gson gson = new Gson();
    private SharedPfUser() {}
    private static class Singleton {
        private static final SharedPfUser INSTANCE = new SharedPfUser();
    }
    static SharedPfUser getInstance() {
        return Singleton.INSTANCE;
    }
    private SharedPreferences getSP(Context context){
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
    private static final String FILE_NAME = "file_mts_users_save";
    private static final String KEY_USER = "key_user";
    private static final String KEY_TOKEN = "key_token";

    private static final String KEY_USER_LIST = "key_user_arr";
    /**
     * An existing entry is replaced only when both openId and account are non-null and equal;
     * otherwise the user is appended. An appended entry whose openId matches an earlier entry with
     * a different account is dropped by removeDuplicates on the next read, because the earlier
     * stored entry wins.
     */
    synchronized void saveUser(Context context, User user){
        List<User> users = getUserList(context);
        if (!users.isEmpty()) {
            boolean isExits = false;
            for (int i=0; i<users.size(); i++){
                User u = users.get(i);
                if(u != null && u.getOpenId() != null && user.getOpenId() != null && u.getOpenId().equals(user.getOpenId())
                && u.getAccount() != null && user.getAccount() != null && u.getAccount().equals(user.getAccount())){
                    users.set(i, user);
                    isExits = true;
                    break;
                }
            }
            if(!isExits){
                users.add(user);
            }
        }else {
            users = new ArrayList<>();
            users.add(user);
        }

        // The current user, the token and the list go through one editor, so they are persisted
        // together.
        getSP(context).edit().putString(KEY_USER, gson.toJson(user)).putString(KEY_TOKEN, user.getToken()).putString(KEY_USER_LIST, gson.toJson(users)).apply();
    }
    synchronized User getUser(Context context){
        // A null from getString means nothing was ever saved. After clearUser the stored value is
        // "", which Gson's fromJson turns into null, so both cases return null.
        String strUser = getSP(context).getString(KEY_USER, null);
        if (strUser == null) return null;
        User user = gson.fromJson(strUser, User.class);
        return user;
    }
    synchronized String getToken(Context context){
        String token = getSP(context).getString(KEY_TOKEN, "");
        // The token is "" both when it was never saved and after clearUser.
        return token == null ? "" : token;
    }
    /**
     * Only the current user and the token are blanked; the account list under KEY_USER_LIST is
     * left as it is.
     */
    synchronized void clearUser(Context context){
        getSP(context).edit().putString(KEY_TOKEN, "").putString(KEY_USER, "").apply();
    }


    synchronized List<User> getUserList(Context context){
        String strUser = getSP(context).getString(KEY_USER_LIST, null);
        if (strUser == null) return new ArrayList<User>();

        // The TypeToken carries the generic ArrayList<User> type, which Gson needs to build User
        // elements rather than generic maps.
        Type userListType = new TypeToken<ArrayList<User>>(){}.getType();
        List<User> userList = gson.fromJson(strUser, userListType);
        if (userList != null && !userList.isEmpty()) {
            userList = removeDuplicates(userList);
            Collections.sort(userList, new Comparator<User>() {
                @Override
                public int compare(User o1, User o2) {
                    // Comparing o2 before o1 gives descending order: last login times 100 and 200
                    // sort as 200, 100.
                    return Long.compare(o2.getLastLoginTime(), o1.getLastLoginTime());
                }
            });
        }
        return userList == null ? new ArrayList<>() : userList;
    }

    /**
     * Keeps the first entry seen for each openId and drops entries whose account is null or empty;
     * kept entries stay in their order. An entry dropped for an empty account does not block a
     * later entry with the same openId. Each entry is checked against every kept one, so the cost
     * grows with the square of the list size.
     */
    private static List<User> removeDuplicates(List<User> users) {
        List<User> uniqueUsers = new ArrayList<>();

        for (User user : users) {
            boolean isDuplicate = false;
            for (User uniqueUser : uniqueUsers) {
                if (user.getOpenId().equals(uniqueUser.getOpenId())) {
                    isDuplicate = true;
                    break;
                }
            }
            if (!isDuplicate && StringU.isNotNullOrEmpty(user.getAccount())) {
                uniqueUsers.add(user);
            }
        }

        return uniqueUsers;
    }

    /**
     * Removes the first entry with the same non-null openId; an entry with a null openId on either
     * side never matches. The list written back is the deduplicated, sorted one, so this also
     * persists that cleanup even when nothing matched.
     */
    synchronized void delItemInUserList(Context context, User item){
        List<User> users = getUserList(context);
        if(users == null || users.isEmpty()){
            return;
        }
        Iterator<User> iterator = users.iterator();

        while (iterator.hasNext()) {
            User u = iterator.next();
            if (u.getOpenId() != null && item.getOpenId() != null) {
                if(u.getOpenId().equals(item.getOpenId())){
                    iterator.remove();
                    break;
                }
            }
        }
        String strUser = gson.toJson(users);
        getSP(context).edit().putString(KEY_USER_LIST, strUser).apply();
    }

    /**
     * index refers to the order returned by getUserList (deduplicated, newest login first) and
     * must lie in 0 to size-1. An empty list is left untouched and is not rewritten.
     */
    synchronized void delItemByIndexInUserList(Context context, final int index){
        List<User> users = getUserList(context);
        if (!users.isEmpty()) {
            users.remove(index);

            String strUser = gson.toJson(users);
            getSP(context).edit().putString(KEY_USER_LIST, strUser).apply();
        }
    }
}
