/*
 * Gives Gson the ArrayList of MemberModel as a generic type kept at runtime, for parsing the
 * members array.
 */
package com.fendeno;

import com.valrovel.apimodel.MemberModel;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class SharedListMembersTypeToken extends TypeToken<ArrayList<MemberModel>> {
    final AcceptInvitationTask owner;

    SharedListMembersTypeToken(AcceptInvitationTask owner) {
        this.owner = owner;
    }
}
