/*
 * Gives Gson the ArrayList of TaskSyncModel as a generic type kept at runtime, for parsing the
 * tasks array.
 */
package com.fendeno;

import com.valrovel.apimodel.TaskSyncModel;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class SharedTasksTypeToken extends TypeToken<ArrayList<TaskSyncModel>> {
    final AcceptInvitationTask owner;

    SharedTasksTypeToken(AcceptInvitationTask owner) {
        this.owner = owner;
    }
}
