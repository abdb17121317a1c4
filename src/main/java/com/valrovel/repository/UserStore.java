/*
 * Declares a getter and setter for one current User.
 */
package com.valrovel.repository;

import com.valrovel.model.User;

public interface UserStore {
    User getUser();

    void setUser(User user);
}
