/*
 * Holds one notification with an int Type and an optional nested InvitationModel carrying a token
 * and an invitation id.
 */
package com.valrovel.apimodel;

public class NotificationModel {

	public String NotificationId;
	public String Subject;
	public String Message;
	public Long CreationDate;
	public boolean IsActive;
	public boolean IsDeleted;
	public int Type;
	public String SenderAvatar;
	public InvitationModel Invitation;

	public class InvitationModel {
		public String Token;
		public String ListInvitationId;
	}
}
