/*
 * Declares reading, saving and clearing a stored push registration ID.
 */
package com.valrovel.helpers;

public interface  RegistrationStore {
    String getRegistrationId();

    void saveRegistrationId(String registrationId);

    void clearRegistration();
}
