/*
 * Describes one shared-list member: ids, names, email, avatar URL, double position, and owner and
 * deleted flags.
 */
package com.valrovel.apimodel;

public class MemberModel {
	public String SharedListId;
	public String MemberId;
	public String UserId;
	public String Email;
	public String FirstName;
	public String LastName;
	public String AvatarUrl;
	public double Position;
	public boolean IsOwner;
	public boolean IsDeleted;
}
