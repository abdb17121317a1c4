/*
 * Splits modified MemberModel entries into two lists, OtherMembers and UserMembers.
 */
package com.valrovel.apimodel;

import java.util.List;

public class ModifiedMembersModel {

	public List<MemberModel> OtherMembers;
	public List<MemberModel> UserMembers;
}
